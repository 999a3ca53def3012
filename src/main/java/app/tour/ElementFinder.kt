package app.tour

import kotlin.math.roundToInt

/** Pure helpers that pick the right target out of a window snapshot. */
object ElementFinder {

    /**
     * The topmost item of the given window: the highest layer that holds
     * any of its elements, and the first selected, clickable item on it.
     * Null when the window has no elements above the base layer.
     */
    fun findTopItem(window: Int, elements: List<UiElement>): UiElement? {
        val inWindow = elements.filter { it.window == window }
        // An empty window has no top layer, so this returns null.
        val topLayer = inWindow.maxOfOrNull { it.layer } ?: return null
        // only layers above the base content count
        if (topLayer <= 0) return null
        // A null selected flag counts as unselected. Only the first match on the top layer is
        // returned, even if several qualify.
        return inWindow.firstOrNull { it.layer == topLayer && it.selected == true && it.clickable }
    }

    /** Grid point at a pixel rect's center, scaled down by [scale]. */
    fun toGridPoint(pixels: PixelSample, scale: Float): Pair<Int, Int> =
        Pair(
            (pixels.centerX / scale).roundToInt(),
            (pixels.centerY / scale).roundToInt(),
        )

    /**
     * Whether [child]'s center sits inside [parent]'s rect. When both carry
     * pixel rects the check runs on the grid scaled by [scale]; otherwise it
     * falls back to their bounds.
     */
    private fun overlapsAt(parent: UiElement, child: UiElement, scale: Float): Boolean {
        val parentPixels = parent.pixels
        val childPixels = child.pixels
        return if (parentPixels != null && childPixels != null) {
            val (cx, cy) = toGridPoint(childPixels, scale)
            // The child's center is rounded to whole grid cells, but the parent's edges are only
            // divided, and both ends count. Example: scale 2 and child center 101 give cell 51,
            // which is inside a parent spanning 100..140 (50..70).
            cx.toFloat() in (parentPixels.left / scale)..(parentPixels.right / scale) &&
                cy.toFloat() in (parentPixels.top / scale)..(parentPixels.bottom / scale)
        } else {
            val parentBounds = parent.bounds
            val childBounds = child.bounds
            // Both ends are inclusive, so a center lying exactly on the right or bottom edge still
            // counts.
            childBounds.centerX in parentBounds.left..(parentBounds.left + parentBounds.width) &&
                childBounds.centerY in parentBounds.top..(parentBounds.top + parentBounds.height)
        }
    }

    /** Whether [child]'s center lies inside [parent]. */
    fun overlaps(parent: UiElement, child: UiElement, scale: Float): Boolean =
        overlapsAt(parent, child, scale)
}
