/*
 * Draws the app window from the state held in Projects. With no open project it shows the welcome
 * list, the new-project dialog and the remove confirmation. With a project open it shows the top
 * bar, the home view and, while settingsSection is set, the settings dialog. Clicks here only call
 * Projects or set ProjectScreens.settingsSection; the redraw then follows from that Compose state.
 * Sizes come from named design tokens, and most elements carry a uiId so that tools and tests can
 * find them.
 */
package ge.devtool.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.tour.DesignTokens
import app.tour.Destination
import app.tour.DevScenarioRepository
import app.tour.Navigator
import app.tour.PluginCatalog
import app.tour.RunStatusOverlay
import app.tour.SimulatedScreens
import ge.devtool.app.ui.chrome.ConfirmDialog
import ge.devtool.app.ui.chrome.uiId

/**
 * getValue throws for a token name that is missing from the map; size("padding") * 2 doubles the
 * padding token.
 */
private fun size(name: String) = DesignTokens.sizes.getValue(name).dp

/** The welcome screen without a project, else the open project's top bar, home and settings. */
@Composable
fun Shell(projects: Projects) {
    // Returning here ends Shell early, so nothing below is drawn without a project.
    val project = projects.open ?: return WelcomeScreen(projects)
    Column(Modifier.fillMaxSize()) {
        TopBar(project.name)
        HomeView(project.name)
    }
    // The dialog is composed after the column so it draws over it. Anything that sets
    // settingsSection, such as navigation, opens it.
    project.settingsSection?.let { SettingsDialog(project, it) }
}

@Composable
private fun WelcomeScreen(projects: Projects) {
    // Both flags live only while the welcome screen is composed. Opening a project drops them, so
    // they start cleared the next time the welcome screen shows.
    var creating by remember { mutableStateOf(false) }
    var removing by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.uiId("welcome.screen").fillMaxSize().padding(size("padding") * 2),
        verticalArrangement = Arrangement.spacedBy(size("padding")),
    ) {
        Text("Dev Scenario", style = MaterialTheme.typography.headlineMedium)
        Button(onClick = { creating = true }) { Text("New project") }
        Text("Projects", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.uiId("welcome.recents").width(size("dialogWidth"))) {
            // The folder is read again on every recomposition. The list is not state, so it
            // refreshes only when this screen recomposes, for example after the remove
            // confirmation clears removing.
            val names = projects.names()
            if (names.isEmpty()) Text("No projects yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // key ties each row's remembered hover state to its name, so deleting one row doesn't
            // move the hover to its neighbour.
            for (name in names) key(name) {
                ProjectRow(name, onOpen = { projects.select(name) }, onRemove = { removing = name })
            }
        }
    }
    // create also opens the project, so Shell switches to the project view and this dialog leaves
    // composition.
    if (creating) NewProjectDialog(onCreate = projects::create, onDismiss = { creating = false })
    removing?.let { name ->
        ConfirmDialog(
            title = "Remove project",
            message = "Remove $name? Its folder and everything in it are deleted.",
            confirmText = "Remove",
            dismissText = "Cancel",
            onConfirm = {
                projects.remove(name)
                removing = null
            },
            onDismiss = { removing = null },
            destructive = true,
            tag = "welcome.deleteProject",
        )
    }
}

/** A project's row: a click opens it; while the pointer is over it, it shows "Remove project". */
@Composable
private fun ProjectRow(name: String, onOpen: () -> Unit, onRemove: () -> Unit) {
    // The same interaction source feeds hoverable and the hover query, so the flag follows the
    // pointer over the whole row.
    val pointer = remember { MutableInteractionSource() }
    Row(
        Modifier.fillMaxWidth().heightIn(min = 40.dp).hoverable(pointer).clickable(onClick = onOpen),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(name, Modifier.weight(1f))
        // The button exists only while the row is hovered, so a tool has to hover the row before
        // it can click it.
        if (pointer.collectIsHoveredAsState().value) TextButton(onClick = onRemove) { Text("Remove project") }
    }
}

/** Asks for a new project's name; Create makes and opens it, Cancel or Escape closes the dialog. */
@Composable
private fun NewProjectDialog(onCreate: (String) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        Surface(Modifier.uiId("welcome.newProject"), shape = RoundedCornerShape(size("radius"))) {
            Column(Modifier.padding(size("padding") * 2), verticalArrangement = Arrangement.spacedBy(size("padding"))) {
                Text("New project", style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(name, { name = it }, Modifier.uiId("welcome.newProject.name"), placeholder = { Text("Name") }, singleLine = true)
                Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    // Create stays disabled for blank input, and the name is trimmed: " gamma "
                    // creates "gamma".
                    Button(onClick = { onCreate(name.trim()) }, enabled = name.isNotBlank()) { Text("Create") }
                }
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
        // Collecting the flow as state redraws the bar whenever the active preset changes.
        val preset = PluginCatalog.activePreset.collectAsState().value
        // The preset label shows only in the dev build and only while a preset is active.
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
        // resolveStatus gives null when there is nothing to show. PILL mode sits in the bottom-end
        // corner; any other mode is centred.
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
    // Keyed on the project, the listener is registered while the dialog shows and removed when the
    // dialog leaves composition or the project changes. The same lambda instance must reach
    // removeListener, which is why it is held in close.
    DisposableEffect(project) {
        val close = { project.settingsSection = null }
        Navigator.addListener(close)
        onDispose { Navigator.removeListener(close) }
    }
    // Clearing the section removes the dialog from Shell; there is no other visibility flag.
    Dialog(onDismissRequest = { project.settingsSection = null }) {
        Surface(
            Modifier.uiId("settings.dialog").size(size("dialogWidth"), size("dialogHeight")),
            shape = RoundedCornerShape(size("radius")),
        ) {
            Row {
                Column(Modifier.width(160.dp).padding(vertical = size("padding"))) {
                    for (tab in Destination.settingsSections) {
                        Text(
                            tab.replaceFirstChar { it.uppercase() },
                            Modifier.fillMaxWidth()
                                .selectable(tab == section, role = Role.Tab) { project.settingsSection = tab }
                                .padding(horizontal = size("padding"), vertical = 6.dp),
                            color = if (tab == section) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                // The id carries the section, such as "settings.storage", which is what tools wait
                // for after navigating.
                Column(Modifier.uiId("settings.$section").fillMaxSize().padding(size("padding"))) {
                    // The first letter is capitalised for display: "storage" shows as "Storage".
                    Text("Settings › ${section.replaceFirstChar { it.uppercase() }}", style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
