/*
 * Drives the real UI for window tests. It opens Compose windows and reads the element snapshot on
 * the Swing thread, runs console tool calls while answering consent prompts, and polls until
 * elements appear or go. A release run is scoped by the app.flavor system property.
 */
package app.tour

import androidx.compose.runtime.Composable
import androidx.compose.ui.awt.ComposeWindow
import javax.swing.SwingUtilities
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.fail

/** Opens windows on the Swing thread and runs tool calls the way the console does, answering consent. */
object TestApp {

    /**
     * Blocks until block has run on the Swing thread, and rethrows any exception from it on the
     * calling thread.
     */
    fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    fun open(content: @Composable () -> Unit): ComposeWindow = onEdt {
        ComposeWindow().apply {
            title = "Dev Scenario"
            setContent { content() }
            setSize(1100, 720)
            isVisible = true
        }
    }

    /** Runs [line] through the tool console; a consent request is answered with [allow]. */
    fun call(line: String, allow: Boolean = true): String = runBlocking {
        // The call runs concurrently so this loop can answer a consent request that would
        // otherwise hold it up.
        val answer = async { ToolConsole.call(line) }
        while (!answer.isCompleted) {
            // Any pending ask gets the same allow answer, checked every 20 ms until the call
            // finishes.
            if (SessionGuard.pendingAsk.value != null) SessionGuard.completeDecision(allow)
            delay(20)
        }
        answer.await()
    }

    fun ids(): List<String> = onEdt { ElementSnapshot.collectEntries().map { it.id } }

    fun waitUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
        // At 50 ms per try this is 20 tries a second, so the default 10 seconds allows 200 tries,
        // plus the time spent in condition.
        repeat(seconds * 20) {
            if (onEdt(condition)) return
            Thread.sleep(50)
        }
        // The failure lists the ids on screen, to show what was there instead.
        fail<Unit>("Timed out waiting for $what; on screen: ${ids()}")
    }

    fun waitFor(id: String) = waitUntil(id) { ElementSnapshot.collectEntries().any { it.id == id } }

    fun waitGone(id: String) = waitUntil("$id to go") { ElementSnapshot.collectEntries().none { it.id == id } }

    /** Runs [block] as the release build. */
    fun <T> releaseBuild(block: () -> T): T {
        System.setProperty("app.flavor", "release")
        try {
            return block()
        } finally {
            // This sets "dev" back rather than the earlier value, and does so even when block
            // throws.
            System.setProperty("app.flavor", "dev")
        }
    }
}
