package app.tour;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Collection;
import java.util.List;

import app.tour.FeatureCatalog.FeatureEntry;
import app.tour.FeatureCatalog.HintStep;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * allHints builds fresh lists of entries on every call; nothing is cached.
 */
@StabilityInferred(parameters = 1)
public final class HintCatalog {
    public static final HintCatalog INSTANCE = new HintCatalog();

    private HintCatalog() {
    }

    public final List<FeatureEntry> allHints() {
        // Result order is flow, editor, scenario, plugin, mutation, git, then welcome, so mutation
        // entries come before git ones even though mutationHints is declared last.
        return CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) flowHints(), (Iterable) editorHints()), (Iterable) scenarioHints()), (Iterable) pluginHints()), (Iterable) mutationHints()), (Iterable) gitHints()), (Iterable) welcomeHints());
    }

    private final List<FeatureEntry> flowHints() {
        // Entries passing null, 32, null use the defaults constructor: mask 32 marks the sixth
        // argument, so the key set keeps its default. flows.newFolder yields four steps: run
        // "flows", open {unit} in flows.tree, click New, then click Folder in app.contextSubmenu.
        return CollectionsKt.listOf(new FeatureEntry("flows.contextMenu", "flows", "Tree context menu", "app.contextMenu", flowsTreeSteps("{unit}"), SetsKt.setOf("unit")), new FeatureEntry("flows.contextSubmenu", "flows", "Tree context \u00b7 New", "app.contextSubmenu", newSubmenuSteps(), SetsKt.setOf("unit")), new FeatureEntry("flows.newFolder", "flows", "New folder", "flows.newFolder", CollectionsKt.plus((Collection) newSubmenuSteps(), (HintStep.ClickStep) labeledStep("app.contextSubmenu", "Folder")), SetsKt.setOf("unit")), new FeatureEntry("flows.rename", "flows", "Rename", "flows.rename", CollectionsKt.plus((Collection) flowsTreeSteps("{unit}"), (HintStep.ClickStep) labeledStep("app.contextMenu", "Rename")), SetsKt.setOf("unit")), new FeatureEntry("flows.picker", "flows", "Move to folder", "flows.picker", CollectionsKt.plus((Collection) flowsTreeSteps("{unit}"), (HintStep.ClickStep) labeledStep("app.contextMenu", "Move to folder")), SetsKt.setOf("unit")), new FeatureEntry("app.confirm", "flows", "Delete confirmation", "app.confirm", CollectionsKt.plus((Collection) flowsTreeSteps("{unit}"), (HintStep.ClickStep) hiddenStep("app.contextMenu", "Delete")), SetsKt.setOf("unit")), new FeatureEntry("flows.newModule", "flows", "New module", "flows.newModule", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("flows"), labeledStep("flows.project", "New"), labeledStep("flows.newMenu", "New module")}), null, 32, null), new FeatureEntry("flows.newScenario", "flows", "New scenario", "flows.newScenario", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("flows"), labeledStep("flows.tree", "New scenario")}), null, 32, null), new FeatureEntry("flows.newChain", "flows", "New chain", "flows.newChain", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("flows"), labeledStep("flows.tree", "New chain")}), null, 32, null), new FeatureEntry("flows.projectCollapsed", "flows", "Project column collapsed", "flows.projectCollapsed", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("flows"), labeledStep("flows.project", "Collapse project panel")}), null, 32, null), new FeatureEntry("settings.newCommand", "settings", "New custom command", "settings.newCommand", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("settings:devices"), labeledStep("settings.devices", "Commands"), labeledStep("settings.devices", "New command")}), null, 32, null));
    }

    private final List<FeatureEntry> editorHints() {
        // The grouping key is the second argument, not the method an entry sits in. The console
        // and inspector entries here are grouped under "flows", and inspector.settings needs both
        // "unit" and "device".
        return CollectionsKt.listOf(new FeatureEntry("editor.empty", "editor", "No unit open", "editor.empty", CollectionsKt.listOf(stepOf("noSelection")), null, 32, null), new FeatureEntry("editor.problems", "editor", "Problems", "editor.problems", CollectionsKt.listOf(stepOf("unit:{unit}")), SetsKt.setOf("unit")), new FeatureEntry("editor.completion", "editor", "Completion", "editor.completion", editorCodeSteps("Cmd+Down Cmd+Space"), SetsKt.setOf("unit")), new FeatureEntry("editor.schemaDocs", "editor", "Command reference", "editor.schemaDocs", editorCodeSteps("Cmd+Up Alt+Right F1"), SetsKt.setOf("unit")), new FeatureEntry("editor.structure", "editor", "Structure", "editor.structure", editorCodeSteps("Cmd+F12"), SetsKt.setOf("unit")), new FeatureEntry("editor.quickFix", "editor", "Quick fix", "editor.quickFix", editorCodeSteps("Cmd+Up Down Alt+Right Alt+Enter"), SetsKt.setOf("unit")), new FeatureEntry("editor.refValue", "editor", "Profile value", "editor.refValue", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("unit:{unit}"), new HintStep.InputStep("editor.code", "@email", "Cmd")}), SetsKt.setOf("unit")), new FeatureEntry("editor.find", "editor", "Find", "editor.find", editorCodeSteps("Cmd+F"), SetsKt.setOf("unit")), new FeatureEntry("editor.goToLine", "editor", "Go to line", "editor.goToLine", editorCodeSteps("Cmd+L"), SetsKt.setOf("unit")), new FeatureEntry("console.network", "flows", "Console \u00b7 Network", "console.network", consoleSteps("Network"), SetsKt.setOf("unit")), new FeatureEntry("console.terminal", "flows", "Console \u00b7 Terminal", "console.terminal", consoleSteps("Terminal"), SetsKt.setOf("unit")), new FeatureEntry("inspector.settings", "flows", "Inspector settings", "inspector.settings", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("unit:{unit}"), stepOf("inspector"), labeledStep("inspector.panel", "Inspector settings")}), SetsKt.setOf("unit", "device")));
    }

    private final List<FeatureEntry> scenarioHints() {
        // home.failureReport and home.failureReason have identical steps and differ only in id and
        // target. home.failureReport targets "failure.report", which the scenario entry of that id
        // also targets.
        return CollectionsKt.listOf(new FeatureEntry("scenario.flowEditor", "scenario", "Edit flow", "scenario.flowEditor", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("scenario:{scenario}"), labeledStep("scenario.steps", "Edit flow")}), SetsKt.setOf("scenario")), new FeatureEntry("scenario.inlineName", "scenario", "Inline flow name", "scenario.inlineName", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("scenario:{scenario}"), new HintStep.IndexedStep("scenario.steps", 30), labeledStep("scenario.steps", "Add unit \u00b7 Inline")}), SetsKt.setOf("scenario")), new FeatureEntry("failure.report", "scenario", "Failure report", "failure.report", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("scenario:{scenario}"), labeledStep("scenario.steps", "why failed")}), SetsKt.setOf("scenario")), new FeatureEntry("chain.contents", "chain", "Chain \u00b7 scenario contents", "chain.contents", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("chain:{chain}"), labeledStep("chain.slots", "SCENARIO")}), SetsKt.setOf("chain")), new FeatureEntry("home.nowRunning", "home", "Now running", "home.nowRunning", CollectionsKt.listOf(stepOf("home")), null, 32, null), new FeatureEntry("home.failureReport", "home", "Why failed (report)", "failure.report", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("home"), labeledStep("home.nowRunning", "Why failed?")}), null, 32, null), new FeatureEntry("home.failureReason", "home", "Why failed (no report)", "home.failureReason", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("home"), labeledStep("home.nowRunning", "Why failed?")}), null, 32, null), new FeatureEntry("mutation.progress", "mutation", "Strength check summary", "mutation.progress", CollectionsKt.listOf(stepOf("strengthCheck")), null, 32, null), new FeatureEntry("mutation.report", "mutation", "Strength check report", "mutation.report", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("strengthCheck"), labeledStep("mutation.progress", "Report")}), null, 32, null));
    }

    private final List<FeatureEntry> pluginHints() {
        return CollectionsKt.listOf((Object[]) new FeatureEntry[]{new FeatureEntry("plugin.deepLinks.editor", "plugins", "Deep link editor", "plugin.deepLinks.editor", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("plugin:deep_links"), labeledStep("plugin.deepLinks", "New link|Create first link")}), SetsKt.setOf("plugin:deep_links")), new FeatureEntry("plugin.network.mock", "plugins", "New mock", "plugin.network.mock", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("plugin:network"), labeledStep("plugin.network", "Rules"), labeledStep("plugin.network", "New rule")}), SetsKt.setOf("plugin:network")), new FeatureEntry("plugin.network.setup", "plugins", "Interceptor setup", "plugin.network.setup", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("plugin:network"), labeledStep("plugin.network", "Setup")}), SetsKt.setOf("plugin:network")), new FeatureEntry("agent.banner", "plugins", "Agent session banner", "agent.banner", CollectionsKt.listOf(stepOf("home")), null, 32, null), new FeatureEntry("plugin.mcp.assistant", "plugins", "AI assistant", "plugin.mcp.assistant", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("home"), labeledStep("", "Open assistant")}), SetsKt.setOf("plugin:mcp"))});
    }

    private final List<FeatureEntry> gitHints() {
        return CollectionsKt.listOf((Object[]) new FeatureEntry[]{new FeatureEntry("git.createRepo", "git", "Create repository", "git.createRepo", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("home"), labeledStep("git.branch", "")}), SetsKt.setOf("nogit")), new FeatureEntry("git.diff", "git", "Change diff", "git.diff", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("changes"), labeledStep("git.changes", "{unit}")}), SetsKt.setOf("git", "unit")), new FeatureEntry("git.undo", "git", "Undo changes", "git.undo", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("changes"), hiddenStep("git.changes", "Undo|Discard|Revert")}), SetsKt.setOf("git")), new FeatureEntry("git.branchMenu", "git", "Branch menu", "git.branchMenu", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("home"), labeledStep("git.branch", "")}), SetsKt.setOf("git"))});
    }

    private final List<FeatureEntry> welcomeHints() {
        // welcome.screen has no steps at all. welcome.deleteProject hovers the {project} row
        // before its hidden click, but its key set holds only "welcome".
        return CollectionsKt.listOf((Object[]) new FeatureEntry[]{new FeatureEntry("welcome.screen", "welcome", "Welcome", "welcome.screen", CollectionsKt.emptyList(), SetsKt.setOf("welcome")), new FeatureEntry("welcome.newProject", "welcome", "New project", "welcome.newProject", CollectionsKt.listOf((Object[]) new HintStep[]{labeledStep("welcome.screen", "New project")}), SetsKt.setOf("welcome")), new FeatureEntry("welcome.deleteProject", "welcome", "Delete project", "welcome.deleteProject", CollectionsKt.listOf((Object[]) new HintStep[]{new HintStep.HoverStep("welcome.recents", "{project}"), hiddenStep("welcome.recents", "Remove project")}), SetsKt.setOf("welcome")), new FeatureEntry("welcome.importMenu", "welcome", "Import project", "welcome.importMenu", CollectionsKt.listOf((Object[]) new HintStep[]{labeledStep("welcome.screen", "Import project")}), SetsKt.setOf("welcome"))});
    }

    private final List<FeatureEntry> mutationHints() {
        // The start click sits between waits of 4000 and 8000, 12000 in total. The target is
        // "mutation.progress", which the summary entry in scenarioHints also uses.
        return CollectionsKt.listOf(new FeatureEntry("mutation.running", "mutation", "Strength check running", "mutation.progress", CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("runMutation:scenario:{scenario}"), new HintStep.DelayStep(4000L), labeledStep("mutation.start", "Start check"), new HintStep.DelayStep(8000L)}), SetsKt.setOf("scenario", "device")));
    }

    private final HintStep.RunCommandStep stepOf(String command) {
        return new HintStep.RunCommandStep(command);
    }

    /**
     * Mask 4 marks the third parameter, so the false passed here gives way to the default.
     */
    private final HintStep.ClickStep labeledStep(String landmark, String label) {
        // Defaults constructor: the hidden flag keeps its default value
        return new HintStep.ClickStep(landmark, label, false, 4, null);
    }

    /**
     * The three-argument constructor sets the hidden flag explicitly, with no defaults mask.
     */
    private final HintStep.ClickStep hiddenStep(String landmark, String label) {
        return new HintStep.ClickStep(landmark, label, true);
    }

    /**
     * unit is passed through unchanged, so callers give the "{unit}" placeholder rather than a
     * concrete name.
     */
    private final List<HintStep> flowsTreeSteps(String unit) {
        return CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("flows"), new HintStep.OpenStep("flows.tree", unit)});
    }

    /**
     * Always the three tree steps followed by a click on New in app.contextMenu.
     * flows.contextSubmenu and flows.newFolder build on this.
     */
    private final List<HintStep> newSubmenuSteps() {
        return CollectionsKt.plus((Collection) flowsTreeSteps("{unit}"), (HintStep.ClickStep) labeledStep("app.contextMenu", "New"));
    }

    private final List<HintStep> consoleSteps(String panel) {
        return CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("unit:{unit}"), stepOf("console"), labeledStep("console.panel", panel)});
    }

    /**
     * keys is one space-separated string: "Cmd+Up Down Alt+Right Alt+Enter" holds four chords.
     */
    private final List<HintStep> editorCodeSteps(String keys) {
        return CollectionsKt.listOf((Object[]) new HintStep[]{stepOf("unit:{unit}"), new HintStep.EditorCodeStep("editor.code", keys)});
    }
}
