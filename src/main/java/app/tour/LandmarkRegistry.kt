/*
 * Holds the screenshot tour's fixed manifest, a single read-only list of Landmark entries, each
 * pairing an id with a caption and the composable the capture comes from. The singleton is set up
 * the first time LandmarkRegistry is touched, and the list is built once in that step. The banner
 * comments only group entries in source order, and id prefixes do not always follow them:
 * "plan.locked" sits under Root overlays and "editor.savedScreenshot" under Run outcomes. Any
 * reader of the list therefore gets entries in the order written here, not sorted by id or area.
 */
package app.tour

/**
 * The screenshot-tour manifest: one entry per capturable screen.
 *
 * Ids are dot-namespaced (`area.shot`). Overlays that only exist after an
 * interaction (menus, popovers, confirm dialogs, the blocking gate) have their
 * own entry.
 */
object LandmarkRegistry {

    /**
     * One manifest row, stored as three plain strings. As a data class it compares, hashes and
     * prints by these three values. Only the id tells rows apart, because many rows share a
     * composable: for example, "home.suiteRun.hide", "home.suiteRun.stop" and
     * "home.suiteRun.close" all name SuiteCardHeader. The composable field is free text rather
     * than one exact symbol. It may join alternatives with " / ", as in "LeftRail / TopRail", add
     * a part after a space, as in "RunDialogFooter RetriesStepper", or add a note in parentheses,
     * as in "WatchersStrip (chain)". Ids may have more than two dotted parts, such as
     * "home.regressionRun.presetMenu".
     */
    data class Landmark(
        /** Dot-namespaced key: `area.shot`. */
        val id: String,
        /** What the capture shows. */
        val what: String,
        /** The composable the shot comes from. */
        val composable: String,
    )

    /**
     * Built with listOf, so callers see a read-only List whose indices follow the order of the
     * lines below. Adding a shot means adding a row in the section it belongs to. Rows that must
     * be opened by an interaction first, such as menus, popups and confirm dialogs, get their own
     * id next to the screen they open from. Some ids end in a ":Android" or ":iOS" suffix, as in
     * "mutation.start.split:Android" and "mutation.start.split:iOS". These are two separate rows
     * that share the same composable and caption except for the platform.
     */
    val landmarks: List<Landmark> = listOf(

        // ── Root overlays ────────────────────────────────────────────────────

        Landmark("app.gate", "Blocking gate: unavailable / update required", "BlockingGateScreen"),
        Landmark("app.updatePrompt", "Update available prompt (app or plugin)", "UpdatePromptDialog"),
        Landmark("app.licenseBlock", "Licence blocking screen", "LicenseBlockingScreen"),
        Landmark("app.welcome", "First-launch welcome: Terms and privacy choices", "WelcomeDialog"),
        Landmark("plan.locked", "A feature the licence doesn't include: plan chip and Upgrade", "PlanLockedPanel"),
        Landmark("app.toasts", "Notifications (toasts)", "NotificationHost"),
        Landmark("app.confirm", "Confirm dialog or notice (delete, clear, errors)", "ConfirmDialog / NoticeDialog"),
        Landmark("app.contextMenu", "Right-click menu (RichContextMenuArea: the project tree's and others)", "RichContextMenuArea"),
        Landmark("app.contextSubmenu", "Context submenu (the tree's New ›)", "MenuItemRow"),
        Landmark("agent.banner", "AI agent session banner (own window)", "AgentBanner"),

        // ── Shell chrome ─────────────────────────────────────────────────────

        Landmark("welcome.screen", "Welcome screen", "WelcomeScreen"),
        Landmark("welcome.recents", "Recent projects", "RecentSection"),
        Landmark("welcome.importMenu", "Import menu (folder / zip)", "WelcomeRecents import menu"),
        Landmark("welcome.newProject", "New project dialog", "NewProjectDialog"),
        Landmark("welcome.deleteProject", "Delete / remove project dialog", "DeleteProjectDialog"),

        Landmark("shell.topbar", "Top bar", "CommandBar"),
        Landmark("shell.licenseBadge", "Licence status badge", "LicenseStatusBadge"),
        Landmark("shell.projectSwitcher", "Project switcher popup", "ProjectSwitcherPopup"),
        Landmark("shell.devicePicker", "Device picker popup", "DevicePickerPopup"),
        Landmark("shell.deviceList", "Devices dialog", "DeviceListDialog"),
        Landmark("shell.rail", "Navigation rail (side or top)", "LeftRail / TopRail"),
        Landmark("shell.statusBar", "Status bar", "ConductorStatusBar"),
        Landmark("shell.palette", "Command palette", "CommandPalette"),

        Landmark("shell.pluginTab", "Plugin tab content (or unavailable/gated)", "PluginTabContent"),

        // ── Home ─────────────────────────────────────────────────────────────

        Landmark("home.view", "Home tab", "HomeView"),
        Landmark("home.stats", "Stats strip", "StatsStrip"),
        Landmark("home.coverage", "Stats strip: project Coverage cell", "CoverageStatCell"),
        Landmark("home.nowRunning", "Now running strip", "NowRunningStrip"),
        Landmark("home.suiteRun", "Suite run card (while a suite runs and after)", "RegressionLiveCard"),
        Landmark("home.suiteRun.lanes", "Suite run card: one row per device", "RegressionLiveCard"),
        Landmark("home.suiteRun.hide", "Suite run card: Hide (shows the pill)", "SuiteCardHeader"),
        Landmark("home.suiteRun.stop", "Suite run card: Stop", "SuiteCardHeader"),
        Landmark("home.suiteRun.close", "Suite run card: Close (after the run)", "SuiteCardHeader"),
        Landmark("home.suiteRun.whyFailed", "Suite run card: Why failed?", "SuiteCardFooter"),
        Landmark("home.suiteRun.runAgain", "Suite run card: Run again", "SuiteCardFooter"),
        Landmark("home.suiteRun.pill", "Hidden suite run pill (bottom-right)", "SuiteRunPill"),
        Landmark("home.passRate", "Pass rate history card", "PassRateCard"),
        Landmark("home.recentRuns", "Recent runs card", "RecentRunsCard"),
        Landmark("home.recentRuns.suite", "Recent runs: a suite run's row", "RecentSuiteRow"),
        Landmark("home.pinned", "Pinned card", "PinnedCard"),
        Landmark("home.regressionRun", "Run regression suite dialog", "RegressionRunDialog"),
        Landmark("home.regressionRun.split", "Run suite: split control in the header (Same on each, Balanced, Manual)", "RunSplitControl"),
        Landmark("home.regressionRun.devices", "Run suite: device chips (pick devices; Manual: use a device, item counts)", "RunDeviceStrip"),
        Landmark("home.regressionRun.items", "Run suite: the suite by module, with filter and where or how long each runs", "RunItemList"),
        Landmark("home.regressionRun.manual", "Run suite: Manual plan columns, one per device; click one to open it in the picker", "ManualList"),
        Landmark("home.regressionRun.picker", "Run suite: Manual picker on the left for the open device (Scenarios for <device>)", "ManualPicker"),
        Landmark("home.regressionRun.retries", "Run suite: Retries per item stepper (footer)", "RunDialogFooter RetriesStepper"),
        Landmark("home.regressionRun.failFast", "Run suite: Stop on first failure switch (footer)", "RunDialogFooter FailFastSwitch"),
        Landmark("home.regressionRun.notice", "Run suite: preset note or why it can't apply", "NoticeRow"),
        Landmark("home.regressionRun.presetMenu", "Run suite: Preset menu", "RunPresetButton PresetMenu"),
        Landmark("home.regressionRun.savePreset", "Run suite: Save as preset", "SavePresetDialog"),
        Landmark("home.regressionRun.managePresets", "Run suite: Manage presets", "ManagePresetsDialog"),
        Landmark("home.failureReason", "Why failed dialog (no report)", "FailureReasonDialog"),

        // ── Flows (project tree) ─────────────────────────────────────────────

        Landmark("flows.project", "Project panel", "ProjectColumn"),
        Landmark("flows.projectCollapsed", "Collapsed project strip", "CollapsedProjectStrip"),
        Landmark("flows.tree", "Project tree", "ProjectTreeBody"),
        Landmark("flows.screenshots", "Project tree: Screenshots node (every saved picture; absent while there is none)", "ScreenshotsBranch"),
        Landmark("flows.screenshots.deleteUnused", "Delete unused screenshots confirmation", "ScreenshotsBranch ConfirmDialog"),
        Landmark("flows.assets.delete", "Delete a module's asset file confirmation", "AssetsSection ConfirmDialog"),
        Landmark("flows.screenshots.gallery", "Screenshot gallery (previous / next, thumbnails)", "ScreenshotGalleryDialog"),
        Landmark("flows.screenshots.gallery.order", "Screenshot gallery: order picker (Run order, Name, Date)", "ScreenshotGalleryDialog"),
        Landmark("flows.newMenu", "New ▾ menu", "ProjectColumnHeader new menu"),
        Landmark("flows.optionsMenu", "Project options menu", "ProjectColumnHeader options menu"),
        Landmark("flows.rename", "Rename dialog", "RenameDialog"),
        Landmark("flows.picker", "Move / add-to picker dialog", "PickerDialog"),
        Landmark("flows.newModule", "New module prompt", "NewModulePrompt"),
        Landmark("flows.newScenario", "New scenario prompt", "NewPipelinePrompt"),
        Landmark("flows.newChain", "New chain prompt", "NewChainPrompt"),
        Landmark("flows.newFolder", "New folder prompt", "NewFolderPrompt"),
        Landmark("flows.newFlow", "New flow dialog", "NewFlowDialog"),

        // ── Editor ───────────────────────────────────────────────────────────

        Landmark("editor.view", "Unit editor", "EditorView"),
        Landmark("editor.empty", "No editor open", "EditorView EmptyState"),
        Landmark("editor.tabs", "Editor tabs", "EditorTabsStrip"),
        Landmark("editor.toolbar", "Editor header: tabs, run controls, panels menu", "EditorToolbar"),
        Landmark("editor.panelsMenu", "Editor ⋮ menu: Command and Inspector panels", "EditorToolbar PanelsMenu"),

        Landmark("run.stop", "Stop, in Run's place while a run goes on (editor, scenario, chain)", "StopRunButton"),
        Landmark("run.menu", "Run ▾ menu (unit, scenario, chain)", "RunOptionsMenu"),
        Landmark("run.menu.coverage", "Run ▾ menu: Run with coverage", "RunOptionsMenu"),
        Landmark("run.menu.updateBaselines", "Run ▾ menu: Update baselines (units and scenarios with assertScreenshot)", "RunOptionsMenu"),
        Landmark("editor.code", "Code editor", "CodeEditor"),
        Landmark("editor.contextMenu", "Code editor context menu", "EditorTextContextMenu"),
        Landmark("editor.fileHistory", "Local / Git file history", "FileHistoryDialog"),
        Landmark("editor.problems", "Problems panel", "ProblemsPanel"),
        Landmark("editor.completion", "Completion popup", "CompletionPopup"),
        Landmark("editor.schemaDocs", "Command reference popup", "DocsPopup"),
        Landmark("editor.quickFix", "Quick fix popup", "QuickFixPopup"),
        Landmark("editor.structure", "Structure popover", "StructurePopover"),
        Landmark("editor.find", "Find / replace bar", "FindReplaceBar"),
        Landmark("editor.goToLine", "Go to line bar", "GoToLineBar"),
        Landmark("editor.refValue", "Profile / translation value popup", "ProfileRefValuePopup"),
        Landmark("editor.commands", "Commands panel", "CommandsPanel"),
        Landmark("inspector.panel", "Inspector", "InspectorPanel"),
        Landmark("inspector.settings", "Inspector preferences popup", "InspectorSettingsButton popup"),
        Landmark("inspector.screen", "Device mirror", "ScreenshotPanel"),
        Landmark("inspector.nodeDetail", "Node detail panel", "NodeDetailPanel"),
        Landmark("inspector.nodeDetail.folded", "Node detail panel, folded", "FoldableDetails"),
        Landmark("console.panel", "Run console", "RunConsole"),
        Landmark("console.logs", "Console logs tab", "RunConsoleLogs"),
        Landmark("console.network", "Console network tab", "RunConsoleNetwork"),
        Landmark("console.terminal", "Console terminal tab", "TerminalBody"),

        // ── Pipelines ────────────────────────────────────────────────────────

        Landmark("scenario.view", "Scenario page", "PipelineView"),
        Landmark("scenario.header", "Scenario header", "PipelineHeader"),
        Landmark("scenario.steps", "Scenario steps", "PipelineStepList"),
        Landmark("scenario.watchers", "Scenario watchers strip", "WatchersStrip"),
        Landmark("scenario.watcherPill", "Watcher pill", "WatchersStrip pill"),
        Landmark("scenario.addWatcher", "Add watcher button", "WatchersStrip"),
        Landmark("scenario.watcherPicker", "Add watcher dialog", "WatcherPickerDialog"),
        Landmark("scenario.watcherMenu", "Watcher menu (max runs, remove)", "WatcherPillMenu"),
        Landmark("scenario.watcherHitLine", "Watcher hit line under a step", "StepWatcherHits"),
        Landmark("step.config", "Step / slot settings drawer", "StepConfigDrawer"),
        Landmark("scenario.library", "Flow library", "FlowLibrarySidebar"),
        Landmark("scenario.mockGroups", "Active mock groups popup", "MockGroupsButton popup"),
        Landmark("scenario.mockRules", "Mock rule picker of a scenario or chain", "MockRulesDialog"),
        Landmark("scenario.flowEditor", "Edit flow / inline flow dialog", "ConductorFlowEditorDialog"),
        Landmark("scenario.inlineName", "Inline flow name prompt", "InlineFlowNamePrompt"),

        // ── Chains ───────────────────────────────────────────────────────────

        Landmark("chain.view", "Chain page", "ChainView"),
        Landmark("chain.header", "Chain header", "ChainHeader"),
        Landmark("chain.slots", "Chain slots", "ChainSlotList"),
        Landmark("chain.watchers", "Chain watchers strip", "WatchersStrip (chain)"),
        Landmark("chain.watcherPill", "Chain watcher pill", "WatchersStrip pill (chain)"),
        Landmark("chain.addWatcher", "Add chain watcher button", "WatchersStrip (chain)"),
        Landmark("chain.watcherPicker", "Add chain watcher dialog", "WatcherPickerDialog (chain)"),
        Landmark("chain.watcherMenu", "Chain watcher menu (max runs, remove)", "WatcherPillMenu (chain)"),
        Landmark("chain.contents", "Scenario contents drawer", "PipelineContentsDrawer"),
        Landmark("chain.library", "Chain library", "ChainLibrarySidebar"),

        // ── Run outcomes ─────────────────────────────────────────────────────

        Landmark("failure.report", "Failure report dialog", "FailureReportDialog"),
        Landmark("failure.screenshotChecks", "Failure report screenshot checks", "ScreenshotChecksCard"),
        Landmark("failure.screenshotCompare", "Screenshot compare dialog", "ScreenshotCompareDialog"),
        Landmark("editor.savedScreenshot", "Saved screenshot dialog", "SavedScreenshotDialog"),

        // ── Mutation testing ─────────────────────────────────────────────────

        Landmark("mutation.start", "Run Mutation start dialog", "MutationStartDialog"),
        Landmark("mutation.start.go", "Run Mutation: Start check / Start on N devices", "MutationStartDialog StartFooter"),
        Landmark("mutation.start.split:Android", "Run Mutation: Android devices Split / Each runs all", "MutationStartDevices SplitSwitch"),
        Landmark("mutation.start.split:iOS", "Run Mutation: iOS devices Split / Each runs all", "MutationStartDevices SplitSwitch"),
        Landmark("mutation.progress", "Run Mutation progress / summary", "MutationProgressDialog"),
        Landmark("mutation.report.platform", "Strength check report: which platform it shows", "MutationOverlays SegmentedSwitch"),
        Landmark("mutation.progress.platform:Android", "Run Mutation progress: Android's devices", "MutationProgressLanes PlatformSection"),
        Landmark("mutation.progress.platform:iOS", "Run Mutation progress: iOS's devices", "MutationProgressLanes PlatformSection"),
        Landmark("mutation.chip", "Strength check chip", "MutationStatusChip"),
        Landmark("mutation.history", "History dialog (runs, strength checks)", "MutationHistoryDialog"),
        Landmark("history.run.coverage", "History › Runs: a run's Coverage cell", "HistoryRunsTable CoverageCell"),
        Landmark("editor.coverageChip", "Coverage chip beside Run", "CoverageChip"),
        Landmark("scenario.coverageChip", "Scenario header: Coverage chip beside Run", "ScenarioRunControls CoverageChip"),
        Landmark("chain.coverageChip", "Chain header: Coverage chip beside Run", "ScenarioRunControls CoverageChip"),
        Landmark("mutation.report", "Visual report dialog", "MutationReportDialog"),
        Landmark("mutation.report.views", "Report view tabs (Breaks, Coverage)", "MutationReportDialog"),
        Landmark("mutation.report.notCounted", "Coverage view: a pass-through screen's not-counted note", "MutationReportDialog Legend"),
        Landmark("coverage.project", "Project coverage dialog (screens across units)", "ProjectCoverageDialog"),
        Landmark("coverage.project.sort", "Project coverage: sort chips", "ProjectCoverageDialog"),
        Landmark("coverage.project.screens", "Project coverage: screen cards grid", "ProjectCoverageDialog"),
        Landmark("coverage.project.runMissing", "Project coverage: Run with coverage for units without", "ProjectCoverageDialog Footer"),
        Landmark("coverage.project.screen", "Project coverage: one screen's combined boxes", "ProjectScreenDialog"),

        // ── Git ──────────────────────────────────────────────────────────────

        Landmark("git.branch", "Branch widget", "BranchWidget"),
        Landmark("git.branchMenu", "Branch menu", "BranchMenu"),
        Landmark("git.createRepo", "Create repository dialog", "CreateRepositoryDialog"),
        Landmark("git.trust.chip", "Branch widget: Not trusted chip", "BranchChip"),
        Landmark("git.trust.dialog", "Trust repository dialog", "TrustRepositoryDialog"),
        Landmark("git.trust", "Trust repository dialog: Trust", "TrustRepositoryDialog"),
        Landmark("git.trust.revoke", "Branch menu: Don't trust", "BranchMenu"),
        Landmark("git.changes", "Changes panel", "ChangesPanel"),
        Landmark("git.diff", "Change diff view", "ChangeDiffView"),
        Landmark("git.undo", "Undo changes confirm", "UndoConfirm"),

        // ── Profiles and translations ────────────────────────────────────────

        Landmark("profiles.dialog", "Profiles dialog", "ProfilesDialog"),
        Landmark("profiles.apps", "Apps tab", "AppsPane"),
        Landmark("profiles.params", "Params tab", "ParamsPane"),
        Landmark("profiles.params.secret", "Params › secret key values", "ParamSecretDetail"),
        Landmark("profiles.params.request", "Params › request editor", "ParamRequestModal"),
        Landmark("profiles.params.test", "Params › request Send", "ParamRequestSendBar"),
        Landmark("profiles.translations", "Translations tab", "TranslationsPane"),

        // ── Settings ─────────────────────────────────────────────────────────

        Landmark("settings.dialog", "Settings dialog", "SettingsDialog"),
        Landmark("settings.appearance", "Settings › Appearance", "SettingsAppearanceSection"),
        Landmark("settings.runs", "Settings › Runs", "SettingsRunsSection"),
        Landmark("settings.drivers", "Settings › Drivers", "SettingsDriversSection"),
        Landmark("settings.devices", "Settings › Devices", "SettingsDevicesSection"),
        Landmark("settings.devices.iphoneNetwork", "Settings › Devices › Setup: Network on iPhones", "IphoneNetworkRowContent"),
        Landmark("settings.setup", "Settings › Library setup", "LibrarySetupSection"),
        Landmark("settings.shortcuts", "Settings › Shortcuts", "SettingsShortcutsSection"),
        Landmark("settings.storage", "Settings › Storage", "SettingsStorageSection"),
        Landmark("settings.updates", "Settings › Updates", "SettingsUpdatesSection"),
        Landmark("settings.privacy", "Settings › Privacy", "SettingsPrivacySection"),
        Landmark("settings.developer", "Settings: Developer (dev copy test bench)", "DeveloperSection"),
        Landmark("settings.license", "Settings › License", "LicenseSection"),
        Landmark("settings.help", "Settings › Help", "SettingsHelpSection"),
        Landmark("settings.newCommand", "New custom command dialog", "NewCommandDialog"),

        // ── Plugins ──────────────────────────────────────────────────────────

        Landmark("plugins.dialog", "Plugins dialog", "PluginsDialog"),
        Landmark("plugins.list", "Plugin list", "PluginsListPane ListPane"),
        Landmark("plugins.details", "Plugin details", "PluginsDetailsPane"),
        Landmark("plugin.deepLinks", "Deep links", "DeepLinkScreen"),
        Landmark("plugin.deepLinks.editor", "Deep link editor dialog", "DeepLinkEditorDialog"),
        Landmark("plugin.accessibility", "Accessibility", "AccessibilityScreen"),
        Landmark("plugin.firebase", "Firebase workbench", "FirebaseWorkbenchScreen"),
        Landmark("plugin.network", "Network", "NetworkLogsScreen"),
        Landmark("plugin.network.mock", "New / edit mock dialog", "CreateMockDialog"),
        Landmark("plugin.network.replacer", "New replacer dialog (request rewrite)", "ReplacerDialog"),
        Landmark("plugin.network.setup", "Interceptor setup", "InterceptorSetupModal"),
        Landmark("plugin.network.recordGroup", "Record group menu / Stop and review (Traffic header)", "RecordGroupButton"),
        Landmark("plugin.network.recording", "Recording group side panel", "RecordingPanel"),
        Landmark("plugin.network.saveGroup", "Save as mock group dialog", "SaveGroupDialog"),
        Landmark("plugin.zephyr", "Zephyr", "ZephyrPanel"),
        Landmark("plugin.artifactory", "Artifactory", "ArtifactoryPanel"),
        Landmark("plugin.profiler", "Profiler", "ProfilerPanel"),
        Landmark("plugin.profiler.live", "Profiler session in progress", "SessionLive"),
        Landmark("artifactory.addSource", "Artifactory Add source button", "SourcesBar"),
        Landmark("artifactory.sourceDialog", "Artifactory add / edit source dialog", "SourceDialog"),
        Landmark("artifactory.install", "Artifactory Install button", "InstallSection"),
        Landmark("plugin.zephyr.push", "Zephyr push detail dialog", "PushDetailDialog"),
        Landmark("plugin.migration", "Migration", "MigrationPanel"),
        Landmark("zephyr.linkCase", "Link case chip (scenario header)", "ScenarioCaseChip"),
        Landmark("zephyr.caseChip", "Linked case chip (scenario header)", "ScenarioCaseChip"),
        Landmark("zephyr.linkPopover", "Link Zephyr case popover", "LinkCasePopover"),
        Landmark("zephyr.chainCoverage", "Linked scenarios chip (chain header)", "ChainCoverageChip"),
        Landmark("zephyr.runBadge", "Zephyr run badge", "RunCaseBadge"),
        Landmark("zephyr.cases", "Zephyr › Cases (case browser)", "CasesSection"),
        Landmark("zephyr.casesSource", "Zephyr › Cases source, projects and search", "CasesSourceBar"),
        Landmark("zephyr.casesFilters", "Zephyr › Cases filters", "CasesFilterBar"),
        Landmark("zephyr.folders", "Zephyr › Cases folder tree", "FolderNav"),
        Landmark("zephyr.caseDetail", "Zephyr › Cases detail panel", "CaseDetailPanel"),
        Landmark("zephyr.createScenario", "Create scenario from a Zephyr case", "CreateScenarioDialog"),
        Landmark("plugin.mcp", "MCP server settings", "McpSettingsPanel"),
        Landmark("plugin.mcp.assistant", "AI assistant panel", "AssistantOverlay"),
        Landmark("plugin.mcp.approval", "Approval card for an agent's tool call", "ApprovalCard"),
        Landmark("plugin.mcp.menu", "Assistant menus (model, approval mode)", "ComposerFooter menu"),
    )
}
