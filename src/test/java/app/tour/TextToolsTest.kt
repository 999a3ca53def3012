package app.tour

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.dp
import app.tour.TestApp.call
import app.tour.TestApp.onEdt
import app.tour.TestApp.waitUntil
import ge.devtool.app.ui.chrome.uiId
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** ui_type, ui_key and ui_click_text on a text field, the only window on screen. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TextToolsTest {

    private var text by mutableStateOf("")
    private lateinit var window: ComposeWindow

    @BeforeAll
    fun start() {
        window = TestApp.open {
            Column(Modifier.uiId("form").padding(20.dp)) {
                BasicTextField(text, { text = it }, Modifier.uiId("form.name").width(300.dp))
            }
        }
        TestApp.waitFor("form.name")
    }

    @AfterAll
    fun stop() = onEdt { window.dispose() }

    @Test
    fun `typing sets or appends the text of a field`() {
        assertTrue(call("ui_type id=form.name text=Ada").startsWith("Done."))
        waitUntil("Ada") { text == "Ada" }
        call("ui_type id=form.name text=\" Lovelace\" append=true")
        waitUntil("Ada Lovelace") { text == "Ada Lovelace" }
        assertEquals("No element nowhere. Call ui_tree to see the ids.", call("ui_type id=nowhere text=x"))
    }

    @Test
    fun `keys go into the focused field, where deleting is allowed`() {
        call("ui_type id=form.name text=abc")
        val answer = call("ui_key target=form.name keys=\"End Backspace X\"")
        assertTrue(answer.startsWith("Done."), answer)
        waitUntil("abx, not $text") { text == "abx" }
        assertEquals("Unknown modifier 'Hyper': use Cmd, Ctrl, Alt, Shift.", call("ui_key target=form.name keys=Hyper+K"))
    }

    @Test
    fun `a click on a piece of text holds the given modifiers`() {
        call("ui_type id=form.name text=\"hello world\"")
        waitUntil("hello world") { text == "hello world" }
        assertTrue(call("ui_click_text scope=form text=world keys=Shift").startsWith("Done."))
        assertEquals("no text field with \"moon\" in form", call("ui_click_text scope=form text=moon"))
        assertEquals("Unknown modifier 'Hyper': use Cmd, Ctrl, Alt, Shift.", call("ui_click_text scope=form text=world keys=Hyper"))
    }
}
