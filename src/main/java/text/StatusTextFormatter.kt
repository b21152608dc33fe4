package text

/** Joins a status text and its suffix. */
object StatusTextFormatter {
    fun format(base: String, suffix: String): String = base + suffix
}
