/*
 * Runs the real app window over a fresh projects folder and drives it with the same text commands
 * the agent sends, through ToolConsole and the TestApp helpers. It checks both the replies and the
 * elements, found by their ui ids. One Projects instance serves as the window's model and the
 * Navigator's handler. Before each test, simulated screens are cleared and any open project is
 * closed, so every test starts on the welcome screen. Under OrderAnnotation the two numbered tests
 * run first, and the unannotated ones follow in JUnit's default position.
 */
package app.tour

import androidx.compose.ui.awt.ComposeWindow
import app.tour.TestApp.call
import app.tour.TestApp.ids
import app.tour.TestApp.onEdt
import app.tour.TestApp.waitFor
import app.tour.TestApp.waitGone
import ge.devtool.app.App
import ge.devtool.app.Projects
import ge.devtool.app.storage.AppPaths
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder

/** The jobs through the real main window, driven by the tool console as the agent drives it. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class AppWindowTest {

    /**
     * The default root lies under AppPaths.dataDir, the same folder that start wipes and refills.
     */
    private val projects = Projects()
    private lateinit var window: ComposeWindow

    @BeforeAll
    fun start() {
        val root = File(AppPaths.dataDir, "projects")
        // Wiping and recreating the folders gives a known list. omega exists only for the
        // hover-and-remove test to delete.
        root.deleteRecursively()
        listOf("alpha", "beta", "omega").forEach { File(root, it).mkdirs() }
        // The handler is set before the window opens, so navigation commands reach this instance
        // from the first call.
        Navigator.setHandler(projects)
        window = TestApp.open { App(projects) }
        waitFor("welcome.screen")
    }

    @AfterAll
    fun stop() {
        SessionGuard.stopSession()
        // Disposal goes through onEdt, like every other direct change to app state in these tests.
        onEdt { window.dispose() }
    }

    @BeforeEach
    fun welcome() {
        onEdt {
            SimulatedScreens.clearScreen()
            projects.clear()
        }
        // welcome.recents exists only on the welcome screen, so finding it confirms the reset.
        waitFor("welcome.recents")
        // A closing dialog fades out over its last frames and still takes clicks meanwhile.
        Thread.sleep(400)
    }

    /**
     * Returns an empty list before the log exists, so a baseline taken then is 0.
     */
    private fun audit(): List<String> = File(AppPaths.dataDir, "audit.log").let { if (it.exists()) it.readLines() else emptyList() }

    @Test
    @Order(1)
    fun `the first UI tool asks for consent, which times out, declines or opens a session, each audited`() = runBlocking {
        // Stopping the session makes the next tool call ask for consent again.
        SessionGuard.stopSession()
        val before = audit().size
        // The short timeout lets the unanswered ask expire quickly. The constant is restored
        // afterwards so later asks wait normally.
        SessionGuard.decisionTimeoutMs = 300
        assertTrue(ToolConsole.call("ui_state").startsWith("Nobody answered"))
        SessionGuard.decisionTimeoutMs = SessionGuard.DECISION_TIMEOUT_MS

        // The call suspends until a decision, so it runs in async. pendingAsk then yields the ask,
        // whose reason comes from the reason= argument.
        val declined = async { ToolConsole.call("ui_state reason=\"look around\"") }
        assertEquals("look around", SessionGuard.pendingAsk.first { it != null }!!.reason)
        // Waiting for the consent dialog's default tag makes sure it is on screen before the
        // answer is given.
        waitFor("app.confirm")
        SessionGuard.completeDecision(false)
        assertTrue(declined.await().startsWith("The user declined"))

        val allowed = async { ToolConsole.call("ui_state") }
        SessionGuard.pendingAsk.first { it != null }
        SessionGuard.completeDecision(true)
        assertTrue(allowed.await().endsWith("This session holds the UI: yes."))
        // The session's window holds: no second dialog.
        withTimeout(5_000) { ToolConsole.call("ui_state") }

        // Only this test's lines are kept, each split into time, category, action and details. For
        // example, "…\tAGENT_UI\tsession\tdecision=TIMEOUT …" gives "decision=TIMEOUT". Five lines
        // means three session decisions and two ui_state records: of the four ui_state calls, only
        // the two that ran were logged.
        val lines = audit().drop(before).map { it.split('\t') }
        assertEquals(List(5) { "AGENT_UI" }, lines.map { it[1] })
        assertEquals(listOf("session", "session", "session", "ui_state", "ui_state"), lines.map { it[2] })
        assertEquals(
            listOf("decision=TIMEOUT", "decision=false", "decision=true"),
            lines.take(3).map { it[3].substringBefore(' ') },
        )
    }

    @Test
    @Order(2)
    fun `the banner shows the session, expands to the last action and Stop ends it`() {
        // The reason given here is what the expanded banner shows.
        call("ui_state reason=\"check windows\"")
        // The banner is the first layer window; it is null once the banner closes.
        fun bannerWindow() = UiDispatcher.listLayerWindows().firstOrNull()
        TestApp.waitUntil("the banner") { ElementSnapshot.collectEntries(UiDispatcher.listLayerWindows()).isNotEmpty() }
        fun tap(id: String) = onEdt {
            val w = bannerWindow()!!
            // The element with the wanted id is picked from the banner's node pairs and tapped
            // directly.
            val (element, node) = ElementSnapshot.collectNodePairs(listOf(w)).first { it.first.id == id }
            UiActions.tapNode(ElementTarget(element, node, w))
        }
        tap("agent.banner.toggle")
        TestApp.waitUntil("the expanded banner") {
            ElementSnapshot.collectEntries(UiDispatcher.listLayerWindows()).any { it.text == "check windows" }
        }
        tap("agent.banner/item:Stop")
        TestApp.waitUntil("the banner to close") { bannerWindow() == null }
        assertFalse(SessionGuard.isActive())
        // Stop writes a session_stopped record as the newest audit line.
        assertTrue(audit().last().contains("session_stopped"))
    }

    @Test
    fun `welcome lists the projects, a click opens one and the handler's clear closes it`() {
        val recents = call("ui_tree root=welcome.recents")
        listOf("alpha", "beta").forEach { assertTrue("\"$it\"" in recents, recents) }
        assertTrue(call("ui_click scope=welcome.recents label=beta").startsWith("Done."))
        waitFor("shell.topbar/text:beta")
        assertTrue("home.view" in ids())
        // Opening a project registers its ProjectScreens as the provider, and clear removes it.
        assertEquals("beta", PollConfig.currentProjectName())
        assertNotNull(Navigator.provider)
        onEdt { projects.clear() }
        waitFor("welcome.screen")
        assertNull(Navigator.provider)
    }

    @Test
    fun `state and tree describe the windows and their elements`() {
        // The window is 1100x720, which is why the half-scale screenshot below is 550x360.
        assertTrue(call("ui_state").startsWith("window 0: \"Dev Scenario\" 1100x720"))
        val interactive = call("ui_tree interactive=true")
        assertTrue("[welcome.recents/item:alpha] \"alpha\"" in interactive, interactive)
        // interactive=true lists only elements that can be acted on, so the plain "Projects"
        // heading is left out.
        assertFalse("Projects" in interactive)
        assertEquals("No element nothing. Call ui_tree without root to see the ids.", call("ui_tree root=nothing"))
    }

    @Test
    fun `navigation opens settings sections, closes them and says what it cannot reach`() {
        // With no project open there is no provider, so both commands refuse.
        assertEquals("No project is open.", call("ui_navigate to=home"))
        assertEquals("No project is open.", call("ui_destinations"))
        onEdt { projects.select("alpha") }
        assertTrue("settings:storage — " in call("ui_destinations"))
        assertTrue(call("ui_navigate to=settings:storage").startsWith("Done. opened dialog"))
        waitFor("settings.storage")
        assertTrue(call("ui_navigate to=close").startsWith("Done. closed"))
        waitGone("settings.dialog")
        // Three failures: an unknown prefix, an unknown section, and a well-formed id that
        // ProjectScreens rejects through its else branch.
        assertEquals("Unknown destination 'attic:x'. Call ui_destinations.", call("ui_navigate to=attic:x"))
        assertTrue(call("ui_navigate to=settings:attic").startsWith("No settings section 'attic'. Sections: appearance"))
        assertEquals("Project alpha has no such screen or item: unit:Login.", call("ui_navigate to=unit:Login"))
        // Closing panels notifies the Navigator's listeners, which close the dialog.
        call("ui_navigate to=settings:runs")
        waitFor("settings.runs")
        // This calls the listener SettingsDialog registered, which clears settingsSection and
        // closes the dialog.
        onEdt { Navigator.notifyListeners() }
        waitGone("settings.dialog")
    }

    @Test
    fun `a new project is named with the text tools, then created and opened`() = runBlocking {
        // The first tool of a session: its click must not land on the fading consent dialog.
        SessionGuard.stopSession()
        val click = async { ToolConsole.call("ui_click scope=welcome.screen label=\"New project\"") }
        SessionGuard.pendingAsk.first { it != null }
        waitFor("app.confirm")
        SessionGuard.completeDecision(true)
        // The click's reply arrives only after consent is given.
        assertTrue(click.await().startsWith("Done. opened dialog"))
        waitFor("welcome.newProject.name")
        // Create is disabled while the field is empty, so the click tool reports that it finds no
        // enabled "Create".
        assertEquals("no \"Create\" in welcome.newProject", call("ui_click scope=welcome.newProject label=Create"))
        assertEquals("No element nowhere. Call ui_tree to see the ids.", call("ui_type id=nowhere text=x"))
        call("ui_type id=welcome.newProject.name text=gam")
        // append=true adds to the field: "gam" plus "max" gives "gammax", and the Backspace below
        // leaves "gamma".
        call("ui_type id=welcome.newProject.name text=max append=true")
        // Backspace passes inside the dialog's focused field, though the button below keeps its focus.
        assertTrue(call("ui_key target=welcome.newProject.name keys=Backspace").startsWith("Done."))
        TestApp.waitUntil("gamma") { ElementSnapshot.collectEntries().any { it.id == "welcome.newProject.name" && it.text == "gamma" } }
        assertTrue(call("ui_click_text scope=welcome.newProject text=gam keys=Shift").startsWith("Done."))
        assertEquals("no text field with \"moon\" in welcome.newProject", call("ui_click_text scope=welcome.newProject text=moon"))
        assertTrue(call("ui_click scope=welcome.newProject label=Create").startsWith("Done."))
        waitFor("shell.topbar/text:gamma")
        // The Create click reached Projects.create, which made the folder and opened the project.
        assertTrue(File(AppPaths.dataDir, "projects/gamma").isDirectory)
    }

    @Test
    fun `a hovered row offers Remove project, which needs allowDestructive and a confirmation`() {
        // Before a hover, the row has no Remove button.
        assertFalse("Remove project" in call("ui_tree root=welcome.recents"))
        call("ui_hover scope=welcome.recents label=omega")
        waitFor("welcome.recents/button:Remove project")
        // A destructive-looking label is refused unless allowDestructive is passed.
        assertTrue(call("ui_click scope=welcome.recents label=\"Remove project\"").contains("looks destructive"))
        assertTrue(call("ui_click scope=welcome.recents label=\"Remove project\" allowDestructive=true").startsWith("Done. opened dialog"))
        call("ui_click scope=welcome.deleteProject label=Cancel")
        waitGone("welcome.deleteProject")
        // Waits out the fading dialog, as welcome() does, before checking that Cancel kept the
        // folder.
        Thread.sleep(400)
        assertTrue(File(AppPaths.dataDir, "projects/omega").isDirectory)

        call("ui_hover scope=welcome.recents label=omega")
        call("ui_click scope=welcome.recents label=\"Remove project\" allowDestructive=true")
        call("ui_click scope=welcome.deleteProject label=Remove allowDestructive=true")
        // After the confirmation, the row disappears and the folder is gone.
        waitGone("welcome.recents/item:omega")
        assertFalse(File(AppPaths.dataDir, "projects/omega").exists())
        assertEquals("no \"omega\" in welcome.recents", call("ui_click scope=welcome.recents label=omega"))
    }

    @Test
    fun `right-click and scroll reach their target`() {
        assertTrue(call("ui_right_click scope=welcome.recents label=alpha").startsWith("Done."))
        assertTrue(call("ui_scroll scope=welcome.recents notches=3").startsWith("Done."))
        assertEquals("notches must be a whole number.", call("ui_scroll scope=welcome.recents notches=many"))
    }

    @Test
    fun `screenshots write a PNG of the window or of one element`() {
        val file = File(AppPaths.dataDir, "shots/window.png")
        // Scale 0.5 of the 1100x720 window gives 550x360.
        assertEquals("Wrote ${file.path} (550x360).", call("ui_screenshot scale=0.5 file=\"${file.path}\""))
        assertEquals(550, ImageIO.read(file).width)
        call("ui_screenshot element=welcome.recents file=\"${file.path}\"")
        assertEquals(640, ImageIO.read(file).width)
        assertEquals("No window 5. Call ui_state.", call("ui_screenshot window=5"))
    }

    @Test
    fun `simulated screens show under their group, answer their buttons and clear, in the dev build only`() {
        onEdt { projects.select("alpha") }
        for (screen in SimulatedScreens.getScreens()) {
            // Each simulated route must show its landmark element.
            assertTrue(call("ui_simulate state=${screen.route}").startsWith("Done."))
            waitFor(screen.landmark)
        }
        assertTrue(call("ui_simulate state=off").startsWith("Done."))
        // Turning the simulation off removes its overlays, including the run pill.
        waitGone("home.suiteRun.pill")

        call("ui_simulate state=trialExpired")
        waitFor("app.licenseBlock")
        assertTrue(call("ui_click scope=app.licenseBlock label=Close").contains("is in app.licenseBlock"))
        assertTrue(call("ui_click scope=shell.topbar label=alpha").startsWith("no \"alpha\""))

        call("ui_simulate state=updateRequired")
        waitFor("app.gate")
        // The gate's Update button opens the updates settings section and ends the simulation.
        assertTrue(call("ui_click scope=app.gate label=Update").startsWith("Done."))
        waitFor("settings.updates")
        assertNull(SimulatedScreens.screen.value)

        // Inside this block the dev-only commands must refuse with their release-build messages.
        TestApp.releaseBuild {
            assertEquals("Simulated screens are only available in the dev build.", call("ui_simulate state=off"))
            assertEquals("Presets are only available in the dev build.", call("ui_preset id=pro-user"))
        }
    }

    @Test
    fun `a dialog above the target blocks the click`() {
        call("ui_simulate state=appUnavailable")
        waitFor("app.gate")
        // The gate dialog covers the recents list, so the click tool refuses to reach alpha.
        assertTrue(call("ui_click scope=welcome.recents label=alpha").contains("is under an open dialog"))
        call("ui_click scope=app.gate label=Close")
        waitGone("app.gate")
        assertNull(SimulatedScreens.screen.value)
    }

    @Test
    fun `presets show in the top bar and reset`() {
        onEdt { projects.select("alpha") }
        assertEquals("Done.", call("ui_preset id=team-user"))
        waitFor("shell.topbar/text:Preset: team-user")
        assertTrue(call("ui_preset id=gold").startsWith("Unknown preset 'gold'. Known: pro-user"))
        assertEquals("Done.", call("ui_preset id=reset"))
        waitGone("shell.topbar/text:Preset: team-user")
    }

    @Test
    fun `features list their steps`() {
        val welcome = call("ui_features area=welcome")
        assertTrue(
            "welcome.newProject (welcome) New project → welcome.newProject\n  - click \"New project\" in welcome.screen" in welcome,
            welcome,
        )
        assertEquals("No feature in area attic.", call("ui_features area=attic"))
    }

    @Test
    fun `the tour captures each feature in each theme and restores the app`() {
        SessionGuard.stopSession()
        // ui_tour refuses without a session, and the ui_state call below opens one.
        assertEquals("No agent session: run any ui_* action first so the user can allow it.", call("ui_tour"))
        call("ui_state")
        onEdt { projects.select("alpha") }
        assertEquals("Unknown theme sepia: use dark or light.", call("ui_tour themes=sepia"))
        assertTrue(call("ui_tour ids=nothing").startsWith("No feature matches"))
        assertEquals("Tour started: call ui_tour_status.", call("ui_tour ids=settings.storage,welcome.screen,editor.view themes=dark,light"))
        TestApp.waitUntil("the tour to finish", seconds = 120) { !DesignTour.status.value.running }
        val status = DesignTour.status.value
        // Six done means three ids in two themes each. Of those six, four were captured and two
        // skipped, with the skip reason recorded in the manifest.
        assertEquals(listOf(6, 4, 2, null), listOf(status.done, status.captured, status.skipped, status.error))
        val dir = File(status.dir!!)
        val manifest = File(dir, "manifest.json").readText()
        assertTrue("\"reason\": \"no unit in this project\"" in manifest, manifest)
        listOf("settings/settings.storage@light", "welcome/welcome.screen@dark").forEach {
            // Each capture writes a 1x PNG, a 2x PNG and a JSON file.
            assertTrue(File(dir, "screens/$it.png").isFile && File(dir, "screens/$it@2x.png").isFile && File(dir, "screens/$it.json").isFile)
        }
        assertTrue(File(dir, "tokens.json").readText().contains("\"light\": \"#"))
        // After the tour, the theme and the open project are back as they were before it.
        assertEquals(Theme.DARK, ThemeStore.state.value.theme)
        assertEquals("alpha", PollConfig.currentProjectName())
    }
}
