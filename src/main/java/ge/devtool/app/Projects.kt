/*
 * Keeps the project folders under a root directory and tracks which one is open. Opening a project
 * goes through resolve, so only an existing folder opens. It then builds a new ProjectScreens and
 * registers it with Navigator as the destination provider; closing unregisters it. ProjectScreens
 * turns navigation ids into the settings dialog's state: "home" and "close" clear the section, and
 * "settings:<section>" sets it. Both open and settingsSection are Compose state, so the screens
 * redraw when either changes.
 */
package ge.devtool.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.tour.Destination
import app.tour.Navigator
import ge.devtool.app.storage.AppPaths
import java.io.File

/**
 * The projects: the folders under `<data folder>/projects`. At most one is open; while it is, its
 * [ProjectScreens] is the registered destination provider.
 */
class Projects(private val root: File = File(AppPaths.dataDir, "projects")) : Navigator.DestinationHandler {

    /** The open project, or null while the welcome screen shows. */
    var open by mutableStateOf<ProjectScreens?>(null)
        private set

    /** Names of the project folders, sorted. */
    fun names(): List<String> =
        root.listFiles()?.filter { it.isDirectory }?.map { it.name }?.sorted().orEmpty()

    /** Creates project [name]'s folder and opens it. */
    fun create(name: String) {
        // The folder must exist before select, because resolve accepts only names that names()
        // lists; an existing name is simply opened.
        File(root, name).mkdirs()
        select(name)
    }

    /** Deletes project [name]'s folder and all it holds. */
    fun remove(name: String) {
        File(root, name).deleteRecursively()
    }

    override fun currentId(): String? = open?.name

    /** Opens project [id], closing any other; an unknown name changes nothing. */
    override fun select(id: String) {
        val name = resolve(id) ?: return
        // The old provider is unregistered before the new one is set. Selecting the project that
        // is already open replaces it with a fresh ProjectScreens, which closes its settings
        // dialog.
        clear()
        open = ProjectScreens(name).also(Navigator::setProvider)
    }

    /** Closes the open project, back to the welcome screen. */
    override fun clear() {
        open?.let(Navigator::clearProvider)
        open = null
    }

    /**
     * The folder is listed again on every call: "beta" resolves to "beta" only while root/beta is
     * a directory, and any other id gives null.
     */
    override fun resolve(id: String): String? = id.takeIf { it in names() }
}

/** The open project's screens: home and the settings dialog. */
class ProjectScreens(val name: String) : Navigator.DestinationProvider {

    /** The settings section shown, or null while the dialog is closed. */
    var settingsSection by mutableStateOf<String?>(null)

    override fun getDestinations(): List<Navigator.Destination> =
        listOf(Navigator.Destination("home", "Home: the project's overview")) +
            Destination.settingsSections.map { Navigator.Destination("settings:$it", "Settings › $it") } +
            Navigator.Destination("close", "Closes the settings dialog")

    /** Navigates to [destinationId]; null on success, else why not. */
    override fun navigate(destinationId: String): String? {
        // A parse failure returns the exception's message as the refusal, without touching the
        // dialog.
        when (val destination = Destination.parse(destinationId).getOrElse { return it.message }) {
            // Leaving the settings for home and closing the dialog are the same change here: the
            // section goes back to null.
            Destination.Fixed("home"), Destination.Close -> settingsSection = null
            is Destination.Settings -> settingsSection = destination.section
            else -> return "Project $name has no such screen or item: $destinationId."
        }
        return null
    }
}
