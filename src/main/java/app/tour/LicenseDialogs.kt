/*
 * Draws the simulated in-window dialogs: a blocking gate, an update prompt and the licence
 * screens. All of them are built on the private SimDialog, which puts a uiId tag on the dialog's
 * card so tools can find it by that tag. The two top-level `show` overloads differ by their
 * parameters. The gate takes an AlertMessage and a ButtonStyle, while the prompt takes a title and
 * a message and uses the MaterialTheme colours. StatusDialogs holds three fixed licence screens,
 * looked up by id, which can't be closed by Escape or an outside click. Every button only calls
 * the callbacks it was given, so whether a dialog goes away depends on what the caller does in
 * them.
 */
package app.tour

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ge.devtool.app.ui.chrome.uiId

/** A version range: [versionName] is the lowest version in it, [maxVersionName] the highest. */
data class VersionRange(val versionName: String, val maxVersionName: String, val notes: String?)

/** What a dialog does when its caller leaves these out. */
class DismissPolicy(val updateLink: String?, val dismissible: Boolean, val onAcknowledge: () -> Unit)

/** Button colours of the simulated dialogs: [primary] for the main action, [secondary] for Close/Later. */
data class ButtonStyle(val primary: Color, val onPrimary: Color, val secondary: Color, val onSecondary: Color)

/** What the blocking gate says. */
sealed interface AlertMessage {
    data class Text(val text: String) : AlertMessage
    /**
     * Only the range's versionName reaches the gate's text; maxVersionName and notes are not read
     * here.
     */
    data class Update(val range: VersionRange) : AlertMessage
}

/**
 * The blocking gate, tagged "app.gate". Update follows [updateLink] and then acknowledges; Close
 * is there only when [dismissible].
 */
@Composable
fun show(
    message: AlertMessage,
    buttonStyle: ButtonStyle,
    onAcknowledge: () -> Unit,
    updateLink: String? = ConfigDefaults.INSTANCE.fallbackPolicy.updateLink,
    dismissible: Boolean = ConfigDefaults.INSTANCE.fallbackPolicy.dismissible,
) {
    // For an Update with versionName "2.4", the gate reads "Dev Scenario 2.4 or later is
    // required."; a Text message is shown exactly as given.
    val text = when (message) {
        is AlertMessage.Text -> message.text
        is AlertMessage.Update -> "Dev Scenario ${message.range.versionName} or later is required."
    }
    SimDialog("app.gate", dismissible, onAcknowledge) {
        Text(text)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // With a null link there is no Update button; if the gate is also not dismissible, it
            // shows no button and nothing in it can acknowledge.
            if (updateLink != null) {
                StyledButton("Update", buttonStyle.primary, buttonStyle.onPrimary) {
                    // When no provider is set, navigation is skipped but onAcknowledge still runs,
                    // so the acknowledgement fires either way.
                    Navigator.provider?.navigate(updateLink)
                    onAcknowledge()
                }
            }
            if (dismissible) StyledButton("Close", buttonStyle.secondary, buttonStyle.onSecondary, onAcknowledge)
        }
    }
}

/** The update prompt, tagged "app.updatePrompt": Update follows [updateLink], Later acknowledges. */
@Composable
fun show(
    title: String,
    message: String,
    updateLink: String?,
    onAcknowledge: () -> Unit,
    dismissible: Boolean = ConfigDefaults.INSTANCE.fallbackPolicy.dismissible,
) {
    val colors = MaterialTheme.colorScheme
    SimDialog("app.updatePrompt", dismissible, onAcknowledge) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(message)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StyledButton("Update", colors.primary, colors.onPrimary) {
                // Unlike the gate, the prompt always shows Update; with a null link, pressing it
                // only acknowledges.
                updateLink?.let { Navigator.provider?.navigate(it) }
                onAcknowledge()
            }
            // Later acknowledges without navigating, whatever the dismissible flag says; that flag
            // only governs Escape and outside clicks.
            StyledButton("Later", colors.surface, colors.onSurface, onAcknowledge)
        }
    }
}

/** A simulated licence screen: its [title], [text] and the labels of its two buttons. */
data class StatusDialog(val id: String, val title: String, val text: String, val first: String, val second: String)

/** The simulated licence screens. They only display a state; nothing checks or stores a key. */
object StatusDialogs {
    /**
     * find returns the first entry whose id matches, so if two entries shared an id only the first
     * could ever be shown.
     */
    private val dialogs = listOf(
        StatusDialog("trialExpired", "Trial ended", "The free trial has ended.", "Enter licence key", "Close"),
        StatusDialog("expired", "Licence expired", "The licence has expired.", "Enter licence key", "Close"),
        StatusDialog("tampered", "Licence invalid", "The licence could not be verified.", "Enter licence key", "Close"),
    )

    /** The dialog for [id], or null when there is none. */
    fun find(id: String): StatusDialog? = dialogs.firstOrNull { it.id == id }

    /** The licence screen, tagged "app.licenseBlock"; the buttons call [onFirst] and [onSecond]. */
    @Composable
    fun show(def: StatusDialog, onFirst: () -> Unit, onSecond: () -> Unit) {
        val colors = MaterialTheme.colorScheme
        // Not dismissible and with an empty onDismiss, so Escape and outside clicks do nothing;
        // only onFirst and onSecond can act on this screen.
        SimDialog("app.licenseBlock", dismissible = false, onDismiss = {}) {
            Text(def.title, style = MaterialTheme.typography.titleMedium)
            Text(def.text)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StyledButton(def.first, colors.primary, colors.onPrimary, onFirst)
                StyledButton(def.second, colors.surface, colors.onSurface, onSecond)
            }
        }
    }
}

// In-window dialog whose Surface carries [tag]; Escape and outside clicks dismiss it only when
// [dismissible].
@Composable
private fun SimDialog(tag: String, dismissible: Boolean, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Both onDismissRequest and the properties check dismissible, so a dismiss request that still
    // arrives while the dialog is not dismissible is dropped.
    Dialog(
        onDismissRequest = { if (dismissible) onDismiss() },
        properties = DialogProperties(dismissOnBackPress = dismissible, dismissOnClickOutside = dismissible),
    ) {
        // The tag goes on the Surface, so the tagged element is the whole card: 8 dp corners, 16
        // dp padding and 12 dp between children.
        Surface(modifier = Modifier.uiId(tag), shape = RoundedCornerShape(8.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { content() }
        }
    }
}

/**
 * A Material3 Button with an explicit container and content colour, so each dialog picks its own
 * pair for its primary and secondary actions.
 */
@Composable
private fun StyledButton(label: String, container: Color, content: Color, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = container, contentColor = content)) {
        Text(label)
    }
}
