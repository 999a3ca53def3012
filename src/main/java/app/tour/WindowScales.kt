package app.tour

import java.awt.Window

/** Throws if the target is covered by another element. */
internal fun ensureReady(target: ElementTarget) {
    ClickValidator.describeCoveringElement(
        target.element,
        ElementSnapshot.collectEntries(),
        windowScale(target.window),
    )?.let(::error)
}

/** Content scale of the window's Skia layer, or 1 when unknown or not positive. */
internal fun windowScale(window: Window): Float {
    // A scale of 0 or below falls back to 1.
    return UiDispatcher.skiaLayerOf(window)?.contentScale?.takeIf { it > 0f } ?: 1f
}
