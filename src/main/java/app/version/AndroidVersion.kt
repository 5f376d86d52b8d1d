/*
 * Checks the platform release at runtime. isSdkAtLeast12 is true on API 31 and later, or on API 30
 * builds whose codename sorts at or after "S".
 */
package app.version

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object AndroidVersion {
    const val NONE = 0

    // Reads the SDK extension versions on Android 11 and newer.
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    @JvmStatic
    fun isCodenameAtLeast(s: String): Boolean {
        // Release builds report "REL" and return false here, so only preview codenames are
        // compared.
        if (Build.VERSION.CODENAME == "REL") return false

        // This is a plain string order that ignores case. For example, "T" against "S" gives a
        // positive result and so true, while "Q" gives false.
        return Build.VERSION.CODENAME.uppercase(Locale.ROOT)
            .compareTo(s.uppercase(Locale.ROOT)) >= 0
    }

    @JvmStatic
    fun isSdkAtLeast12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                isCodenameAtLeast("S"))
    }
}
