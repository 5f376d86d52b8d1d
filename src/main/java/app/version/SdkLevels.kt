package app.version

/**
 * Records each SDK level it is given.
 */
object SdkLevels {
    val levels = mutableListOf<Int>()

    fun register(level: Int) {
        levels.add(level)
    }
}
