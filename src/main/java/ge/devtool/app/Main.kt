/*
 * Starts the app and builds its themed window. main sets the Projects handler on Navigator before
 * the console thread starts, so tool calls that navigate find a provider. The console reads on its
 * own daemon thread while application runs the window. App rebuilds a Material colour scheme from
 * DesignTokens whenever ThemeStore's theme changes. It then draws the simulated screens and the
 * agent banner after the shell, in the same surface.
 */
package ge.devtool.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import app.tour.AgentBanner
import app.tour.ButtonStyle
import app.tour.DesignTokens
import app.tour.LicenseScreen
import app.tour.Navigator
import app.tour.Theme
import app.tour.ThemeStore
import app.tour.ToolConsole

/**
 * Starts the app: registers the project handler, reads agent tool calls from standard input and
 * opens the main window.
 */
fun main() {
    val projects = Projects()
    // Set before ToolConsole.start, so the first tool call already sees the handler.
    Navigator.setHandler(projects)
    // The console thread is a daemon, so closing the window ends the process even while input
    // stays open.
    ToolConsole.start(System.`in`)
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Dev Scenario",
            state = rememberWindowState(size = DpSize(1100.dp, 720.dp)),
        ) {
            App(projects)
        }
    }
}

/** The main window's content: the shell, the simulated screens and the agent banner, in the current theme. */
@Composable
fun App(projects: Projects) {
    // Collecting the state recomposes App on every theme switch.
    val theme = ThemeStore.state.collectAsState().value.theme
    fun color(family: String) = DesignTokens.color(family, theme)
    // These three themes start from the dark scheme and the rest from the light one; the token
    // colours then replace the main roles.
    val dark = theme in setOf(Theme.DARK, Theme.GLASS_DARK, Theme.TRACK_NIGHT)
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = color("accent"),
        onPrimary = color("onAccent"),
        background = color("background"),
        onBackground = color("onSurface"),
        surface = color("surface"),
        onSurface = color("onSurface"),
        onSurfaceVariant = color("muted"),
        outline = color("border"),
        error = color("danger"),
    )
    MaterialTheme(colorScheme = scheme) {
        Surface(Modifier.fillMaxSize(), color = scheme.background) {
            Shell(projects)
            // The gate's secondary button uses the surface colours, and the licence dialogs open
            // above the shell drawn before them.
            LicenseScreen(ButtonStyle(scheme.primary, scheme.onPrimary, scheme.surface, scheme.onSurface))
            AgentBanner()
        }
    }
}
