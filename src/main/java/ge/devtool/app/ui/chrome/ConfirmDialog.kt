/*
 * Draws a modal confirmation dialog with a title, a message and two buttons: dismiss first,
 * confirm at the end of the row. It keeps no state of its own. The caller shows it by composing it
 * and hides it by not composing it, so both callbacks must change the caller's state, as the
 * welcome screen does by clearing its removing flag. The tag lets tools scope clicks to this
 * dialog, for example "welcome.deleteProject".
 */
package ge.devtool.app.ui.chrome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * A confirmation dialog drawn inside the window, tagged [tag]. Escape or a click outside
 * calls [onDismiss] (the Dialog's default properties). The confirm button uses the error colour
 * when [destructive], else the primary colour.
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean,
    tag: String = "app.confirm",
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(Modifier.uiId(tag), shape = MaterialTheme.shapes.medium) {
            Column(
                Modifier.widthIn(max = 480.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(message, style = MaterialTheme.typography.bodyMedium)
                Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text(dismissText) }
                    // A destructive confirm uses the error container with onError text for
                    // contrast; otherwise the Material defaults apply.
                    val colors = if (destructive) {
                        ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError,
                        )
                    } else {
                        ButtonDefaults.buttonColors()
                    }
                    Button(onClick = onConfirm, colors = colors) { Text(confirmText) }
                }
            }
        }
    }
}
