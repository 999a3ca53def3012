package app.tour

import androidx.compose.runtime.tooling.ComposeToolingApi
import androidx.compose.ui.ComposeDesktopEntryPoint
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.semantics.SemanticsOwner
import java.awt.Component
import java.awt.Container
import java.awt.Desktop
import java.awt.Window
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skiko.SkiaLayer

object UiDispatcher {

    /**
     * Showing windows that are a [ComposeDesktopEntryPoint], [ComposeWindow]s first.
     */
    @OptIn(ComposeToolingApi::class)
    fun listComposeWindows(): List<Window> =
        Window.getWindows()
            .filter { it.isShowing && it is ComposeDesktopEntryPoint }
            .sortedWith(WindowOrder())

    fun firstComposeWindow(): Window? = listComposeWindows().firstOrNull()

    /**
     * Showing windows that are not a [ComposeDesktopEntryPoint] themselves but hold a [ComposePanel].
     */
    @OptIn(ComposeToolingApi::class)
    fun listLayerWindows(): List<Window> {
        // Entry-point windows are left out, so no window appears both here and in
        // listComposeWindows.
        return Window.getWindows()
            .filter { it.isShowing && it !is ComposeDesktopEntryPoint && findComposePanel(it) != null }
    }

    /**
     * The semantics owners of [window]: those of the window itself if it is a [ComposeDesktopEntryPoint],
     * otherwise those of a [ComposePanel] inside it.
     */
    @OptIn(ComposeToolingApi::class)
    fun semanticsOwnersOf(window: Window): List<SemanticsOwner> {
        // An entry-point window uses its own owners. A panel is searched for only otherwise.
        val semanticsOwners: Collection<SemanticsOwner>? =
            (window as? ComposeDesktopEntryPoint)?.semanticsOwners
                ?: findComposePanel(window)?.semanticsOwners
        return semanticsOwners?.toList() ?: emptyList()
    }

    /**
     * Draws a frame of [window] right away instead of waiting for the next one.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun renderNow(window: Window) {
        // Any other window is redrawn through the first panel inside it. If it has none, nothing
        // happens.
        when (window) {
            is ComposeWindow -> window.renderImmediately()
            is ComposeDialog -> window.renderImmediately()
            else -> findComposePanel(window)?.renderImmediately()
        }
    }

    /**
     * Brings [window] to the front and asks for focus; returns whether it already had the focus.
     */
    fun focusWindow(window: Window): Boolean {
        // A focused window is returned as is, without being raised.
        if (window.isFocused) return true
        // Ask the desktop to bring the app to the foreground where that is supported.
        if (Desktop.isDesktopSupported() &&
            Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)
        ) {
            // false brings forward only the frontmost window, not all of the app's windows.
            Desktop.getDesktop().requestForeground(false)
        }
        window.toFront()
        window.requestFocus()
        return false
    }

    /**
     * The first [SkiaLayer] in [window]'s component tree.
     */
    fun skiaLayerOf(window: Window): SkiaLayer? = findSkiaLayer(window)

    /**
     * The search is depth-first in component order. The first panel found wins, and panels nested
     * inside it are never reached.
     */
    private fun findComposePanel(component: Component): ComposePanel? {
        if (component is ComposePanel) return component
        if (component is Container) {
            for (child in component.components) {
                findComposePanel(child)?.let { return it }
            }
        }
        return null
    }

    private fun findSkiaLayer(component: Component): SkiaLayer? {
        if (component is SkiaLayer) return component
        if (component !is Container) return null
        for (child in component.components) {
            findSkiaLayer(child)?.let { return it }
        }
        return null
    }

    /** Runs [block] on the main dispatcher. */
    suspend fun <T> runOnMain(block: () -> T): T =
        withContext(Dispatchers.Main) { block() }

    /** [ComposeWindow]s before other windows. */
    private class WindowOrder : Comparator<Window> {
        /**
         * Equal ranks compare as 0. Because sortedWith is stable, windows of the same kind keep
         * their Window.getWindows order.
         */
        override fun compare(o1: Window, o2: Window): Int {
            fun rank(w: Window) = if (w is ComposeWindow) 0 else 1
            return compareValues(rank(o1), rank(o2))
        }
    }
}
