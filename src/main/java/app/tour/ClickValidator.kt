package app.tour

import java.awt.event.KeyEvent

/**
 * Safety checks applied before an agent clicks an element or presses a key.
 */
object ClickValidator {

    /** Trees of these tags are off-limits to automation. Exact tag or `tag.` prefix matches. */
    private val protectedPrefixes = listOf(
        "plugin.mcp",
        "settings.license",
        "app.licenseBlock",
        "app.welcome",
        "settings.privacy",
        "console.terminal",
        "git.trust",
    )

    private val destructivePattern = Regex(
        "\\b(delete|remove|clear|uninstall|deactivate|reset|discard|undo" +
            "|push|revoke|rotate|abort|restore defaults|drop)\\b",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Returns the highest-layer dialog or popup above [node] in the same window, if any.
     */
    fun findTopmostBlocker(node: UiElement, all: List<UiElement>): UiElement? = all
        .filter { other ->
            other.window == node.window &&
                other.layer > node.layer &&
                (other.dialog || other.popup)
        }
        .maxByOrNull { it.layer }

    /** Error sentence for the blocker case. */
    fun describeObscured(node: UiElement, blocker: UiElement): String {
        // An element flagged as both dialog and popup is called a dialog.
        val word = when {
            blocker.dialog -> "dialog"
            else -> "popup"
        }
        return "${node.id} is under an open $word ${blocker.id}: close it first (ui_key Escape)" +
            " or act inside it."
    }

    /**
     * Composition-order label lookup: scan backwards from [node] in the full list and
     * collect the nearest preceding elements in the same window and layer, taking one element per strictly
     * lower composition depth. Returns the first protected tag found walking outward.
     */
    fun findProtectedScreen(node: UiElement, all: List<UiElement>): String? {
        // Identity match comes first so duplicate ids still find the right entry; the id match is
        // the fallback. If neither is found, start is -1 and only the node's own tag is checked.
        val start = all.indexOfFirst { other -> other === node }.let { v ->
            if (v >= 0) v else all.indexOfFirst { it.id == node.id }
        }
        return sequence {
            yield(node)
            var minDepth = node.depth
            var index = start - 1
            while (index >= 0) {
                val candidate = all[index]
                // Depth must strictly drop, so each depth yields only its nearest element. For
                // example, with node depth 5 and earlier depths 6, 4, 4, 2 (nearest first), this
                // yields the first 4, then 2.
                if (candidate.window == node.window && candidate.layer == node.layer && candidate.depth < minDepth) {
                    minDepth = candidate.depth
                    yield(candidate)
                }
                index--
            }
        }.mapNotNull { element -> tagOf(element) }.firstOrNull { tag -> isProtectedScreen(tag) }
    }

    /**
     * Report for an operation refused because [id] is on the protected screen [screen].
     */
    fun describeLocation(id: String, screen: String): String =
        "$id is in $screen. ${guidanceFor(screen)}"

    /** What the agent should do instead, depending on which protected screen was hit. */
    private fun guidanceFor(tag: String): String =
        if (tag == "git.trust" || tag.startsWith("git.trust.")) {
            "Trusting a Git repository lets its settings run programs, so only the user" +
                " decides it. Never click Trust or Don't trust yourself: ask the user to" +
                " review the repository and click Trust in the title bar."
        } else {
            "Agents may not operate it (approvals, MCP settings, licence, terminal)." +
                " Ask the user to do this step themselves."
        }

    fun describeFocus(window: Int, all: List<UiElement>): String? {
        // Only the first focused element in the window is checked. Null means no focus or no
        // protected screen.
        val focused = all.firstOrNull { it.window == window && it.focused } ?: return null
        val screen = findProtectedScreen(focused, all) ?: return null
        return describeLocation(id = "The keyboard focus", screen = screen)
    }

    /**
     * Warns when an element with a protected tag in the same window, on the same or a higher
     * layer, covers the centre of [node], compared on the grid of the window's [scale].
     */
    fun describeCoveringElement(node: UiElement, all: List<UiElement>, scale: Float): String? {
        // Takes the first match in list order, not the highest layer. Only the cover's own tag is
        // checked, never its ancestors.
        val cover = all.firstOrNull { other ->
            other !== node &&
                other.window == node.window &&
                other.layer >= node.layer &&
                other.tag?.let { isProtectedScreen(it) } == true &&
                ElementFinder.overlaps(other, node, scale)
        } ?: return null
        return "${node.id} lies under ${cover.tag}: a click there would land on it." +
            " ${guidanceFor(cover.tag ?: "")}"
    }

    /** Disabled target or destructive-looking label without explicit consent. Null = pass. */
    fun checkActionSafety(node: UiElement, allowDestructive: Boolean): String? {
        if (!node.enabled) return "${node.id} is disabled."
        // The tag is part of the label, so "x.delete" matches because the dot is a word boundary.
        // Null parts are dropped.
        val label = listOfNotNull(node.tag, node.text, node.description).joinToString(" ")
        if (!allowDestructive && isDestructiveLabel(text = label)) {
            return "${node.id} (\"$label\") looks destructive. Pass allowDestructive=true only if the user asked for it."
        }
        return null
    }

    fun isDestructiveLabel(text: String): Boolean = destructivePattern.containsMatchIn(text)

    /** Key-press rules. Delete keys and Ctrl/Cmd+Z are allowed inside an editable field. */
    fun checkKeyPress(
        key: KeyCombo,
        focused: UiElement?,
        allowDestructive: Boolean,
        target: UiElement?,
    ): String? {
        // Consent skips every key check, including the disabled check for Enter and Space.
        if (allowDestructive) return null
        // The target is checked before the focused element, and the first refusal wins.
        when (key.keyCode) {
            KeyEvent.VK_ENTER, KeyEvent.VK_SPACE ->
                return listOfNotNull(target, focused).firstNotNullOfOrNull { candidate -> checkActionSafety(node = candidate, allowDestructive = false) }
        }
        val isDeleteKey =
            key.keyCode == KeyEvent.VK_BACK_SPACE ||
                key.keyCode == KeyEvent.VK_DELETE
        val hasCommandModifier = (key.modifiers and (KeyEvent.CTRL_DOWN_MASK or KeyEvent.META_DOWN_MASK)) != 0
        val isUndo = key.keyCode == KeyEvent.VK_Z && hasCommandModifier
        // A null focus counts as not being in a text field.
        val inTextField = focused?.editable == true

        // `&&` binds tighter than `||`, so inside an editable field every key passes. Outside one,
        // only non-delete, non-undo keys pass.
        return if (!isDeleteKey && !isUndo || inTextField) {
            null
        } else {
            "That key deletes or undoes outside a text field. Pass allowDestructive=true only if the user asked for it."
        }
    }

    /** Strips control characters and caps the length before text goes to an agent. */
    fun sanitizeText(text: String): String = text
        .replace(Regex("[\\p{Cntrl}]+"), " ")
        .trim()
        .take(n = 200)

    private fun tagOf(node: UiElement): String? = node.tag

    /**
     * The trailing dot keeps "git.trustee" from matching "git.trust".
     */
    private fun isProtectedScreen(tag: String): Boolean = protectedPrefixes.any { prefix -> tag == prefix || tag.startsWith("$prefix.") }
}
