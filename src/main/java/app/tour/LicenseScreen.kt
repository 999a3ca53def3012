/*
 * Turns the screen picked in SimulatedScreens into one of the dialogs from LicenseDialogs. It
 * collects the screen StateFlow, so setting or clearing the screen recomposes it. Each dialog gets
 * SimulatedScreens.clearScreen as its callback. The three licence states go to StatusDialogs ids,
 * the outage and update states go to the two show overloads with values from ConfigDefaults, and
 * the suite-run states draw nothing here.
 */
package app.tour

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * Shows the dialog for the screen currently picked in [SimulatedScreens].
 * Returns immediately when simulation is off and when no screen is set.
 */
@Composable
fun LicenseScreen(style: ButtonStyle) {
    // The check comes before collectAsState, so outside the dev build no flow is collected at all.
    if (!SimulatedScreens.isDevBuild) return
    val screen by SimulatedScreens.screen.collectAsState()
    when (screen) {
        null -> return

        SimulatedScreens.Screen.TRIAL_EXPIRED ->
            ShowMessage(id = "trialExpired")

        SimulatedScreens.Screen.LICENSE_EXPIRED ->
            ShowMessage(id = "expired")

        SimulatedScreens.Screen.LICENSE_INVALID ->
            ShowMessage(id = "tampered")

        SimulatedScreens.Screen.APP_UNAVAILABLE -> {
            // Shows the gate with a fixed text message; no update link is passed, so the
            // parameter's default applies, and dismissible true offers Close.
            show(
                message = AlertMessage.Text("Dev Scenario is down for maintenance. Try again in an hour."),
                buttonStyle = style,
                onAcknowledge = SimulatedScreens::clearScreen,
                dismissible = true,
            )
        }

        // minVersion serves as the range the gate names, e.g. versionName "2.4" gives "Dev
        // Scenario 2.4 or later is required."; dismissible true offers Close, Escape and outside
        // clicks.
        SimulatedScreens.Screen.UPDATE_REQUIRED ->
            show(
                message = AlertMessage.Update(ConfigDefaults.INSTANCE.minVersion),
                buttonStyle = style,
                onAcknowledge = SimulatedScreens::clearScreen,
                updateLink = ConfigDefaults.INSTANCE.updateLink,
                dismissible = true,
            )

        // Offers minVersion as the new version and, unlike the cases above, passes no dismissible
        // flag.
        SimulatedScreens.Screen.UPDATE_AVAILABLE -> {
            val version = ConfigDefaults.INSTANCE.minVersion
            show(
                title = "Update available",
                message = "Dev Scenario ${version.versionName} is available.",
                updateLink = ConfigDefaults.INSTANCE.updateLink,
                onAcknowledge = SimulatedScreens::clearScreen,
            )
        }

        // These suite-run screens get no dialog here. DevScenarioRepository.resolveStatus maps
        // them to a run-status overlay instead.
        SimulatedScreens.Screen.SUITE_RUN,
        SimulatedScreens.Screen.SUITE_RUN_DONE,
        SimulatedScreens.Screen.SUITE_RUN_PILL -> Unit
    }
}

/**
 * Receives "trialExpired", "expired" or "tampered" from the branches above; these must match the
 * ids in StatusDialogs.
 */
@Composable
private fun ShowMessage(id: String) {
    // An id with no matching dialog shows nothing and leaves the screen set.
    val def = StatusDialogs.find(id) ?: return
    // Both callbacks clear the simulated screen, so whichever one fires, the next composition
    // reaches the null branch.
    StatusDialogs.show(def, SimulatedScreens::clearScreen, SimulatedScreens::clearScreen)
}
