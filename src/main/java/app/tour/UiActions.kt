/*
 * Turns an element id into a checked target and fires synthetic AWT mouse, wheel and key events at
 * the Skia layer of its window. resolveById looks the id up in a fresh snapshot and rejects
 * elements on a protected screen, covered by another element, or under a topmost blocker. The
 * resulting ElementTarget feeds the tap, right-click, scroll and hover methods, which all call
 * locateComponent to turn pixel bounds into a component and a point local to it. Key strokes go to
 * the focus owner when it belongs to the given window.
 */
package app.tour

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent

import javax.swing.SwingUtilities

/**
 * Click, right-click, scroll, hover, and hardware key events.
 * [resolveById] validates an id before an action is run on it.
 */
internal object UiActions {

    fun resolveById(id: String): Result<ElementTarget> {
        val windows = UiDispatcher.listComposeWindows()
        val pairs = ElementSnapshot.collectNodePairs(windows)
        // The first pair whose element id matches wins.
        val (ui, node) = pairs.firstOrNull { it.first.id == id }
            ?: return Result.failure(IllegalArgumentException("No element $id. Call ui_tree to see the ids."))
        val all = pairs.map { it.first }

        // The checks run in this order, and the first that applies decides the error message.
        ClickValidator.findProtectedScreen(ui, all)?.let { screen ->
            return Result.failure(IllegalStateException(ClickValidator.describeLocation(id, screen)))
        }
        // ui.window indexes the same window list that was snapshotted above, so scale and target
        // come from one consistent list.
        val scale = windowScale(windows[ui.window])
        ClickValidator.describeCoveringElement(ui, all, scale)?.let {
            return Result.failure(IllegalStateException(it))
        }
        ClickValidator.findTopmostBlocker(ui, all)?.let { blocker ->
            return Result.failure(IllegalStateException(ClickValidator.describeObscured(ui, blocker)))
        }
        return Result.success(ElementTarget(ui, node, windows[ui.window]))
    }

    /**
     * Clicks via pointer events on the Skia layer, falling back to the semantics click action.
     * Returns "pointer", "action", or null if neither is available.
     */
    fun tapNode(target: ElementTarget): String? {
        // ensureReady throws IllegalStateException if an element now covers the target, so the
        // target is checked again at the moment of the click.
        ensureReady(target)
        val at = locateComponent(target)
        if (at != null) {
            val (component, point) = at
            // The move precedes the press so the component sees the pointer at the point before
            // the button goes down; only the press carries the button-down mask.
            dispatchMouse(component, MouseEvent.MOUSE_MOVED, point, 0)
            dispatchMouse(component, MouseEvent.MOUSE_PRESSED, point, InputEvent.BUTTON1_DOWN_MASK)
            dispatchMouse(component, MouseEvent.MOUSE_RELEASED, point, 0)
            dispatchMouse(component, MouseEvent.MOUSE_CLICKED, point, 0)
            return "pointer"
        }
        // This fallback is reached only when no point can be located: empty bounds, no Skia layer,
        // or a point off the layer. It then invokes the OnClick lambda directly.
        return target.node.config.getOrNull(SemanticsActions.OnClick)?.action?.let {
            it()
            "action"
        }
    }

    /** Right-click via popup trigger. */
    fun rightClickNode(target: ElementTarget): Boolean {
        ensureReady(target)
        // Unlike tapNode, there is no semantics fallback here; false means no point could be
        // located.
        val (component, point) = locateComponent(target) ?: return false
        dispatchMouse(component, MouseEvent.MOUSE_MOVED, point, 0)
        dispatchMouse(component, MouseEvent.MOUSE_PRESSED, point, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3)
        dispatchMouse(component, MouseEvent.MOUSE_RELEASED, point, 0, MouseEvent.BUTTON3)
        dispatchMouse(component, MouseEvent.MOUSE_CLICKED, point, 0, MouseEvent.BUTTON3)
        return true
    }

    /**
     * Returns the focused entry of [window]'s top layer, where keys go, or null when none is focused.
     */
    fun focusedElement(window: Int): UiElement? =
        ElementSnapshot.collectEntries().lastOrNull { it.window == window && it.focused }

    fun sendKeyStroke(window: Window, keyCombo: KeyCombo) {
        // The focus owner is used only if it lives inside the given window; otherwise the window's
        // Skia layer is used, or the window itself when it has none.
        val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
        val target: Component =
            if (focusOwner != null && SwingUtilities.getWindowAncestor(focusOwner) == window) focusOwner
            else UiDispatcher.skiaLayerOf(window) ?: window

        // All three events share one timestamp.
        val time = System.currentTimeMillis()
        target.dispatchEvent(
            KeyEvent(
                target, KeyEvent.KEY_PRESSED, time, keyCombo.modifiers,
                keyCombo.keyCode, keyCombo.char ?: KeyEvent.CHAR_UNDEFINED,
            )
        )
        // KEY_TYPED is sent only for combos that carry a char, with key code 0, which is the
        // undefined key code AWT expects for typed events.
        keyCombo.char?.let {
            target.dispatchEvent(KeyEvent(target, KeyEvent.KEY_TYPED, time, keyCombo.modifiers, 0, it))
        }
        target.dispatchEvent(
            KeyEvent(
                target, KeyEvent.KEY_RELEASED, time, keyCombo.modifiers,
                keyCombo.keyCode, keyCombo.char ?: KeyEvent.CHAR_UNDEFINED,
            )
        )
    }

    fun scrollNode(target: ElementTarget, wheelRotation: Int, withShift: Boolean): Boolean {
        val (component, point) = locateComponent(target) ?: return false
        // The wheel event uses unit scrolling with a scroll amount of 1, and the caller's rotation
        // gives the direction.
        val modifiers = if (withShift) InputEvent.SHIFT_DOWN_MASK else 0
        component.dispatchEvent(
            MouseWheelEvent(
                component,
                MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(),
                modifiers,
                point.x,
                point.y,
                0,
                false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL,
                1,
                wheelRotation,
            )
        )
        return true
    }

    fun hoverNode(target: ElementTarget): Boolean {
        ensureReady(target)
        val (component, point) = locateComponent(target) ?: return false
        dispatchMouse(component, MouseEvent.MOUSE_MOVED, point, 0)
        return true
    }

    fun locateComponent(target: ElementTarget): Pair<Component, Point>? {
        // This returns null for empty bounds, for a window without a Skia layer, or for a scaled
        // point outside the layer, and callers treat null as "not locatable".
        val bounds = nonEmptyBounds(target.element.pixels) ?: return null
        val layer = UiDispatcher.skiaLayerOf(target.window) ?: return null
        val (x, y) = ElementFinder.toGridPoint(bounds, windowScale(target.window))
        if (x !in 0 until layer.width || y !in 0 until layer.height) return null
        // The event targets the deepest child under the point, and the point is converted into
        // that child's coordinates; the layer itself is used when no child is found.
        val component = SwingUtilities.getDeepestComponentAt(layer, x, y) ?: layer
        return component to SwingUtilities.convertPoint(layer, Point(x, y), component)
    }

    /**
     * A rect with zero width or height, e.g. left = right = 10, counts as empty and yields null.
     */
    fun nonEmptyBounds(rect: PixelSample?): PixelSample? =
        rect?.takeIf { it.right > it.left && it.bottom > it.top }

    /**
     * Builds and dispatches a mouse event at [point]. Move events carry no click count and no button;
     * a right-button press is flagged as a popup trigger.
     */
    fun dispatchMouse(component: Component, id: Int, point: Point, modifiers: Int, button: Int = MouseEvent.BUTTON1) {
        val move = id == MouseEvent.MOUSE_MOVED
        val popupTrigger = button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED
        component.dispatchEvent(
            MouseEvent(
                component, id, System.currentTimeMillis(), modifiers, point.x, point.y,
                if (move) 0 else 1, popupTrigger, if (move) MouseEvent.NOBUTTON else button,
            )
        )
    }
}
