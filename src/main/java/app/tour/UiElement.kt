package app.tour

/**
 * One element on screen, with its position in the window/layer/depth hierarchy
 * and its semantic state.
 */
data class UiElement(
    val id: String,
    val tag: String?,
    val role: String?,
    val text: String?,
    val description: String?,
    val bounds: Bounds,
    val window: Int,
    val layer: Int,
    val depth: Int,
    val enabled: Boolean,
    val clickable: Boolean,
    val editable: Boolean,
    val focused: Boolean,
    /** Null when the element has no selected state. */
    val selected: Boolean?,
    /** Null when the element has no toggle state. */
    val toggled: Boolean?,
    val dialog: Boolean,
    val popup: Boolean,
    val pixels: PixelSample?,
)
