/*
 * Flattens the Compose semantics trees of the given windows into a list of UiElement records, each
 * paired with the SemanticsNode it came from. Windows are walked in list order, and within each
 * window every semantics owner is walked as a numbered layer. Each tree is walked depth-first,
 * parent before children. Nodes with nothing of interest are skipped, but their children are still
 * visited. Keys are assigned only after every window has been walked, over the whole list at once.
 */
package app.tour

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import java.awt.Window

/**
 * Builds a flat list of interface elements from the Compose semantics trees of the windows.
 */
object ElementSnapshot {

    /** Collects a complete list of interface elements from all windows. */
    fun collectEntries(
        windows: List<Window> = UiDispatcher.listComposeWindows(),
    ): List<UiElement> = collectNodePairs(windows).map { it.first }

    /**
     * Collects all elements of the given [windows] with their semantic [SemanticsNode]s.
     */
    fun collectNodePairs(
        windows: List<Window>,
    ): List<Pair<UiElement, SemanticsNode>> {
        // One accumulator is shared by every window and layer, and each parent is added before its
        // descendants. SemanticsTreeFormatter.subtreeFrom depends on this order when it reads the
        // entries that follow a root with greater depth as that root's descendants.
        val raw = mutableListOf<Pair<UiElement, SemanticsNode>>()

        // windowIdx is the position in the given list, not a window identity. It and the owner
        // index both go into the element, and windowIdx also goes into the fallback id.
        windows.forEachIndexed { windowIdx, window ->
            UiDispatcher.semanticsOwnersOf(window).forEachIndexed { layer, owner ->
                walkTree(owner.rootSemanticsNode, windowIdx, layer, 0, raw)
            }
        }

        // One-to-one alignment of keyed entries and nodes: both lists keep the walk order
        return ElementKeyer.assignKeys(raw.map { it.first }).zip(raw) { keyed, (_, node) ->
            keyed to node
        }
    }

    private fun walkTree(
        node: SemanticsNode,
        windowIdx: Int,
        layer: Int,
        depth: Int,
        acc: MutableList<Pair<UiElement, SemanticsNode>>,
    ) {
        val entry = buildEntry(node, windowIdx, layer, depth)
        entry?.also { acc.add(it to node) }
        // Depth counts only ancestors that were kept. For example, a kept root at depth 0, then a
        // skipped wrapper, then a kept button gives the button depth 1, not 2.
        val childDepth = if (entry != null) depth + 1 else depth
        for (child in node.children) {
            walkTree(child, windowIdx, layer, childDepth, acc)
        }
    }

    private fun buildEntry(
        node: SemanticsNode,
        window: Int,
        layer: Int,
        depth: Int,
    ): UiElement? {
        val config = node.config

        val testTag = config.getOrNull(SemanticsProperties.TestTag)
        // Only the presence of the Password property matters here; its value is not read.
        val isPassword = config.getOrNull(SemanticsProperties.Password) != null
        // Several text segments are joined with spaces, and a blank result counts as no text.
        val text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            ?.takeIf { it.isNotBlank() }
        val editable = config.getOrNull(SemanticsProperties.EditableText)?.text?.let {
            // For password fields the real input is replaced by a fixed mask before it reaches the
            // element.
            if (isPassword) "••••" else it
        }
        val description = config.getOrNull(SemanticsProperties.ContentDescription)
            ?.joinToString(" ")?.takeIf { it.isNotBlank() }

        val clickable = config.getOrNull(SemanticsActions.OnClick) != null
        val hasSetText = config.getOrNull(SemanticsActions.SetText) != null
        val dialog = config.getOrNull(SemanticsProperties.IsDialog) != null
        val popup = config.getOrNull(SemanticsProperties.IsPopup) != null

        // Nothing of interest here - skip this node; its children are still walked.
        if (testTag == null && text == null && editable == null && description == null &&
            !clickable && !hasSetText && !dialog && !popup
        ) {
            // A null result tells walkTree not to add the node and not to raise the depth passed
            // to its children.
            return null
        }

        // Node bounds come in window pixels - divide by the density.
        val scale = node.layoutInfo.density.density.takeIf { it > 0 } ?: 1f
        // The bounds are divided by the density and truncated toward zero. With density 2, left
        // 100 and right 301 give x 50 and width 100. A density of zero or less is treated as 1.
        val b = node.boundsInWindow

        // Without a test tag the id becomes "#window.nodeId". The Text property wins over editable
        // text. Indeterminate toggle state maps to false. pixels keeps the unscaled window
        // coordinates.
        return UiElement(
            id = testTag ?: "#$window.${node.id}",
            tag = testTag,
            role = config.getOrNull(SemanticsProperties.Role)?.toString(),
            text = text ?: editable,
            description = description,
            bounds = Bounds(
                x = (b.left / scale).toInt(),
                y = (b.top / scale).toInt(),
                width = ((b.right - b.left) / scale).toInt(),
                height = ((b.bottom - b.top) / scale).toInt(),
            ),
            window = window,
            layer = layer,
            depth = depth,
            enabled = config.getOrNull(SemanticsProperties.Disabled) == null,
            clickable = clickable,
            editable = hasSetText,
            focused = config.getOrNull(SemanticsProperties.Focused) == true,
            selected = config.getOrNull(SemanticsProperties.Selected),
            toggled = config.getOrNull(SemanticsProperties.ToggleableState)
                ?.let { it == ToggleableState.On },
            dialog = dialog,
            popup = popup,
            pixels = PixelSample(b.left, b.top, b.right, b.bottom),
        )
    }
}
