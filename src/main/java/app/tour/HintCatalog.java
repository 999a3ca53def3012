/*
 * Builds the fixed list of guided-tour hints as Feature records. Each record pairs an id, a group,
 * a title, a further key that can differ from the id, a list of scripted UI Steps and a set of
 * needs. allHints joins seven private group builders, which assemble their step lists from small
 * helpers wrapping Step constructors, so shared prefixes such as opening the flows tree come from
 * one place. The class holds no state: every call rebuilds all lists and Step objects from
 * literals.
 */
package app.tour;

import java.util.List;

import app.tour.FeatureCatalog.Feature;
import app.tour.FeatureCatalog.Step;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class HintCatalog {
    /**
     * Sole instance; the private constructor keeps any other from being made.
     */
    public static final HintCatalog INSTANCE = new HintCatalog();

    private HintCatalog() {
    }

    /**
     * Concatenates seven groups in the order flow, editor, scenario, plugin, mutation, git,
     * welcome, which is not the order the builders are declared in. Each plus allocates a new
     * list, and the result holds 46 features (11+12+9+5+1+4+4).
     */
    public List<Feature> allHints() {
        return CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(flowHints(), editorHints()), scenarioHints()), pluginHints()), mutationHints()), gitHints()), welcomeHints());
    }

    /**
     * The group argument doesn't always follow the builder: settings.newCommand is grouped
     * "settings" even though it is built here.
     */
    private List<Feature> flowHints() {
        // Entries passing SetsKt.emptySet() spell out the default: no needs. flows.newFolder
        // yields four steps: run "flows", open {unit} in flows.tree, click New, then click Folder
        // in app.contextSubmenu.
        return CollectionsKt.listOf(new Feature("flows.contextMenu", "flows", "Tree context menu", "app.contextMenu", flowsTreeSteps("{unit}"), SetsKt.setOf("unit")), new Feature("flows.contextSubmenu", "flows", "Tree context \u00b7 New", "app.contextSubmenu", newSubmenuSteps(), SetsKt.setOf("unit")), new Feature("flows.newFolder", "flows", "New folder", "flows.newFolder", CollectionsKt.plus(newSubmenuSteps(), clickStep("app.contextSubmenu", "Folder")), SetsKt.setOf("unit")), new Feature("flows.rename", "flows", "Rename", "flows.rename", CollectionsKt.plus(flowsTreeSteps("{unit}"), clickStep("app.contextMenu", "Rename")), SetsKt.setOf("unit")), new Feature("flows.picker", "flows", "Move to folder", "flows.picker", CollectionsKt.plus(flowsTreeSteps("{unit}"), clickStep("app.contextMenu", "Move to folder")), SetsKt.setOf("unit")), new Feature("app.confirm", "flows", "Delete confirmation", "app.confirm", CollectionsKt.plus(flowsTreeSteps("{unit}"), confirmingClickStep("app.contextMenu", "Delete")), SetsKt.setOf("unit")), new Feature("flows.newModule", "flows", "New module", "flows.newModule", CollectionsKt.listOf(new Step[]{goStep("flows"), clickStep("flows.project", "New"), clickStep("flows.newMenu", "New module")}), SetsKt.emptySet()), new Feature("flows.newScenario", "flows", "New scenario", "flows.newScenario", CollectionsKt.listOf(new Step[]{goStep("flows"), clickStep("flows.tree", "New scenario")}), SetsKt.emptySet()), new Feature("flows.newChain", "flows", "New chain", "flows.newChain", CollectionsKt.listOf(new Step[]{goStep("flows"), clickStep("flows.tree", "New chain")}), SetsKt.emptySet()), new Feature("flows.projectCollapsed", "flows", "Project column collapsed", "flows.projectCollapsed", CollectionsKt.listOf(new Step[]{goStep("flows"), clickStep("flows.project", "Collapse project panel")}), SetsKt.emptySet()), new Feature("settings.newCommand", "settings", "New custom command", "settings.newCommand", CollectionsKt.listOf(new Step[]{goStep("settings:devices"), clickStep("settings.devices", "Commands"), clickStep("settings.devices", "New command")}), SetsKt.emptySet()));
    }

    private List<Feature> editorHints() {
        return CollectionsKt.listOf(new Feature("editor.empty", "editor", "No unit open", "editor.empty", CollectionsKt.listOf(goStep("noSelection")), SetsKt.emptySet()), new Feature("editor.problems", "editor", "Problems", "editor.problems", CollectionsKt.listOf(goStep("unit:{unit}")), SetsKt.setOf("unit")), new Feature("editor.completion", "editor", "Completion", "editor.completion", editorCodeSteps("Cmd+Down Cmd+Space"), SetsKt.setOf("unit")), new Feature("editor.schemaDocs", "editor", "Command reference", "editor.schemaDocs", editorCodeSteps("Cmd+Up Alt+Right F1"), SetsKt.setOf("unit")), new Feature("editor.structure", "editor", "Structure", "editor.structure", editorCodeSteps("Cmd+F12"), SetsKt.setOf("unit")), new Feature("editor.quickFix", "editor", "Quick fix", "editor.quickFix", editorCodeSteps("Cmd+Up Down Alt+Right Alt+Enter"), SetsKt.setOf("unit")), new Feature("editor.refValue", "editor", "Profile value", "editor.refValue", CollectionsKt.listOf(new Step[]{goStep("unit:{unit}"), new Step.ClickText("editor.code", "@email", "Cmd")}), SetsKt.setOf("unit")), new Feature("editor.find", "editor", "Find", "editor.find", editorCodeSteps("Cmd+F"), SetsKt.setOf("unit")), new Feature("editor.goToLine", "editor", "Go to line", "editor.goToLine", editorCodeSteps("Cmd+L"), SetsKt.setOf("unit")), new Feature("console.network", "flows", "Console \u00b7 Network", "console.network", consoleSteps("Network"), SetsKt.setOf("unit")), new Feature("console.terminal", "flows", "Console \u00b7 Terminal", "console.terminal", consoleSteps("Terminal"), SetsKt.setOf("unit")), new Feature("inspector.settings", "flows", "Inspector settings", "inspector.settings", CollectionsKt.listOf(new Step[]{goStep("unit:{unit}"), goStep("inspector"), clickStep("inspector.panel", "Inspector settings")}), SetsKt.setOf("unit", "device")));
    }

    /**
     * The first and fourth arguments can differ: home.failureReport points at "failure.report",
     * the same key as the failure.report entry. home.failureReport and home.failureReason replay
     * the same two steps. scenario.inlineName scrolls scenario.steps by 30 before its click.
     */
    private List<Feature> scenarioHints() {
        return CollectionsKt.listOf(new Feature("scenario.flowEditor", "scenario", "Edit flow", "scenario.flowEditor", CollectionsKt.listOf(new Step[]{goStep("scenario:{scenario}"), clickStep("scenario.steps", "Edit flow")}), SetsKt.setOf("scenario")), new Feature("scenario.inlineName", "scenario", "Inline flow name", "scenario.inlineName", CollectionsKt.listOf(new Step[]{goStep("scenario:{scenario}"), new Step.Scroll("scenario.steps", 30), clickStep("scenario.steps", "Add unit \u00b7 Inline")}), SetsKt.setOf("scenario")), new Feature("failure.report", "scenario", "Failure report", "failure.report", CollectionsKt.listOf(new Step[]{goStep("scenario:{scenario}"), clickStep("scenario.steps", "why failed")}), SetsKt.setOf("scenario")), new Feature("chain.contents", "chain", "Chain \u00b7 scenario contents", "chain.contents", CollectionsKt.listOf(new Step[]{goStep("chain:{chain}"), clickStep("chain.slots", "SCENARIO")}), SetsKt.setOf("chain")), new Feature("home.nowRunning", "home", "Now running", "home.nowRunning", CollectionsKt.listOf(goStep("home")), SetsKt.emptySet()), new Feature("home.failureReport", "home", "Why failed (report)", "failure.report", CollectionsKt.listOf(new Step[]{goStep("home"), clickStep("home.nowRunning", "Why failed?")}), SetsKt.emptySet()), new Feature("home.failureReason", "home", "Why failed (no report)", "home.failureReason", CollectionsKt.listOf(new Step[]{goStep("home"), clickStep("home.nowRunning", "Why failed?")}), SetsKt.emptySet()), new Feature("mutation.progress", "mutation", "Strength check summary", "mutation.progress", CollectionsKt.listOf(goStep("strengthCheck")), SetsKt.emptySet()), new Feature("mutation.report", "mutation", "Strength check report", "mutation.report", CollectionsKt.listOf(new Step[]{goStep("strengthCheck"), clickStep("mutation.progress", "Report")}), SetsKt.emptySet()));
    }

    /**
     * For deep_links and network, the need repeats the target of the first Go step, e.g.
     * plugin:network for both network entries. plugin.mcp.assistant goes home yet needs
     * plugin:mcp, and agent.banner needs nothing.
     */
    private List<Feature> pluginHints() {
        return CollectionsKt.listOf(new Feature[]{new Feature("plugin.deepLinks.editor", "plugins", "Deep link editor", "plugin.deepLinks.editor", CollectionsKt.listOf(new Step[]{goStep("plugin:deep_links"), clickStep("plugin.deepLinks", "New link|Create first link")}), SetsKt.setOf("plugin:deep_links")), new Feature("plugin.network.mock", "plugins", "New mock", "plugin.network.mock", CollectionsKt.listOf(new Step[]{goStep("plugin:network"), clickStep("plugin.network", "Rules"), clickStep("plugin.network", "New rule")}), SetsKt.setOf("plugin:network")), new Feature("plugin.network.setup", "plugins", "Interceptor setup", "plugin.network.setup", CollectionsKt.listOf(new Step[]{goStep("plugin:network"), clickStep("plugin.network", "Setup")}), SetsKt.setOf("plugin:network")), new Feature("agent.banner", "plugins", "Agent session banner", "agent.banner", CollectionsKt.listOf(goStep("home")), SetsKt.emptySet()), new Feature("plugin.mcp.assistant", "plugins", "AI assistant", "plugin.mcp.assistant", CollectionsKt.listOf(new Step[]{goStep("home"), clickStep("", "Open assistant")}), SetsKt.setOf("plugin:mcp"))});
    }

    /**
     * git.createRepo and git.branchMenu run identical steps and differ only in their needs:
     * "nogit" for the first, "git" for the second. git.undo is the only entry here whose click
     * opens a confirmation.
     */
    private List<Feature> gitHints() {
        return CollectionsKt.listOf(new Feature[]{new Feature("git.createRepo", "git", "Create repository", "git.createRepo", CollectionsKt.listOf(new Step[]{goStep("home"), clickStep("git.branch", "")}), SetsKt.setOf("nogit")), new Feature("git.diff", "git", "Change diff", "git.diff", CollectionsKt.listOf(new Step[]{goStep("changes"), clickStep("git.changes", "{unit}")}), SetsKt.setOf("git", "unit")), new Feature("git.undo", "git", "Undo changes", "git.undo", CollectionsKt.listOf(new Step[]{goStep("changes"), confirmingClickStep("git.changes", "Undo|Discard|Revert")}), SetsKt.setOf("git")), new Feature("git.branchMenu", "git", "Branch menu", "git.branchMenu", CollectionsKt.listOf(new Step[]{goStep("home"), clickStep("git.branch", "")}), SetsKt.setOf("git"))});
    }

    /**
     * None of these entries starts with a Go step, unlike the entries in every other group.
     */
    private List<Feature> welcomeHints() {
        // welcome.screen has no steps at all. welcome.deleteProject hovers the {project} row
        // before its confirming click, but its needs hold only "welcome".
        return CollectionsKt.listOf(new Feature[]{new Feature("welcome.screen", "welcome", "Welcome", "welcome.screen", CollectionsKt.emptyList(), SetsKt.setOf("welcome")), new Feature("welcome.newProject", "welcome", "New project", "welcome.newProject", CollectionsKt.listOf(new Step[]{clickStep("welcome.screen", "New project")}), SetsKt.setOf("welcome")), new Feature("welcome.deleteProject", "welcome", "Delete project", "welcome.deleteProject", CollectionsKt.listOf(new Step[]{new Step.Hover("welcome.recents", "{project}"), confirmingClickStep("welcome.recents", "Remove project")}), SetsKt.setOf("welcome")), new Feature("welcome.importMenu", "welcome", "Import project", "welcome.importMenu", CollectionsKt.listOf(new Step[]{clickStep("welcome.screen", "Import project")}), SetsKt.setOf("welcome"))});
    }

    /**
     * The single entry has id mutation.running, but its fourth key is mutation.progress. Its steps
     * place two Wait steps, 4000 then 8000, around the Start check click, and it needs both a
     * scenario and a device.
     */
    private List<Feature> mutationHints() {
        return CollectionsKt.listOf(new Feature("mutation.running", "mutation", "Strength check running", "mutation.progress", CollectionsKt.listOf(new Step[]{goStep("runMutation:scenario:{scenario}"), new Step.Wait(4000L), clickStep("mutation.start", "Start check"), new Step.Wait(8000L)}), SetsKt.setOf("scenario", "device")));
    }

    private Step.Go goStep(String command) {
        return new Step.Go(command);
    }

    /**
     * The opensConfirm flag is passed explicitly as false, its default.
     */
    private Step.Click clickStep(String landmark, String label) {
        return new Step.Click(landmark, label, false);
    }

    /**
     * A click that opens a confirmation: opensConfirm is true.
     */
    private Step.Click confirmingClickStep(String landmark, String label) {
        // Used by exactly three entries: app.confirm, git.undo and welcome.deleteProject.
        return new Step.Click(landmark, label, true);
    }

    /**
     * Two-step prefix: run the flows command, then right-click the given label in flows.tree.
     * Every caller passes the literal "{unit}", and every feature built on it lists "unit" among
     * its needs.
     */
    private List<Step> flowsTreeSteps(String unit) {
        return CollectionsKt.listOf(new Step[]{goStep("flows"), new Step.RightClick("flows.tree", unit)});
    }

    /**
     * Always the two tree steps followed by a click on New in app.contextMenu.
     * flows.contextSubmenu and flows.newFolder build on this.
     */
    private List<Step> newSubmenuSteps() {
        return CollectionsKt.plus(flowsTreeSteps("{unit}"), clickStep("app.contextMenu", "New"));
    }

    /**
     * Three steps: open the unit, open the console, then click the named tab in console.panel.
     * console.network passes "Network" and console.terminal passes "Terminal".
     */
    private List<Step> consoleSteps(String panel) {
        return CollectionsKt.listOf(new Step[]{goStep("unit:{unit}"), goStep("console"), clickStep("console.panel", panel)});
    }

    /**
     * Two steps: open the unit, then send the whole key string to editor.code as one Step.Key. For
     * example, editor.quickFix sends "Cmd+Up Down Alt+Right Alt+Enter" as a single string.
     */
    private List<Step> editorCodeSteps(String keys) {
        return CollectionsKt.listOf(new Step[]{goStep("unit:{unit}"), new Step.Key("editor.code", keys)});
    }
}
