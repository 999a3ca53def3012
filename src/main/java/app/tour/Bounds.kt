package app.tour

/** An element's rectangle in window coordinates: top-left corner [x], [y] and its size. */
data class Bounds(val x: Int, val y: Int, val width: Int, val height: Int) {
    /** Same as [x]. */
    val left get() = x

    /** Same as [y]. */
    val top get() = y

    /** Horizontal centre. */
    val centerX get() = x + width / 2

    /** Vertical centre. */
    val centerY get() = y + height / 2
}
