package app.tour

import androidx.compose.ui.semantics.SemanticsNode
import java.awt.Window

/**
 * A located element: its snapshot [element], the live semantics [node] it
 * came from, and the AWT [window] that hosts it.
 */
class ElementTarget(
    val element: UiElement,
    val node: SemanticsNode,
    val window: Window,
)
