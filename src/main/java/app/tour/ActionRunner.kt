/*
 * Runs tour UI actions (click, right-click, hover, scroll, clicks inside text fields and key
 * sequences) against elements named by id or by a label inside a scope. The public suspend
 * functions do every snapshot read and action through UiDispatcher.runOnMain. Each returns null on
 * success or a message describing why the action was not done. Each action target passes
 * validateTarget first, which checks the session, resolves the id and runs
 * ClickValidator.checkActionSafety before anything is touched.
 */
package app.tour

import ge.devtool.app.storage.AppLogger
import kotlinx.coroutines.delay

object ActionRunner {

    /**
     * Reads a fresh snapshot and returns the ids of dialog elements as a set, so two calls can be
     * subtracted.
     */
    private fun openDialogIds(): Set<String> =
        ElementSnapshot.collectEntries().filter { it.dialog }.map { it.id }.toSet()

    suspend fun awaitConfirmation(scope: String, label: String, expectDialog: Boolean): String? {
        // Diffed against the labels present before the click, so only a newly opened one counts.
        val before = if (expectDialog) UiDispatcher.runOnMain { openDialogIds() } else emptySet()
        // The dialog expectation doubles as the allowDestructive flag of the safety check.
        UiDispatcher.runOnMain { clickableError(scope, label, expectDialog) }?.let { return it }
        // Without a dialog expectation, a successful click is the whole result.
        if (!expectDialog) return null
        // Polls 8 times at 250 ms, about 2 seconds in all, and stops early once any dialog id not
        // in before appears.
        repeat(8) {
            delay(250)
            if (UiDispatcher.runOnMain { openDialogIds() - before }.isNotEmpty()) return null
        }
        val msg = "\"$label\" in $scope opened no confirmation"
        AppLogger.w(TAG, msg)
        return msg
    }

    suspend fun rightClick(scope: String, label: String): String? =
        UiDispatcher.runOnMain { rightClickError(scope, label) }

    suspend fun hover(scope: String, label: String): String? =
        UiDispatcher.runOnMain { hoverError(scope, label) }

    suspend fun scroll(scope: String, notches: Int): String? =
        UiDispatcher.runOnMain { scrollError(scope, notches) }

    /**
     * Clicks [label] in a text field inside [scope], holding the modifiers named by [keys].
     * Unparsable keys return the parse error.
     */
    suspend fun clickTextField(scope: String, label: String, keys: String): String? {
        // Appending "+A" gives the string a key, so a modifiers-only value such as "Ctrl" parses
        // as "Ctrl+A" and only its modifiers are kept; blank keys mean no modifiers (0).
        val mods = if (keys.isBlank()) 0 else runCatching { KeyCombo.parse("$keys+A").modifiers }
            .getOrElse { return it.message }
        return UiDispatcher.runOnMain { textFieldError(scope, label, mods) }
    }

    /**
     * Returns the largest editable, enabled element whose bounds lie within the bounds of the
     * element [id], or null when there is none.
     */
    private fun findEditable(id: String): UiElement? {
        val nodes = ElementSnapshot.collectEntries()
        // An unknown id gives null rather than an empty search.
        val area = nodes.firstOrNull { it.id == id }?.bounds ?: return null
        // The element itself qualifies if editable, and the largest area wins, e.g. a 100x20 field
        // beats a 50x10 one inside it.
        return nodes.filter { it.editable && it.enabled && containsBounds(it.bounds, area) }
            .maxByOrNull { it.bounds.width * it.bounds.height }
    }

    private fun findEditableId(id: String): String? = findEditable(id)?.id

    /**
     * Edges are inclusive, so identical bounds count as contained.
     */
    private fun containsBounds(inner: Bounds, outer: Bounds) =
        inner.x >= outer.x && inner.y >= outer.y &&
            inner.x + inner.width <= outer.x + outer.width &&
            inner.y + inner.height <= outer.y + outer.height

    /**
     * With no window there is nothing to focus, so it counts as ready; otherwise focusWindow's
     * result decides.
     */
    private fun isWindowReady(): Boolean =
        UiDispatcher.firstComposeWindow()?.let { UiDispatcher.focusWindow(it) } ?: true

    /**
     * Resolves target directly as an id; label only appears in the failure message, and a null
     * from tapNode means failure.
     */
    private fun clickError(target: String, label: String): String? {
        validateTarget(target).onFailure { return it.message }.onSuccess { node ->
            return if (UiActions.tapNode(node) == null) "$label can't be clicked" else null
        }
        // Reached only to satisfy the compiler, since a Result is always either a failure or a
        // success and both branches return.
        return null
    }

    private fun rightClickError(scope: String, label: String): String? {
        resolveTarget(scope, label, false).onFailure { return it.message }.onSuccess { node ->
            return if (UiActions.rightClickNode(node)) null else "${node.element.id} can't be right-clicked"
        }
        return null
    }

    private fun hoverError(scope: String, label: String): String? {
        resolveTarget(scope, label, false).onFailure { return it.message }.onSuccess { node ->
            return if (UiActions.hoverNode(node)) null else "${node.element.id} is off-screen"
        }
        return null
    }

    /** Scrolls the element [scope] by [notches] wheel notches. */
    private fun scrollError(scope: String, notches: Int): String? {
        // A blank label makes resolveTarget use scope itself as the id.
        resolveTarget(scope, "", false).onFailure { return it.message }.onSuccess { node ->
            return if (UiActions.scrollNode(node, notches, false)) null else "$scope is off-screen"
        }
        return null
    }

    /**
     * Clicks [label] in the first editable element inside [scope] whose text contains it.
     */
    private fun textFieldError(scope: String, label: String, modifiers: Int): String? {
        val area = ElementSnapshot.collectEntries().firstOrNull { it.id == scope }?.bounds
            ?: return "no $scope"
        // Takes the first match in snapshot order rather than the largest, and does not require
        // the field to be enabled.
        val node = ElementSnapshot.collectEntries().firstOrNull {
            it.editable && containsBounds(it.bounds, area) &&
                it.text?.contains(label) == true
        } ?: return "no text field with \"$label\" in $scope"
        // Validating the found id applies the session and safety checks before clicking its text.
        validateTarget(node.id).onFailure { return it.message }.onSuccess { target ->
            return if (SemanticsActor.clickText(target, label, modifiers)) null
            else "\"$label\" in $scope can't be clicked"
        }
        return null
    }

    private fun clickableError(scope: String, label: String, allowDestructive: Boolean): String? {
        // Passing clickable as true limits the label search to clickable elements.
        resolveTarget(scope, label, true, allowDestructive).onFailure { return it.message }.onSuccess { node ->
            return if (UiActions.tapNode(node) == null) "${node.element.id} can't be clicked" else null
        }
        return null
    }

    private fun performStep(scope: String, label: String, key: KeyCombo): String? {
        val window = UiDispatcher.firstComposeWindow() ?: return "No window."
        // Focus the resolved target first unless it is the label itself or already the first element.
        if (scope != label && UiActions.focusedElement(0)?.id != scope)
            validateTarget(scope).onSuccess { SemanticsActor.requestFocus(it) }
        // Any message from the key-press check stops the step before a keystroke is sent.
        ClickValidator.checkKeyPress(key, UiActions.focusedElement(0), false, ElementFinder.findTopItem(0, ElementSnapshot.collectEntries()))
            ?.let { return it }
        ClickValidator.describeFocus(0, ElementSnapshot.collectEntries())?.let { return it }
        // The keystroke goes to the window, so it reaches whichever element holds focus.
        UiActions.sendKeyStroke(window, key)
        return null
    }

    suspend fun runSteps(target: String, keys: String): String? {
        // Splits on spaces, e.g. "Ctrl+A Delete" gives two combos; all are parsed before any
        // action, so one bad combo stops the run with nothing done.
        val steps = runCatching { keys.split(' ').filter { it.isNotBlank() }.map { KeyCombo.parse(it) } }
            .getOrElse { return it.message }
        if (!SessionGuard.isActive()) return "The user stopped the session."

        // An unready window only adds a 600 ms wait; the run continues either way.
        if (!UiDispatcher.runOnMain(::isWindowReady)) delay(600)
        // Falls back to target itself when no editable element lies inside it.
        val resolved = UiDispatcher.runOnMain { findEditableId(target) } ?: target
        // The opening click focuses the resolved element before any keys are sent.
        UiDispatcher.runOnMain { clickError(resolved, target) }?.let { return it }
        for (step in steps) {
            // The 250 ms pause also comes before the first step.
            delay(250)
            UiDispatcher.runOnMain { performStep(resolved, target, step) }?.let { return it }
        }
        return null
    }

    fun validateTarget(target: String, allowDestructive: Boolean = false): Result<ElementTarget> {
        if (!SessionGuard.isActive())
            return Result.failure(IllegalStateException("The user stopped the session."))
        // Resolution failures are passed through unchanged.
        val node = UiActions.resolveById(target).getOrElse { return Result.failure(it) }
        ClickValidator.checkActionSafety(node.element, allowDestructive)?.let { return Result.failure(IllegalStateException(it)) }
        return Result.success(node)
    }

    private fun resolveTarget(scope: String, label: String, clickable: Boolean, allowDestructive: Boolean = false): Result<ElementTarget> {
        // Blank label means scope is the id; otherwise the label is searched in the snapshot, and
        // a blank scope is reported as "the window".
        val resolved = if (label.isBlank()) scope else {
            ElementQuery.findTarget(ElementSnapshot.collectEntries(), scope, label, clickable)?.id
                ?: return Result.failure(IllegalStateException("no \"$label\" in ${scope.ifBlank { "the window" }}"))
        }
        return validateTarget(resolved, allowDestructive)
    }

    /**
     * Tag under which AppLogger records the confirmation warning.
     */
    private const val TAG = "TourActions"
}
