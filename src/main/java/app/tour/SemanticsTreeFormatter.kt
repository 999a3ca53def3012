package app.tour

/**
 * Converts a flat list of tour elements into a text tree.
 */
object SemanticsTreeFormatter {

    /**
     * Keeps the node with [rootId] and its descendants.
     * `null`: the whole list. Returns `null` if the node was not found.
     */
    fun subtreeFrom(entries: List<UiElement>, rootId: String?): List<UiElement>? {
        rootId ?: return entries
        // With duplicate ids, the first match wins.
        val start = entries.indexOfFirst { it.id == rootId }.takeIf { it >= 0 } ?: return null
        val root = entries[start]
        // Descendants are the run right after the root in the same window and layer with greater
        // depth. The first entry at equal or lesser depth ends it.
        val children = entries.drop(start + 1).takeWhile { entry ->
            entry.window == root.window && entry.layer == root.layer && entry.depth > root.depth
        }
        return listOf(root) + children
    }

    /**
     * Formats the list of elements in a tree. [onlyInteractive] leaves
     * only clickable, editable, dialog and popup elements.
     */
    fun formatTree(entries: List<UiElement>, onlyInteractive: Boolean): String {
        val visible = if (onlyInteractive) {
            entries.filter { it.clickable || it.editable || it.dialog || it.popup }
        } else {
            entries
        }

        // Subtract the minimum depth so the indentation starts at zero.
        val minDepth = visible.minOfOrNull { it.depth } ?: 0

        val out = StringBuilder()
        var currentLayer: Pair<Int, Int>? = null
        for (entry in visible) {
            val layerKey = entry.window to entry.layer
            // A header is written each time the window or layer changes, so interleaved layers
            // repeat it.
            if (layerKey != currentLayer) {
                currentLayer = layerKey
                out.appendLine(if (entry.layer == 0) "── window ${entry.window}" else "── window ${entry.window} · layer ${entry.layer} (popup or dialog)")
            }
            val indent = "  ".repeat((entry.depth - minDepth).coerceAtLeast(0))
            out.appendLine(indent + describe(entry))
        }
        return out.toString().trimEnd()
    }

    fun describe(entry: UiElement): String = buildString {
        append('[').append(entry.id).append(']')
        entry.role?.let { append(' ').append(it) }
        entry.text?.let { append(" \"").append(truncate(it)).append('"') }
        // The description is left out when it equals the text, so it is not printed twice.
        entry.description?.takeIf { it != entry.text }?.let { append(" (").append(truncate(it)).append(')') }
        val b = entry.bounds
        append(" @").append(b.x).append(',').append(b.y).append(' ').append(b.width).append('x').append(b.height)

        val flags = buildList {
            if (entry.clickable) add("clickable")
            if (entry.editable) add("input")
            if (!entry.enabled) add("disabled")
            if (entry.focused) add("focused")
            if (entry.selected == true) add("selected")
            entry.toggled?.let { add(if (it) "on" else "off") }
            if (entry.dialog) add("dialog")
            if (entry.popup) add("popup")
        }
        if (flags.isNotEmpty()) append(" · ").append(flags.joinToString(" "))
    }

    /**
     * Text longer than 120 characters keeps 120 and gains an ellipsis, so 130 characters become
     * 121.
     */
    private fun truncate(text: String): String =
        if (text.length > 120) text.take(120) + "…" else text
}
