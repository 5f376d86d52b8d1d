package app.transform

class StringMapper(val kind: Int, val target: Any?) : Function1<Any?, Any?> {
    // kind 0 cuts the range x out of the target text; any other kind renders x as a collection element
    override fun invoke(x: Any?): Any? =
        when (kind) {
            0 -> {
                // IntRange is inclusive but subSequence's end is exclusive, so 2..4 cuts the three
                // characters at 2, 3 and 4.
                val range = x as IntRange
                (target as CharSequence).subSequence(range.first, range.last + 1).toString()
            }
            else -> if (x === target) "(this Collection)" else x.toString()
        }
}
