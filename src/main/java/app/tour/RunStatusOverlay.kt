/*
 * Draws a RunStatus in one of two modes that the caller chooses. PILL is a rounded badge showing
 * finished/total. FULL is a card with a headline and one row per device. Each part carries a uiId,
 * so tools can target the card, the column of device rows or the pill. The overlay only reads the
 * status passed in and holds no state of its own.
 */
package app.tour

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ge.devtool.app.ui.chrome.uiId

/** How the suite-run status is shown. */
object RunStatusOverlay {
    /**
     * FULL draws the card with device rows; PILL draws only the overall counter.
     */
    enum class Mode { FULL, PILL }
}

/**
 * FULL: the suite-run card ("home.suiteRun") with one row per device inside "home.suiteRun.lanes".
 * PILL: the small pill ("home.suiteRun.pill").
 */
@Composable
fun RunStatusOverlay(status: RunStatus, mode: RunStatusOverlay.Mode) {
    val colors = MaterialTheme.colorScheme
    if (mode == RunStatusOverlay.Mode.PILL) {
        Surface(
            modifier = Modifier.uiId("home.suiteRun.pill"),
            shape = RoundedCornerShape(50),
            color = colors.primary,
            contentColor = colors.onPrimary,
        ) {
            // The pill shows finished/total, e.g. "Suite run 4/10", and keeps that form even after
            // the run is over.
            Text("Suite run ${status.finished}/${status.total}", Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
        }
        // Returns here so the card below is not drawn as well.
        return
    }
    Surface(modifier = Modifier.uiId("home.suiteRun"), shape = RoundedCornerShape(8.dp), color = colors.surface) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The headline depends on isOver: during the run it reads "Suite run · 4 of 10 done",
            // and afterwards "Suite run finished · 8 passed, 2 failed".
            Text(
                if (status.isOver) "Suite run finished · ${status.passed} passed, ${status.failed} failed"
                else "Suite run · ${status.finished} of ${status.total} done",
                style = MaterialTheme.typography.titleMedium,
            )
            Column(Modifier.uiId("home.suiteRun.lanes"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                status.devices.forEach { device ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(device.label)
                        Text("${device.finished}/${device.total}")
                        // A running test takes precedence over failures; a device with neither
                        // shows only its label and count.
                        when {
                            device.running != null -> Text(device.running, color = colors.onSurfaceVariant)
                            device.failures.isNotEmpty() ->
                                Text("Failed: ${device.failures.joinToString()}", color = colors.error)
                        }
                    }
                }
            }
        }
    }
}
