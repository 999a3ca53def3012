package app.tour

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import java.awt.Component
import java.awt.Point
import java.awt.event.InputEvent
import java.awt.event.MouseEvent

/** In-process element actions through Compose semantics. */
object SemanticsActor {
    /**
     * Writes [text] into the element after requesting focus. With [append]
     * it inserts at the cursor when the element supports it; otherwise the
     * whole text is replaced.
     */
    fun setTextOnElement(target: ElementTarget, text: String, append: Boolean): Boolean {
        val config = target.node.config
        // The focus result is ignored, so the write is still attempted on a node without a focus
        // action.
        config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        if (append) {
            // In append mode without an insert action, this falls through to SetText and replaces
            // the whole text.
            val insert = config.getOrNull(SemanticsActions.InsertTextAtCursor)?.action
            if (insert != null) {
                insert(AnnotatedString(text))
                return true
            }
        }
        // Without append mode or an insert action, replace the whole text.
        val set = config.getOrNull(SemanticsActions.SetText)?.action ?: return false
        set(AnnotatedString(text))
        return true
    }

    /**
     * Returns false when the node has no focus action.
     */
    fun requestFocus(target: ElementTarget): Boolean =
        target.node.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke() ?: false

    /**
     * Clicks the first occurrence of [substring] inside the element's
     * rendered text, via Compose's text-layout geometry. Returns false when
     * the layout isn't available, the text isn't found, or no component
     * can be located at that point.
     */
    fun clickText(target: ElementTarget, substring: String, modifiers: Int): Boolean {
        val results = ArrayList<TextLayoutResult>()
        // The action fills the list. It stays empty when no layout is available.
        target.node.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(results)
        val layout = results.firstOrNull() ?: return false
        // The search is case-sensitive and covers the plain layout text. Only the first match is
        // used.
        val start = layout.layoutInput.text.text.indexOf(substring)
        if (start < 0) return false
        // Aim at the character in the middle of the match, in window coordinates.
        // A 1-px rect at that point stands in for the element when locating
        // the target component.
        val box = layout.getBoundingBox(start + substring.length / 2)
        // Adding the node's window position turns text-local coordinates into window coordinates.
        val origin = target.node.positionInWindow
        val textX = origin.x + box.center.x
        val textY = origin.y + box.center.y
        val sub = target.element.copy(
            pixels = PixelSample(textX, textY, textX + 1f, textY + 1f),
        )
        val (component, point) = UiActions.locateComponent(
            ElementTarget(sub, target.node, target.window),
        ) ?: return false
        // Move, press, release, then click, as a real click does. Only the press carries the
        // button-1 down mask.
        UiActions.dispatchMouse(component, MouseEvent.MOUSE_MOVED, point, 0)
        UiActions.dispatchMouse(
            component,
            MouseEvent.MOUSE_PRESSED,
            point,
            modifiers or InputEvent.BUTTON1_DOWN_MASK,
        )
        UiActions.dispatchMouse(component, MouseEvent.MOUSE_RELEASED, point, modifiers)
        UiActions.dispatchMouse(component, MouseEvent.MOUSE_CLICKED, point, modifiers)
        return true
    }
}
