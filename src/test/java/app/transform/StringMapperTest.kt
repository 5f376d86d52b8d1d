/*
 * Pins StringMapper's two modes: kind 0 cuts the target string by an IntRange with both ends kept,
 * so 2..4 of abcdef gives cde, and other kinds turn the argument into text.
 */
package app.transform

import org.junit.Assert.assertEquals
import org.junit.Test

class StringMapperTest {
    @Test
    fun kindZeroCutsTheInclusiveRange() {
        assertEquals("cde", StringMapper(0, "abcdef")(2..4))
    }

    @Test
    fun otherKindsRenderTheElementOrTheTargetItself() {
        val target = listOf(7)
        assertEquals("7", StringMapper(1, target)(7))
        assertEquals("(this Collection)", StringMapper(1, target)(target))
    }
}
