package app.tour

import ge.devtool.app.storage.AppFlavor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Dev-only state for showing app screens on demand. */
object SimulatedScreens {

    /** A simulated screen: its [route] name, the [landmark] it shows, and a [description]. */
    enum class Screen(
        val route: String,
        val landmark: String,
        val description: String,
        /** Section the screen is listed under; "gates" by default. */
        val section: String = "gates",
    ) {
        /**
         * simulate() matches the route. Several screens share a landmark, and section defaults to
         * "gates" unless given.
         */
        TRIAL_EXPIRED("trialExpired", "app.licenseBlock", "Licence screen: the free trial has ended"),
        LICENSE_EXPIRED("licenseExpired", "app.licenseBlock", "Licence screen: the licence has expired"),
        LICENSE_INVALID("licenseInvalid", "app.licenseBlock", "Licence screen: the licence could not be verified"),
        APP_UNAVAILABLE("appUnavailable", "app.gate", "Blocking screen: the app is turned off remotely"),
        UPDATE_REQUIRED("updateRequired", "app.gate", "Blocking screen: an update is required"),
        UPDATE_AVAILABLE("updateAvailable", "app.updatePrompt", "Prompt: an update is available"),
        SUITE_RUN("suiteRun", "home.suiteRun", "Home: a suite run on four devices", "home"),
        SUITE_RUN_DONE("suiteRunDone", "home.suiteRun", "Home: a finished suite run with a failure", "home"),
        SUITE_RUN_PILL("suiteRunPill", "home.suiteRun.pill", "Home: a hidden suite run's pill", "home"),
    }

    /**
     * Declaration order; the error message lists routes in this order.
     */
    fun getScreens(): List<Screen> = Screen.entries

    private val _screen = MutableStateFlow<Screen?>(null)

    /** The screen currently simulated, or null. */
    val screen: StateFlow<Screen?> = _screen.asStateFlow()

    /** Whether this is the dev build. */
    val isDevBuild: Boolean
        get() = AppFlavor.isDev()

    /**
     * Mounts the screen whose route is [state], or clears it when [state]
     * is "off". Returns null on success or an error message.
     */
    fun simulate(state: String, isDevBuild: Boolean = this.isDevBuild): String? {
        // This check comes before "off", so outside the dev build even clearing is refused.
        if (!isDevBuild) return "Simulated screens are only available in the dev build."
        if (state == "off") {
            clearScreen()
            return null
        }
        val screen = getScreens().firstOrNull { it.route == state }
        if (screen == null) {
            // Example: "Unknown state 'x'. Use one of: trialExpired, licenseExpired, …,
            // suiteRunPill, or off."
            val known = getScreens().joinToString { it.route } + ", or off"
            return "Unknown state '$state'. Use one of: $known."
        }
        // This replaces any screen already simulated. StateFlow skips emission when the same
        // screen is set again.
        _screen.value = screen
        return null
    }

    /** Clears the simulated screen. */
    fun clearScreen() {
        _screen.value = null
    }
}
