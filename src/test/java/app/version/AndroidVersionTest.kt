/*
 * Sets Build.VERSION's static fields by reflection, then checks AndroidVersion's predicates on
 * release builds, whose codename is REL, and on preview builds.
 */
package app.version

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AndroidVersionTest {
    private fun on(sdk: Int, codename: String) {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "CODENAME", codename)
    }

    @Test
    fun codenameCountsOnPreviewBuildsOnly() {
        on(30, "REL")
        // REL marks a release, and the preview codename R sorts before S, so both give false.
        assertEquals(false, AndroidVersion.isCodenameAtLeast("S"))
        on(30, "R")
        assertEquals(false, AndroidVersion.isCodenameAtLeast("S"))
        on(30, "Tiramisu")
        // Tiramisu passes against lower-case s, so the comparison ignores case: T comes after S,
        // while a case-sensitive T would sort before s.
        assertEquals(true, AndroidVersion.isCodenameAtLeast("s"))
    }

    @Test
    fun sdkAtLeast12OnReleaseOrSPreview() {
        on(31, "REL")
        // SDK 31 is Android 12 itself; SDK 30 counts only when its codename is the S preview.
        assertEquals(true, AndroidVersion.isSdkAtLeast12())
        on(30, "REL")
        assertEquals(false, AndroidVersion.isSdkAtLeast12())
        on(30, "S")
        assertEquals(true, AndroidVersion.isSdkAtLeast12())
    }
}
