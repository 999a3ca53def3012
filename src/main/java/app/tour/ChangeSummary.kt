/*
 * Compares two element snapshots and joins its findings with "; ": dialog or popup layers that
 * appeared, with a title taken from the first text below them, layer ids that vanished, a newly
 * focused element, and the change in element count.
 */
package app.tour

object ChangeSummary {
    /** Summarizes opened/closed dialogs and popups, focus changes and element count between two snapshots. */
    fun describeChanges(before: List<UiElement>, after: List<UiElement>): String {
        val beforeLayer = before.filter { it.dialog || it.popup }.map { it.id }.toSet()
        val afterLayers = after.filter { it.dialog || it.popup }

        val parts = mutableListOf<String>()
        afterLayers.filter { it.id !in beforeLayer }.forEach { layer ->
            parts += "opened ${if (layer.dialog) "dialog" else "popup"} ${layer.id}" +
                titleSuffix(layer, after)
        }
        // A layer whose id exists in both snapshots counts as neither opened nor closed.
        val closed = beforeLayer - afterLayers.map { it.id }.toSet()
        if (closed.isNotEmpty()) parts += "closed ${closed.joinToString()}"

        val focusBefore = before.firstOrNull { it.focused }?.id
        after.firstOrNull { it.focused }?.takeIf { it.id != focusBefore }?.let {
            parts += "focus on ${SemanticsTreeFormatter.describe(it)}"
        }

        // A negative delta already carries its minus sign, e.g. 10 to 7 elements gives "-3
        // elements" and 7 to 10 gives "+3 elements".
        val delta = after.size - before.size
        if (delta != 0) parts += "${if (delta > 0) "+" else ""}$delta elements"

        return if (parts.isEmpty()) "No visible change (call ui_tree or ui_screenshot to check)."
        else parts.joinToString("; ") + "."
    }

    private fun titleSuffix(layer: UiElement, after: List<UiElement>): String {
        // drop(1) skips the layer node itself, so the title is the first text among its
        // descendants, cut to 60 characters.
        val subtree = SemanticsTreeFormatter.subtreeFrom(after, layer.id)?.drop(1)
        val title = subtree?.firstNotNullOfOrNull { it.text }
        return title?.let { " (\"${it.take(60)}\")" } ?: ""
    }
}
