package app.tour

import ge.devtool.app.plugin.api.mcp.McpCallContext
import ge.devtool.app.storage.AuditLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext

/**
 * The consent + sustained-session authority for the agent UI bus.
 *
 * Whether a session is open is answered with a clock keyed to the calling
 * session's id ([McpCallContext]).
 *
 * Power model:
 *
 *  * **Once granted, it is sticky.** A fixed-length window of [SESSION_MIN]
 *    minutes following a successful consent. The clock does NOT slide.
 *  * Every UI action logs one `AGENT_UI` provenance line via [recordAction].
 *  * Outside it ([requestAccess]), every UI action raises the in-app dialog and
 *    parks until the user answers or [DECISION_TIMEOUT_MS] elapses (which counts
 *    as no).
 *  * [stopSession] drops the window immediately.
 *
 * The consent is tied to the calling session, not to any field the caller sets.
 *
 * Only one consent request is pending at a time: further requests wait their turn.
 */
object SessionGuard {

    /** Length of one consented session, in minutes. */
    const val SESSION_MIN = 30

    /** How long a consent dialog waits for an answer before it counts as a decline. */
    const val DECISION_TIMEOUT_MS = 180_000L

    /** Where audit entries (action, detail) go; defaults to [logAudit]. */
    @JvmField
    internal var logger: (action: String, detail: String?) -> Unit = ::logAudit

    /** The window currently open. */
    data class Active(
        /** `System.currentTimeMillis()` past which the grant lapses. */
        val untilMs: Long,
        /** The agent's reason for asking (first consent), later the reason of its last completed action. */
        val lastAction: String,
        /** The MCP session id this was granted to, or null when the granting call had none. */
        val owner: String?,
    )

    /** A consent dialog awaiting an answer, shown in the app. */
    data class Ask(val reason: String, val minutes: Int)

    private val _activeSession = MutableStateFlow<Active?>(null)
    val activeSession: StateFlow<Active?> = _activeSession.asStateFlow()

    private val _pendingAsk = MutableStateFlow<Ask?>(null)
    val pendingAsk: StateFlow<Ask?> = _pendingAsk.asStateFlow()

    /** Resolves the one in-flight consent request. */
    @Volatile
    private var pendingDecision: CompletableDeferred<Boolean>? = null

    /**
     * Serializes the whole of [requestAccess], so concurrent calls get one dialog
     * apiece instead of racing each other's window check.
     */
    private val requestMutex = Mutex()

    /** How long [requestAccess] waits for the user's answer before giving up. */
    @JvmField
    internal var decisionTimeoutMs: Long = DECISION_TIMEOUT_MS

    /**
     * Ensure this call has session consent, asking the user if it doesn't.
     *
     * @param agentReason the model's stated reason; shown in the dialog and folded
     *   into the window's audit line.
     * @param now wall clock used for the window.
     * @return a user-facing reason the action must not run, or null if it may run
     *   (because a live or freshly granted window exists).
     */
    suspend fun requestAccess(
        agentReason: String,
        now: () -> Long = System::currentTimeMillis,
    ): String? = requestMutex.withLock {
        // The session id comes from the coroutine context, not from any argument, so a caller
        // cannot claim another session's window. A call without McpCallContext has a null session
        // and never skips the dialog.
        val callerSession = coroutineContext[McpCallContext.Key]?.sessionId
        // Called by the same client that opened the window: no dialog.
        val callerOwnsWindow = callerSession?.let { sessionId ->
            findActive(now())?.owner == sessionId
        } ?: false
        // findActive clears a lapsed window, so an expired grant falls through to a fresh dialog.
        if (callerOwnsWindow) return@withLock null

        val reason = ClickValidator.sanitizeText(agentReason)
        val deferred = CompletableDeferred<Boolean>()
        // This is set before the Ask is published, so an answer from the dialog always finds a
        // deferred to complete.
        pendingDecision = deferred
        _pendingAsk.value = Ask(reason = reason, minutes = SESSION_MIN)
        // The finally block clears the dialog and deferred on timeout or cancellation too, so a
        // leftover dialog cannot answer a later request.
        val granted = try {
            withTimeoutOrNull(decisionTimeoutMs) { deferred.await() }
        } finally {
            _pendingAsk.value = null
            pendingDecision = null
        }
        // granted is null only when the wait timed out, which is logged as TIMEOUT.
        val decision = granted ?: "TIMEOUT"
        logger("session", "decision=$decision reason=$reason")
        when (granted) {
            true -> {
                // The window is fixed from the moment of the grant. With SESSION_MIN at 30 it ends
                // 1,800,000 ms after now(), and later actions never move it.
                _activeSession.value = Active(
                    untilMs = now() + SESSION_MIN * 60_000L,
                    lastAction = reason,
                    owner = callerSession,
                )
                null
            }
            false -> "The user declined to let you use Dev Scenario's UI. Don't retry: " +
                "say what you wanted to do and why."
            null -> "Nobody answered the request to use Dev Scenario's UI within " +
                "${decisionTimeoutMs / 1000} s. Ask the user to allow it in the app."
        }
    }

    /** True if a session window is open at [now]; clears an expired one. */
    fun isActive(now: Long = System.currentTimeMillis()): Boolean = findActive(now) != null

    /** Whether the calling MCP session owns the active window. */
    suspend fun isOwnerSessionActive(now: Long = System.currentTimeMillis()): Boolean {
        val callerSession = coroutineContext[McpCallContext.Key]?.sessionId ?: return false
        return findActive(now)?.owner == callerSession
    }

    /**
     * Record the outcome of one UI action: on `DONE`, update the window's "last action"
     * summary; always write the single `AGENT_UI` provenance line for it.
     */
    fun recordAction(action: String, target: String?, agentReason: String, outcome: String = "DONE") {
        val reason = ClickValidator.sanitizeText(agentReason)
        if (outcome == "DONE") {
            // This does nothing when no window is open. Only lastAction changes, and untilMs is
            // never extended.
            _activeSession.update { it?.copy(lastAction = reason) }
        }
        // This line is written for every outcome, even when no window is open.
        logger(action, "target=${target ?: "-"} outcome=${ClickValidator.sanitizeText(outcome)} reason=$reason")
    }

    /** Answers the pending consent request, if any. */
    fun completeDecision(allow: Boolean) {
        // This does nothing when no request is pending. Completing an already-completed deferred
        // has no effect, so the first answer wins.
        pendingDecision?.complete(allow)
    }

    /** Drop the window and deny anything pending. */
    fun stopSession() {
        // The stop is logged only when a window was open, so repeated stops add one line at most.
        if (_activeSession.value != null) logger("session_stopped", null)
        _activeSession.value = null
        // A request parked in requestAccess resolves as declined and logs decision=false.
        pendingDecision?.complete(false)
    }

    /** The open window, clearing it if there is none or the clock has run past it. */
    private fun findActive(now: Long): Active? {
        val session = _activeSession.value
        // The comparison is strict, so at exactly untilMs the window is already closed and gets
        // cleared.
        return if (session != null && session.untilMs > now) {
            session
        } else {
            _activeSession.value = null
            null
        }
    }

    /** The one place this file touches the audit persistence. */
    private fun logAudit(action: String, detail: String?) {
        AuditLog.log("AGENT_UI", action, details = detail)
    }
}
