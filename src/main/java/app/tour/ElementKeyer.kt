package app.tour

/**
 * Derives readable element ids for a window snapshot.
 *
 * * **Tagged** elements use their [UiElement.tag] as the id.
 * * **Untagged** elements with a label get a path id
 *   `<ancestor>/<kind>:<label>`: the nearest tagged ancestor (or the window
 *   key when there is none), the element's kind, and its visible label.
 *
 * Collisions get `#2`, `#3`, … so ids never duplicate.
 */
object ElementKeyer {

    /**
     * Assigns each element of [list] (in pre-order, grouped by window and
     * layer) its derived [UiElement.id]. Elements without a tag or label are
     * left as they are.
     */
    fun assignKeys(list: List<UiElement>): List<UiElement> {
        // Per-key counters; a repeated key gets a #n suffix.
        val counts = mutableMapOf<String, Int>()
        val stack = ArrayDeque<UiElement>() // tagged ancestors in the current window and layer
        var scope: Pair<Int, Int>? = null

        return list.map { e ->
            val thisScope = e.window to e.layer
            // The stack resets on each window or layer change, so a tagged element never becomes
            // the ancestor of one in another window or layer.
            if (thisScope != scope) {
                scope = thisScope
                stack.clear()
            }
            // This relies on pre-order. Popping every entry at this depth or deeper leaves only
            // strict ancestors.
            while (stack.isNotEmpty() && stack.last().depth >= e.depth) stack.removeLast()
            val ancestor = stack.lastOrNull()

            // A tag wins even without a label. Example: ancestor tag "settings" and a button
            // labelled "Save" give "settings/button:Save".
            val key = e.tag ?: labelOf(e)?.let { "${ancestor?.tag ?: fallbackKey(e)}/${kindOf(e)}:$it" }
            // Only tagged elements serve as ancestors.
            if (e.tag != null) stack.addLast(e)

            if (key == null) e
            else run {
                // Counters span the whole list, so a tag equal to another derived key also
                // collides. The first occurrence keeps the bare key, and the second gets "#2".
                val n = counts.merge(key, 1, Int::plus)!!
                e.copy(id = if (n == 1) key else "$key#$n")
            }
        }
    }

    /** The window (and, above the base layer, its layer) key for an element without a tagged ancestor. */
    private fun fallbackKey(e: UiElement): String =
        if (e.layer == 0) "window${e.window}" else "window${e.window}.layer${e.layer}"

    /**
     * Order matters. The dialog, popup and editable flags win over role, and clickable is the last
     * fallback before text.
     */
    private fun kindOf(e: UiElement): String = when {
        e.dialog -> "dialog"
        e.popup -> "popup"
        e.editable -> "field"
        e.role == "Tab" -> "tab"
        e.role == "DropdownList" -> "dropdown"
        e.role == "Switch" -> "switch"
        e.role == "Checkbox" -> "checkbox"
        e.role == "RadioButton" -> "radio"
        e.role == "Button" -> "button"
        e.role == "Image" -> "image"
        e.clickable -> "item"
        else -> "text"
    }

    /** A short, key-safe label: whitespace collapsed, capped — null when there is none. */
    private fun labelOf(e: UiElement): String? {
        // An editable element is labelled only by its description, never its text. Others prefer
        // text and fall back to description.
        val raw = (if (e.editable) e.description else e.text ?: e.description) ?: return null
        val clean = raw.replace(Regex("\\s+"), " ").trim()
        if (clean.isEmpty()) return null
        // Example: a 50-character label becomes its first 40 characters plus "…".
        return if (clean.length <= 40) clean else clean.take(40) + "…"
    }
}
