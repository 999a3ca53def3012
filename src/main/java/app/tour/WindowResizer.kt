/*
 * Turns Compose windows, or one element inside them, into PNG images, doing the capture work on
 * the main dispatcher. captureElement resolves a window index against
 * UiDispatcher.listComposeWindows and an element id through ElementSnapshot, then hands the
 * optional bounds to capture. The retrying variants wrap a capture in Poller.pollUntil, whose
 * predicate holds when the previous and current results are both Captured with identical PNG
 * bytes. capture forces a render, grabs the SkiaLayer screenshot, crops it in physical pixels and
 * scales it to the output size. Problems come back as Failure messages rather than exceptions.
 */
package app.tour

import java.awt.Window
import kotlin.math.roundToInt
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface

object WindowResizer {

    sealed interface ResizeResult {
        class Captured(val image: ResizeIssue) : ResizeResult
        class Failure(val message: String) : ResizeResult
    }

    /**
     * PNG of one of our windows or of one element. [windowIndex] follows [UiDispatcher.listComposeWindows],
     * [elementId] is one of the ids that ui_tree lists.
     *
     * @param scale 0.5 halves the output.
     */
    suspend fun captureElement(
        windowIndex: Int,
        elementId: String?,
        scale: Float,
    ): ResizeResult = UiDispatcher.runOnMain {
        val windows = UiDispatcher.listComposeWindows()
        // getOrNull turns a negative or too-large index into a Failure instead of an exception.
        val window = windows.getOrNull(windowIndex)
            ?: return@runOnMain ResizeResult.Failure("No window $windowIndex. Call ui_state.")
        val area = if (elementId != null) {
            // Entries are collected across all windows, so an id that lives in another window is
            // still found and reported below.
            val hit = ElementSnapshot.collectEntries(windows).find { it.id == elementId }
                ?: return@runOnMain ResizeResult.Failure("No element $elementId. Call ui_tree to see the ids.")
            if (hit.window != windowIndex) {
                return@runOnMain ResizeResult.Failure("$elementId is in window ${hit.window}: pass window=${hit.window}.")
            }
            hit.bounds
        } else {
            null
        }
        // A null area means the whole window is captured.
        val image = capture(window, area, scale)
        if (image != null) ResizeResult.Captured(image) else ResizeResult.Failure("Window $windowIndex has nothing drawn yet.")
    }

    /**
     * Repeats [captureElement] through [Poller.pollUntil], at most [attempts] times and 120 ms apart,
     * until two captures give the same PNG.
     */
    suspend fun captureElementRetrying(
        windowIndex: Int = 0,
        elementId: String? = null,
        scale: Float = 1f,
        attempts: Int = 8,
    ): ResizeResult = Poller.pollUntil(attempts, 120L,
        action = { captureElement(windowIndex, elementId, scale) },
        predicate = { previous, current ->
            previous is ResizeResult.Captured && current is ResizeResult.Captured &&
                previous.image.data.contentEquals(current.image.data)
        },
    )

    /**
     * Captures [window] as a whole, polling the same way as [captureElementRetrying].
     */
    suspend fun captureWindow(
        window: Window,
        scale: Float = 1f,
        attempts: Int = 8,
    ): ResizeResult = Poller.pollUntil(maxAttempts = attempts, intervalMs = 120L,
        action = {
            UiDispatcher.runOnMain {
                val image = capture(window, clip = null, scale)
                if (image != null) {
                    ResizeResult.Captured(image)
                } else {
                    ResizeResult.Failure("The window has nothing drawn yet.")
                }
            }
        },
        predicate = { previous, current ->
            previous is ResizeResult.Captured && current is ResizeResult.Captured &&
                previous.image.data.contentEquals(current.image.data)
        },
    )

    private fun capture(window: Window, clip: Bounds?, scale: Float): ResizeIssue? {
        // Rendering first makes the screenshot show the current state rather than whatever frame
        // was last drawn.
        UiDispatcher.renderNow(window)
        val skiaLayer = UiDispatcher.skiaLayerOf(window) ?: return null
        val bitmap = skiaLayer.screenshot() ?: return null
        val screenshot = Image.makeFromBitmap(bitmap)
        // contentScale maps logical to physical pixels; a non-positive value falls back to 1.
        val density = skiaLayer.contentScale.takeIf { it > 0f } ?: 1f
        val region = Rect.makeWH(screenshot.width.toFloat(), screenshot.height.toFloat())
            .let { full ->
                if (clip != null) {
                    // Element bounds are logical, so they are scaled up; x = 10 at density 2
                    // becomes 20 physical pixels. If the clip misses the screenshot entirely, the
                    // full image is used.
                    Rect.makeXYWH(
                        clip.x * density,
                        clip.y * density,
                        clip.width * density,
                        clip.height * density,
                    ).intersect(full) ?: full
                } else {
                    full
                }
            }
        // A zero-size screenshot or region yields null, which callers report as nothing drawn yet.
        if (region.isEmpty) return null

        // The region is in physical pixels; dividing by the density brings it back to logical pixels
        // (AWT bounds) before the scale is applied.
        val outputWidth = (region.width / density * scale).roundToInt().coerceIn(1, 8192)
        // For example, a region 400 physical pixels wide at density 2 and scale 0.5 gives 400 / 2
        // * 0.5 = 100 output pixels, clamped to 1..8192.
        val outputHeight = (region.height / density * scale).roundToInt().coerceIn(1, 8192)
        // drawImageRect stretches the chosen region to fill the whole output surface.
        val data = Surface.makeRasterN32Premul(outputWidth, outputHeight).let { surface ->
            surface.canvas.drawImageRect(screenshot, region, Rect.makeWH(outputWidth.toFloat(), outputHeight.toFloat()))
            surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)
        }
        // If PNG encoding yields no data, the result is null and becomes a Failure upstream.
        return data?.bytes?.let { bytes -> ResizeIssue(data = bytes, width = outputWidth, height = outputHeight) }
    }
}
