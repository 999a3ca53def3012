package app.tour

import kotlinx.coroutines.delay

/**
 * Switches between the Welcome screen and an open project, then polls until the change is observed.
 *
 * @param projectProvider gives the project handler, or `null` where projects can't be opened or closed.
 * @param pollCondition tells whether a project is currently shown.
 * @param launcher runs a navigation action.
 * @param canContinue whether the session is still running.
 * @param totalTimeoutMs how long to wait for the screen to change.
 * @param pollIntervalMs how long to wait between checks.
 */
internal class PollConfig(
    private val projectProvider: () -> Navigator.DestinationHandler? = Navigator::handler,
    /** Presence check. Defaults to the navigator's provider check, run through [UiDispatcher]. */
    private val pollCondition: suspend () -> Boolean = { UiDispatcher.runOnMain { Navigator.provider != null } },
    /** Runs a navigation action. Defaults to [UiDispatcher]. */
    private val launcher: suspend (() -> Unit) -> Unit = { block -> UiDispatcher.runOnMain(block) },
    private val canContinue: () -> Boolean = { SessionGuard.isActive() },
    private val totalTimeoutMs: Long = 15_000L,
    private val pollIntervalMs: Long = 250L,
) {
    /**
     * Closes the open project when [viaWelcome] is set, or opens [projectName] when it is not and no
     * project is open. Returns `null` once that is done or when nothing needed doing, or the reason it
     * could not be done.
     */
    suspend fun reopenProject(viaWelcome: Boolean, projectName: String?, ignoreStop: Boolean = false): String? {
        // `ignoreStop` skips the session check.
        if (!ignoreStop && !canContinue()) return "The user stopped the session."

        val handler = projectProvider() ?: return "Projects can't be opened or closed here."

        val current = handler.currentId()
        if (viaWelcome && current != null) {
            // A name is required before closing, even though closing itself doesn't use it.
            if (projectName == null) return "No project to come back to after the Welcome screen."

            launcher { handler.clear() }
            // The Welcome screen counts as shown once the poll condition turns false.
            return if (pollUntil { !pollCondition() }) null else "The Welcome screen didn't show."
        }

        if (!viaWelcome && current == null) {
            if (projectName == null) return "No project is open."

            launcher { handler.select(projectName) }
            return if (pollUntil { pollCondition() }) null else "The project didn't reopen."
        }

        // The requested screen is already shown, so nothing is launched.
        return null
    }

    private suspend fun pollUntil(condition: suspend () -> Boolean): Boolean {
        // With the defaults this gives 15_000 / 250 = 60 checks. Integer division drops any
        // remainder, so an interval longer than the timeout gives zero checks and a `false`
        // result. A zero interval throws ArithmeticException.
        val attempts = (totalTimeoutMs / pollIntervalMs).toInt()
        repeat(attempts) {
            // Sleeps before each check, so the condition is never tested right after the action is
            // launched.
            delay(pollIntervalMs)
            if (condition()) {
                // Waits one more interval after the condition first holds before reporting success.
                delay(pollIntervalMs)
                return true
            }
        }
        return false
    }

    companion object {
        /** Identifier of the currently open project, if any. */
        fun currentProjectName(): String? = Navigator.handler?.currentId()
    }
}
