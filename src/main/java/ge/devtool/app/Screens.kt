package ge.devtool.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.tour.DesignTokens
import app.tour.DevScenarioRepository
import app.tour.Navigator
import app.tour.PluginCatalog
import app.tour.RunStatusOverlay
import app.tour.SimulatedScreens
import ge.devtool.app.ui.chrome.uiId

private fun size(name: String) = DesignTokens.sizes.getValue(name).dp

/** The welcome screen without a project, else the open project's top bar, home and settings. */
@Composable
fun Shell(projects: Projects) {
    val project = projects.open ?: return WelcomeScreen(projects)
    Column(Modifier.fillMaxSize()) {
        TopBar(project.name)
        HomeView(project.name)
    }
    project.settingsSection?.let { SettingsDialog(project, it) }
}

@Composable
private fun WelcomeScreen(projects: Projects) {
    Column(
        Modifier.uiId("welcome.screen").fillMaxSize().padding(size("padding") * 2),
        verticalArrangement = Arrangement.spacedBy(size("padding")),
    ) {
        Text("Dev Scenario", style = MaterialTheme.typography.headlineMedium)
        Text("Projects", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.uiId("welcome.recents").width(size("dialogWidth"))) {
            val names = projects.names()
            if (names.isEmpty()) Text("No projects yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            for (name in names) {
                Text(
                    name,
                    Modifier.fillMaxWidth().clickable { projects.select(name) }.padding(vertical = 8.dp),
                )
            }
        }
    }
}

@Composable
private fun TopBar(name: String) {
    Row(
        Modifier.uiId("shell.topbar").fillMaxWidth().height(size("topbarHeight"))
            .background(MaterialTheme.colorScheme.surface).padding(horizontal = size("padding")),
        horizontalArrangement = Arrangement.spacedBy(size("padding")),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(name, style = MaterialTheme.typography.titleMedium)
        val preset = PluginCatalog.activePreset.collectAsState().value
        if (SimulatedScreens.isDevBuild && preset != null) {
            Text("Preset: $preset", color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun HomeView(name: String) {
    Box(Modifier.uiId("home.view").fillMaxSize().padding(size("padding"))) {
        Text("Home · $name", style = MaterialTheme.typography.titleLarge)
        val screen = SimulatedScreens.screen.collectAsState().value
        DevScenarioRepository.resolveStatus(screen)?.let { (status, mode) ->
            Box(Modifier.align(if (mode == RunStatusOverlay.Mode.PILL) Alignment.BottomEnd else Alignment.Center)) {
                RunStatusOverlay(status, mode)
            }
        }
    }
}

/** The settings dialog at [section]; Escape, a click outside or a Navigator notification closes it. */
@Composable
private fun SettingsDialog(project: ProjectScreens, section: String) {
    DisposableEffect(project) {
        val close = { project.settingsSection = null }
        Navigator.addListener(close)
        onDispose { Navigator.removeListener(close) }
    }
    Dialog(onDismissRequest = { project.settingsSection = null }) {
        Surface(
            Modifier.uiId("settings.dialog").size(size("dialogWidth"), size("dialogHeight")),
            shape = RoundedCornerShape(size("radius")),
        ) {
            Row {
                Column(Modifier.width(160.dp).padding(vertical = size("padding"))) {
                    for (tab in app.tour.Destination.settingsSections) {
                        Text(
                            tab.replaceFirstChar { it.uppercase() },
                            Modifier.fillMaxWidth()
                                .selectable(tab == section, role = Role.Tab) { project.settingsSection = tab }
                                .padding(horizontal = size("padding"), vertical = 6.dp),
                            color = if (tab == section) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                Column(Modifier.uiId("settings.$section").fillMaxSize().padding(size("padding"))) {
                    Text("Settings › ${section.replaceFirstChar { it.uppercase() }}", style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
