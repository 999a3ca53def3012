package app.tour

import app.tour.FeatureCatalog.Feature
import app.tour.FeatureCatalog.Step
import ge.devtool.app.storage.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Runs a tour feature's steps and looks up the nodes they target. */
internal object ElementQuery {

    /** Set once a preset step has been applied. */
    @Volatile var presetApplied = false

    // Plugins whose panels are closed through their own Close control.
    private val pluginNames = listOf("plugin.mcp.assistant")

    // Argument kinds that step text can refer to as {kind}.
    private val projectKinds = listOf("unit", "scenario", "chain", "project")

    /**
     * Runs a feature: its leading preset steps, its requirement checks, then the rest of its steps.
     * Returns the first error message, or null when every step ran.
     */
    suspend fun runFeature(feature: Feature, vars: Map<String, String>, project: String?): String? {
        val onWelcome = "welcome" in feature.needs
        // Leading preset steps run before the project is reopened and get no arguments, so their
        // text is never filled.
        val prefix = feature.steps.takeWhile { it is Step.Preset }
        for (step in prefix) runStep(step, emptyList())?.let { return it }
        PollConfig().reopenProject(onWelcome, project)?.let { return it }
        // Caller variables become "key:value" entries. Only a null source list fails here; an
        // empty list from a welcome feature passes on to the requirement checks.
        val args = vars.map { "${it.key}:${it.value}" } + (projectSources(onWelcome, project) ?: return "No project is open.")
        firstUnmetRequirement(feature.needs, args)?.let { return it }
        // Non-welcome features send the "close" navigation command first.
        if (!onWelcome) navigateSuspend("close")?.let { return it }
        // Clear leftover popups before the remaining steps.
        dismissPopups()
        // The prefix already ran, so it is skipped here.
        for (step in feature.steps.drop(prefix.size)) {
            runStep(step, args)?.let { return it }
            // The pause also follows the last step.
            delay(400L)
        }
        return null
    }


    /**
     * Project arguments: the resolved project for a welcome feature, otherwise the open project's tags.
     * Null when no project is open.
     */
    private suspend fun projectSources(onWelcome: Boolean, project: String?): List<String>? = if (onWelcome) {
        // Empty, not null, when the project is null or does not resolve.
        listOfNotNull(project?.let { Navigator.handler?.resolve(it)?.let { k -> "project:$k" } })
    } else {
        UiDispatcher.runOnMain { projectTags() }
    }

    /** Runs one step. Returns an error message, or null on success. */
    private suspend fun runStep(step: Step, vars: List<String>): String? {
        // Checked before every step, so stopping the session ends the run at the next step.
        if (!SessionGuard.isActive()) return "The user stopped the session."
        return when (step) {
            is Step.Click -> ActionRunner.awaitConfirmation(
                step.landmark, fillPlaceholders(step.label, vars), step.opensConfirm)
            is Step.RightClick -> ActionRunner.rightClick(step.landmark, fillPlaceholders(step.label, vars))
            is Step.Hover -> ActionRunner.hover(step.landmark, fillPlaceholders(step.label, vars))
            is Step.ClickText -> ActionRunner.clickTextField(step.landmark, step.text, step.keys)
            is Step.Key -> ActionRunner.runSteps(step.landmark, step.keys)
            is Step.Preset -> applyPreset(step.id)
            is Step.Scroll -> ActionRunner.scroll(step.landmark, step.notches)
            is Step.Simulate -> UiDispatcher.runOnMain { SimulatedScreens.simulate(step.state) }
            is Step.Go -> navigateSuspend(fillPlaceholders(step.to, vars))
            is Step.Wait -> {
                delay(step.ms)
                null
            }
        }
    }


    /** Marks a preset applied, then applies preset [id] on the IO dispatcher. */
    private suspend fun applyPreset(id: String): String? {
        // Nothing here resets presetApplied, even when applying fails.
        presetApplied = true
        return withContext(Dispatchers.IO) { PluginCatalog.resolve(id) }
    }

    /** Runs a navigation command on the UI thread. */
    private suspend fun navigateSuspend(command: String): String? = UiDispatcher.runOnMain { navigateTo(command) }

    /** Dispatch an ui_navigate command to the provider and return an error message, if any. */
    private fun navigateTo(command: String): String? {
        val provider = Navigator.provider ?: return "No project is open."
        // A null description means success. Any other text is prefixed with the command.
        return provider.navigate(command)?.let { "ui_navigate $command: $it" }
    }

    /** Tags of the open project, or null when no project is open. */
    private fun projectTags(): List<String>? = Navigator.provider?.getDestinations()?.map { it.id }

    /** Why this check cannot run right now, naming what is missing, or null if it can. */
    fun firstUnmetRequirement(needs: Set<String>, vars: List<String>): String? {
        for (need in needs) {
            val problem = when {
                // Needs are checked in the set's iteration order and the first problem wins.
                // Unknown needs, such as "welcome", never fail.
                need in projectKinds -> if (findArgument(need, vars) == null) "no $need in this project" else null
                need == "dev" -> if (!SimulatedScreens.isDevBuild) "simulated screens need the dev build" else null
                // Looks for a bare "changes" entry, not a "kind:value" argument.
                need == "git" -> if ("changes" !in vars) "the project is not in a git repository" else null
                need == "nogit" -> if ("changes" in vars) "the project is already in a git repository" else null
                // Expects the whole "plugin:name" string as an argument.
                need.startsWith("plugin:") ->
                    if (need !in vars) "plugin ${need.removePrefix("plugin:")} is not installed" else null
                else -> null
            }
            if (problem != null) return problem
        }
        return null
    }

    /** Replaces each {kind} placeholder with that kind's argument, where one is given. */
    fun fillPlaceholders(text: String, vars: List<String>): String =
        projectKinds.fold(text) { acc, kind -> findArgument(kind, vars)?.let { acc.replace("{$kind}", it) } ?: acc }

    /**
     * Finds the node for the first of the '|'-separated labels that matches: exactly, then by prefix,
     * then, inside a scope, by substring. Without a scope only nodes of window 0 are considered.
     */
    fun findTarget(nodes: List<UiElement>, scope: String, labels: String, clickableOnly: Boolean): UiElement? {
        val atRoot = scope.isBlank()
        // The scope node itself is excluded because it lacks the trailing "/".
        val candidates = nodes.filter { n ->
            (n.clickable || !clickableOnly) && n.enabled && (if (atRoot) n.window == 0 else n.id.startsWith("$scope/"))
        }
        // Each label goes through every match tier before the next label is tried. An empty
        // segment, as in "a||b", prefix-matches the first candidate.
        for (label in labels.split('|')) {
            val match = candidates.firstOrNull { n -> nodeLabels(n).any { it.equals(label, ignoreCase = true) } }
                ?: candidates.firstOrNull { n -> nodeLabels(n).any { it.startsWith(label, ignoreCase = true) } }
                ?: candidates.takeIf { !atRoot }
                    ?.firstOrNull { n -> nodeLabels(n).any { it.contains(label, ignoreCase = true) } }
            if (match != null) return match
        }
        return null
    }

    /** A node's text and description with leading non-alphanumeric characters trimmed, unless nothing would remain. */
    private fun nodeLabels(node: UiElement): List<String> =
        listOfNotNull(node.text, node.description).map { s -> s.trimStart { !it.isLetterOrDigit() }.ifEmpty { s } }

    /** The argument given as "kind:value", without its prefix. */
    private fun findArgument(kind: String, vars: List<String>): String? =
        vars.firstOrNull { it.startsWith("$kind:") }?.removePrefix("$kind:")

    /** Clears panels and popups from the screen, going home if they cannot be closed. */
    suspend fun dismissPopups() {
        if (!SessionGuard.isActive()) return
        UiDispatcher.runOnMain { closeAllPanels() }
        // Up to three Escape rounds 400 ms apart, stopping as soon as nothing is open.
        repeat(3) {
            delay(400L)
            // Also false with no window or an inactive session, which ends the loop early.
            if (!UiDispatcher.runOnMain { closeOpenPopup() }) return
        }
        // Escape did not clear everything: try the dialogs' own close controls.
        if (UiDispatcher.runOnMain { closePanels() }) {
            delay(400L)
            if (!UiDispatcher.runOnMain { hasOpenPopups() }) return
        }
        AppLogger.w("TourSteps", "Popups survived Escape: leaving the screen")
        // The result of going home is ignored.
        UiDispatcher.runOnMain { goHome() }
        delay(400L)
    }

    /** Closes the navigator's panels and taps the close control of each open plugin panel. */
    private fun closeAllPanels() {
        Navigator.notifyListeners()
        for (node in pluginCloseNodes(ElementSnapshot.collectEntries())) {
            // A target that fails validation is logged and skipped.
            ActionRunner.validateTarget(node.id)
                .onSuccess { UiActions.tapNode(it) }
                .onFailure { AppLogger.w("TourSteps", "Panel not closed: ${it.message}") }
        }
    }

    /** Sends Escape to the window if a popup or dialog is open. True if one was. */
    private fun closeOpenPopup(): Boolean {
        val win = UiDispatcher.firstComposeWindow() ?: return false
        if (!SessionGuard.isActive()) return false
        val popups = hasOpenPopups()
        if (popups) UiActions.sendKeyStroke(win, KeyCombo.parse("Escape"))
        return popups
    }

    /** Taps the close control of every dismissable dialog. True if any was tapped. */
    private fun closePanels(): Boolean {
        val closers = closeActions(ElementSnapshot.collectEntries())
            .mapNotNull { ActionRunner.validateTarget(it.id).getOrNull() }
        closers.forEach { UiActions.tapNode(it) }
        return closers.isNotEmpty()
    }

    /** The enabled, clickable Close control of each known plugin that has nodes on screen. */
    fun pluginCloseNodes(nodes: List<UiElement>): List<UiElement> {
        // A plugin counts only when a node has exactly its id. At most one Close control is taken
        // per plugin.
        val ids = pluginNames.filter { id -> nodes.any { it.id == id } }
        return ids.mapNotNull { id ->
            nodes.firstOrNull { n -> n.clickable && n.enabled && n.id.startsWith("$id/") &&
                (n.description == "Close" || n.text == "Close") }
        }
    }

    /**
     * One Close or Cancel control per dialog window and layer, preferring Close. Only enabled,
     * clickable nodes sharing a window and layer with a dialog node count.
     */
    fun closeActions(nodes: List<UiElement>): List<UiElement> {
        val dialogs = nodes.filter { it.dialog }.map { it.window to it.layer }.toSet()
        val dismissable = nodes.filter { n ->
            n.clickable && n.enabled && (n.window to n.layer) in dialogs &&
                listOfNotNull(n.description, n.text).any { it in dismissLabels }
        }
        // The stable sort puts Close first, and distinctBy keeps one control per window and layer.
        return dismissable.sortedWith(CloseFirstComparator()).distinctBy { it.window to it.layer }
    }

    /**
     * Exact, case-sensitive matches.
     */
    private val dismissLabels = setOf("Close", "Cancel")

    /** True if any popup or dialog is showing. */
    private fun hasOpenPopups(): Boolean = ElementSnapshot.collectEntries().any { it.popup || it.dialog }

    /** Navigates home. Null when no project is open or navigation reported nothing. */
    private fun goHome(): String? = Navigator.provider?.navigate("home")

}
