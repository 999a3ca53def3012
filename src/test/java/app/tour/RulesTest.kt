/*
 * Checks, without opening a window, the rules the tool jobs rely on. These are the run status from
 * a scripted suite, refusals of key presses and protected screens, key parsing, element ids,
 * session consent timing and console argument errors. Each test builds its inputs directly, mostly
 * through the element helper, and asserts on returned values or messages. Only the session test
 * touches shared state: it clears the guard first, then answers the pending ask while its own
 * request waits.
 */
package app.tour

import ge.devtool.app.plugin.api.mcp.McpCallContext
import java.awt.event.KeyEvent
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules the jobs rest on, without a window. */
class RulesTest {

    /**
     * Every element gets the same fixed bounds and the "Button" value, so tests differ only in id,
     * tag, text, depth and the three state flags.
     */
    private fun element(
        id: String, tag: String? = null, text: String? = null, depth: Int = 0,
        editable: Boolean = false, focused: Boolean = false, enabled: Boolean = true,
    ) = UiElement(
        id, tag, "Button", text, null, Bounds(0, 0, 10, 10), 0, 0, depth, enabled, true, editable, focused,
        null, null, false, false, null,
    )

    @Test
    fun `the suite run is under way on every device at 70 s and over at 300 s with one failure`() {
        // The second argument is in milliseconds and matches the seconds given to buildState, so
        // 70 s becomes 70_000.
        val running = RunStatusCalculator.calculate(DevScenarioRepository.buildState(70), 70_000)!!
        assertFalse(running.isOver)
        assertEquals(4, running.devices.size)
        assertTrue(running.devices.all { it.running != null && it.failures.isEmpty() })
        val done = RunStatusCalculator.calculate(DevScenarioRepository.buildState(300), 300_000)!!
        assertTrue(done.isOver)
        // After 300 s all 24 tests are finished, with 23 passed and 1 failed, and that one failure
        // belongs to the last device.
        assertEquals(listOf(24, 24, 23, 1), listOf(done.total, done.finished, done.passed, done.failed))
        assertEquals(listOf("Standing order"), done.devices.last().failures)
        assertEquals("Pixel 6a API 30", done.devices.last().label)
        // resolveStatus returns a pair whose second part is the overlay mode, and a screen without
        // a run status gives null.
        assertEquals(RunStatusOverlay.Mode.PILL, DevScenarioRepository.resolveStatus(SimulatedScreens.Screen.SUITE_RUN_PILL)!!.second)
        assertNull(DevScenarioRepository.resolveStatus(SimulatedScreens.Screen.TRIAL_EXPIRED))
    }

    @Test
    fun `delete and undo keys pass only inside a text field or with allowDestructive`() {
        // A focused editable field and a focused plain button, so only editability differs between
        // the two checks.
        val field = element("f", editable = true, focused = true)
        val button = element("b", focused = true)
        val delete = KeyCombo.parse("Delete")
        val undo = KeyCombo.parse("Cmd+Z")
        // A null result means the key is let through: Delete passes in a text field but not on a
        // button, and Cmd+Z with no focus is refused unless the third argument is true.
        assertNull(ClickValidator.checkKeyPress(delete, field, false, null))
        assertNotNull(ClickValidator.checkKeyPress(delete, button, false, null))
        assertNotNull(ClickValidator.checkKeyPress(undo, null, false, null))
        assertNull(ClickValidator.checkKeyPress(undo, button, true, null))
        // The fourth argument is the target element, and a disabled one is refused by its id even
        // for a harmless key like Enter.
        assertEquals(
            "x is disabled.",
            ClickValidator.checkKeyPress(KeyCombo.parse("Enter"), null, false, element("x", enabled = false)),
        )
    }

    @Test
    fun `key strokes parse to codes, modifiers and the typed character`() {
        // Shift with a letter gives the uppercase typed character, while Cmd maps to
        // META_DOWN_MASK and gives no typed character.
        assertEquals(KeyCombo(KeyEvent.VK_A, KeyEvent.SHIFT_DOWN_MASK, 'A'), KeyCombo.parse("Shift+a"))
        assertEquals(KeyCombo(KeyEvent.VK_K, KeyEvent.META_DOWN_MASK, null), KeyCombo.parse("cmd+K"))
        assertEquals(KeyEvent.VK_F5, KeyCombo.parse("F5").keyCode)
        // A key name and its literal symbol parse to the same combo.
        assertEquals(KeyCombo.parse(","), KeyCombo.parse("Comma"))
        // Only the text before the colon is compared, so the rest of this message can change
        // without breaking the test.
        assertEquals(
            "Unknown key 'Hyper'",
            runCatching { KeyCombo.parse("Hyper") }.exceptionOrNull()!!.message!!.substringBefore(':'),
        )
        // A name in front of a plus is read as a modifier, so an unknown one gets its own message
        // listing the four allowed names.
        assertEquals(
            "Unknown modifier 'Hyper': use Cmd, Ctrl, Alt, Shift.",
            runCatching { KeyCombo.parse("Hyper+K") }.exceptionOrNull()!!.message,
        )
    }

    @Test
    fun `protected screens are refused, and the keyboard focus in one too`() {
        val all = listOf(
            element("settings.privacy", tag = "settings.privacy"),
            element("settings.privacy/field:Email", depth = 1, editable = true, focused = true),
        )
        // The focused field at depth 1 sits under the protected element, so it reports
        // settings.privacy as its screen.
        assertEquals("settings.privacy", ClickValidator.findProtectedScreen(all[1], all))
        assertTrue(ClickValidator.describeFocus(0, all)!!.startsWith("The keyboard focus is in settings.privacy."))
        // The git.trustee tag is not protected, so it gives null even with no other elements.
        assertNull(ClickValidator.findProtectedScreen(element("git.trustee", tag = "git.trustee"), emptyList()))
    }

    @Test
    fun `ids come from tags and labels and never repeat`() {
        val keyed = ElementKeyer.assignKeys(
            listOf(
                element("a", tag = "settings"),
                element("b", text = "Save", depth = 1),
                element("c", text = "Save", depth = 1),
                element("d", text = "Save"),
            ),
        ).map { it.id }
        // A tag becomes the id as it stands, a child is prefixed with its parent's id, a repeat
        // gets "#2", and an untagged top-level element falls under window0.
        assertEquals(listOf("settings", "settings/button:Save", "settings/button:Save#2", "window0/button:Save"), keyed)
    }

    @Test
    fun `a granted session lasts 30 minutes and belongs to the session that asked`() = runBlocking {
        // SessionGuard is a shared object, so any session left by another test is stopped first.
        SessionGuard.stopSession()
        // now is fixed at 0, so the grant starts at time zero for session "one".
        val grant = async(McpCallContext("one")) { SessionGuard.requestAccess("test", now = { 0L }) }
        // Waits for the question to be posted, since answering earlier would leave nothing to
        // complete.
        SessionGuard.pendingAsk.first { it != null }
        SessionGuard.completeDecision(true)
        // A null from requestAccess means access was granted.
        assertNull(grant.await())
        // Thirty minutes is 1_800_000 ms, so 1_799_999 is the last active millisecond and
        // 1_800_000 is already expired.
        withContext(McpCallContext("one")) { assertTrue(SessionGuard.isOwnerSessionActive(now = 1_799_999)) }
        // A different session is not the owner, even well inside the window.
        withContext(McpCallContext("two")) { assertFalse(SessionGuard.isOwnerSessionActive(now = 1_000)) }
        assertFalse(SessionGuard.isActive(now = 1_800_000))
    }

    @Test
    fun `the console reads arguments and answers what is wrong with them`() = runBlocking {
        // An unknown tool name is answered with the list of known tools.
        assertTrue(ToolConsole.call("ui_fly").startsWith("Unknown tool 'ui_fly'. Tools: ui_state, ui_tree"))
        assertEquals(
            "ui_navigate takes no 'target'. Arguments: to, reason.",
            ToolConsole.call("ui_navigate target=home"),
        )
        // Every argument must be key=value, and quotes let a value hold spaces.
        assertEquals("Can't read 'home': write key=value or key=\"a value\".", ToolConsole.call("ui_navigate home"))
        assertEquals("Missing to=.", ToolConsole.call("ui_navigate"))
        // Boolean arguments accept only true or false.
        assertEquals("append must be true or false.", ToolConsole.call("ui_type id=x text=y append=maybe"))
    }
}
