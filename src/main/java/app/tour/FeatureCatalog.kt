package app.tour

/**
 * The tour and the generated documentation both describe *features*: a named outcome that takes
 * a landmark to reach and one or more steps. This is the single catalog that describes them;
 * both the tour runner and the writeup read it.
 *
 * The settings sections derive from [Destination.settingsSections]; the simulated screens derive from
 * [SimulatedScreens.getScreens]; the plugin pages come from one explicit list of plugin ids and landmarks.
 */
object FeatureCatalog {

    /** One thing to show. */
    data class Feature(
        val id: String,
        val area: String,
        val title: String,
        val landmark: String,
        val steps: List<Step>,
        /**
         * Capabilities this feature needs, such as `"unit"` or `"plugin:firebase"`.
         * Empty means no requirement.
         */
        val needs: Set<String> = emptySet(),
    )

    /**
     * describeStep is an exhaustive `when` over this sealed type, so a new step type will not
     * compile until it has a line there.
     */
    sealed interface Step {
        /**
         * Targets take forms such as "home", "settings:<section>", "plugin:<id>" or "unit:{unit}";
         * a braced placeholder stands for the item named in the feature's needs.
         */
        data class Go(val to: String) : Step
        /**
         * A blank label is described as the landmark alone, and a blank landmark with a label
         * reads as "the window". describeStep never prints opensConfirm.
         */
        data class Click(val landmark: String, val label: String, val opensConfirm: Boolean = false) : Step

        /** Click the control showing [text] inside [landmark] while holding [keys]; blank [keys] is a plain click. */
        data class ClickText(val landmark: String, val text: String, val keys: String) : Step
        /**
         * Rendered as "<keys> in <landmark>", with the keys text as given.
         */
        data class Key(val landmark: String, val keys: String) : Step
        /**
         * Described the same way as Click, so the blank-label and blank-landmark rules apply here
         * too.
         */
        data class RightClick(val landmark: String, val label: String) : Step
        /**
         * Unlike Click, the label is always quoted, even when blank, and the landmark is printed
         * as given.
         */
        data class Hover(val landmark: String, val label: String) : Step
        data class Scroll(val landmark: String, val notches: Int) : Step
        /**
         * Plan features use this to let a toast appear before the landmark is checked, for example
         * 3000 ms.
         */
        data class Wait(val ms: Long) : Step
        /**
         * Plan features reuse their own id as the preset id; "reset" is the test bench reset.
         */
        data class Preset(val id: String) : Step
        /**
         * Holds a SimulatedScreens screen route, always run from home.
         */
        data class Simulate(val state: String) : Step
    }

    /** Renders a step as a one-line instruction. */
    fun describeStep(step: Step): String = when (step) {
        is Step.Go -> "ui_navigate ${step.to}"
        is Step.Click -> "click ${describeTarget(step.landmark, step.label)}"
        is Step.Simulate -> "ui_simulate ${step.state}"
        is Step.Key -> "${step.keys} in ${step.landmark}"
        is Step.RightClick -> "right-click ${describeTarget(step.landmark, step.label)}"
        is Step.Hover -> "hover \"${step.label}\" in ${step.landmark}"
        is Step.Scroll -> "scroll ${step.landmark} by ${step.notches}"
        is Step.Wait -> "wait ${step.ms} ms"
        is Step.Preset -> "ui_preset ${step.id}"
        is Step.ClickText -> "${step.keys.takeIf { it.isNotBlank() }?.let { "$it-" } ?: ""}click \"${step.text}\" in ${step.landmark}"
    }

    /** The landmark alone when there is no label, else the quoted label inside the landmark. */
    private fun describeTarget(landmark: String, label: String): String =
        if (label.isBlank()) landmark else "\"$label\" in ${landmark.ifBlank { "the window" }}"

    /** Resets the test bench and returns to home. */
    private fun testBenchReset(id: String) = Feature(
        "plans.$id", "plans", "Test bench reset", "shell.topbar",
        listOf(Step.Preset("reset"), Step.Go("home")),
        needs = setOf("dev"),
    )

    /** A plan feature: applies the plan's preset, then runs [steps]. Always needs `dev`. */
    private fun planFeature(id: String, title: String, landmark: String, vararg steps: Step, needs: Set<String> = emptySet()) =
        Feature(
            "plans.$id", "plans", title, landmark,
            listOf(Step.Preset(id)) + steps,
            needs = setOf("dev") + needs,
        )

    /**
     * planFeature puts the preset first, so "pro-user" runs Preset("pro-user") then
     * Go("plugin:firebase") and needs {"dev", "plugin:firebase"}. Pro and Team open the same page
     * and differ only in landmark, locked versus open. The reset feature comes last so the bench
     * ends in its reset state.
     */
    private fun planFeatures(): List<Feature> = listOf(
        planFeature(
            "pro-user", "Pro plan · Firebase locked", "plan.locked",
            Step.Go("plugin:firebase"),
            needs = setOf("plugin:firebase"),
        ),
        planFeature(
            "team-user", "Team plan · Firebase open", "plugin.firebase",
            Step.Go("plugin:firebase"),
            needs = setOf("plugin:firebase"),
        ),
        planFeature(
            "enterprise-managed", "Enterprise · managed updates", "settings.updates",
            Step.Go("settings:updates"),
        ),
        // Its surface is a toast, so the steps wait on home for it to show.
        planFeature(
            "update-required-3-days", "Managed update · days left", "app.toasts",
            Step.Go("home"),
            Step.Wait(3000),
        ),
        testBenchReset("reset"),
    )

    /** The settings sections, one feature each. */
    private fun settingSections(): List<String> = Destination.settingsSections

    /**
     * Pairs of plugin id and landmark. Each id is used three ways: "deep_links" gives feature id
     * "plugin.deep_links", step Go("plugin:deep_links") and need "plugin:deep_links". The landmark
     * is spelled separately and does not follow the id's casing.
     */
    private fun pluginPairs(): List<Pair<String, String>> = listOf(
        "deep_links" to "plugin.deepLinks",
        "accessibility" to "plugin.accessibility",
        "firebase" to "plugin.firebase",
        "network" to "plugin.network",
        "mcp" to "plugin.mcp",
        "zephyr" to "plugin.zephyr",
        "migration" to "plugin.migration",
        "artifactory" to "plugin.artifactory",
        "profiler" to "plugin.profiler",
    )

    /**
     * Order here is the order of the catalog: hand-written features, one per settings section,
     * flows and editors, plugins, plans, simulated screens, then hints. The list is built once,
     * when the object is first used, so later changes to Destination.settingsSections or SimulatedScreens.getScreens()
     * do not show up. Simulated screens get id "section.route", start from home and always need
     * `dev`.
     */
    val features: List<Feature> = listOf(
        Feature("home", "home", "Home", "home.view", listOf(Step.Go("home"))),
        // The run picker itself, then each of its options from the same starting state.
        Feature("home.regressionRun", "home", "Run regression suite", "home.regressionRun", listOf(
            Step.Go("regressionRun"),
        )),
        Feature("home.regressionRun.balanced", "home", "Run suite · Balanced", "home.regressionRun.items", listOf(
            Step.Go("regressionRun"),
            Step.Click("home.regressionRun.split", "Balanced"),
        )),
        Feature("home.regressionRun.manual", "home", "Run suite · Manual", "home.regressionRun.devices", listOf(
            Step.Go("regressionRun"),
            Step.Click("home.regressionRun.split", "Manual"),
        )),
        Feature("home.regressionRun.presets", "home", "Run suite · Presets", "home.regressionRun.presetMenu", listOf(
            Step.Go("regressionRun"),
            Step.Click("home.regressionRun", "Presets"),
        )),
        Feature("shell.palette", "shell", "Command palette", "shell.palette", listOf(Step.Go("palette"))),
        Feature("shell.devicePicker", "shell", "Device picker", "shell.devicePicker", listOf(Step.Go("devicePicker"))),
        Feature("shell.deviceList", "shell", "Devices", "shell.deviceList", listOf(Step.Go("deviceList"))),
        Feature("shell.projectSwitcher", "shell", "Project switcher", "shell.projectSwitcher", listOf(Step.Go("projectSwitcher"))),
        Feature("plugins.dialog", "shell", "Plugins", "plugins.dialog", listOf(Step.Go("plugins"))),
        Feature("profiles.apps", "profiles", "Profiles · Apps", "profiles.apps", listOf(
            Step.Go("profiles"),
            Step.Click("profiles.dialog", "Apps"),
        )),
        Feature("profiles.params", "profiles", "Profiles · Params", "profiles.params", listOf(
            Step.Go("profiles"),
            Step.Click("profiles.dialog", "Params"),
        )),
        Feature("profiles.translations", "profiles", "Profiles · Translations", "profiles.translations", listOf(
            Step.Go("profiles"),
            Step.Click("profiles.dialog", "Translations"),
        )),
    ) +
        settingSections().map { section ->
            Feature("settings.$section", "settings", "Settings › $section", "settings.$section", listOf(Step.Go("settings:$section")))
        } +
        listOf(
        Feature("flows.newFlow", "flows", "New flow", "flows.newFlow", listOf(
            Step.Go("newFlow"),
        )),
        Feature("flows.newMenu", "flows", "Project · New menu", "flows.newMenu", listOf(
            Step.Go("flows"),
            Step.Click("flows.project", "New"),
        )),
        Feature("flows.optionsMenu", "flows", "Project · options menu", "flows.optionsMenu", listOf(
            Step.Go("flows"),
            Step.Click("flows.project", "Project options"),
        )),
        // Placeholders such as "{unit}" stand for the item named in the feature's needs.
        Feature("editor.view", "flows", "Unit editor", "editor.view", listOf(
            Step.Go("unit:{unit}"),
        ), needs = setOf("unit")),
        Feature("editor.runMenu", "flows", "Unit · Run menu", "run.menu", listOf(
            Step.Go("unit:{unit}"),
            Step.Click("editor.toolbar", "Run options"),
        ), setOf("unit")),
        Feature("editor.commands", "flows", "Commands panel", "editor.commands", listOf(
            Step.Go("unit:{unit}"),
            Step.Go("commands"),
        ), setOf("unit")),
        Feature("inspector.panel", "flows", "Inspector", "inspector.panel", listOf(
            Step.Go("unit:{unit}"),
            Step.Go("inspector"),
        ), setOf("unit", "device")),
        Feature("console.panel", "flows", "Run console", "console.panel", listOf(
            Step.Go("unit:{unit}"),
            Step.Go("console"),
        ), setOf("unit")),
        Feature("scenario.view", "scenario", "Scenario", "scenario.view", listOf(
            Step.Go("scenario:{scenario}"),
        ), setOf("scenario")),
        Feature("scenario.runMenu", "scenario", "Scenario · Run menu", "run.menu", listOf(
            Step.Go("scenario:{scenario}"),
            Step.Click("scenario.header", "Run options"),
        ), setOf("scenario")),
        Feature("scenario.mockGroups", "scenario", "Scenario · mock groups", "scenario.mockGroups", listOf(
            Step.Go("scenario:{scenario}"),
            Step.Click("scenario.header", "Mock groups"),
        ), setOf("scenario")),
        Feature("step.config", "scenario", "Step settings", "step.config", listOf(
            Step.Go("scenario:{scenario}"),
            Step.Click("scenario.steps", "always"),
        ), setOf("scenario")),
        Feature("chain.view", "chain", "Chain", "chain.view", listOf(
            Step.Go("chain:{chain}"),
        ), setOf("chain")),
        Feature("mutation.startUnit", "mutation", "Run Mutation · unit", "mutation.start", listOf(
            Step.Go("runMutation:unit:{unit}"),
        ), setOf("unit")),
        Feature("mutation.startScenario", "mutation", "Run Mutation · scenario", "mutation.start", listOf(
            Step.Go("runMutation:scenario:{scenario}"),
        ), setOf("scenario")),
        Feature("mutation.historyRuns", "mutation", "History · runs", "mutation.history", listOf(
            Step.Go("history:scenario:{scenario}"),
        ), setOf("scenario")),
        Feature("mutation.historyChecks", "mutation", "History · strength checks", "mutation.history", listOf(
            Step.Go("history:scenario:{scenario}"),
            Step.Click("mutation.history", "Mutation"),
        ), setOf("scenario")),
        Feature("git.changes", "git", "Changes", "git.changes", listOf(
            Step.Go("changes"),
        ), setOf("git")),
    ) + pluginPairs().map { (id, landmark) ->
        Feature("plugin.$id", "plugins", "Plugin · $id", landmark, listOf(
            Step.Go("plugin:$id"),
        ), needs = setOf("plugin:$id"))
    } + planFeatures() + SimulatedScreens.getScreens()
        .map { s ->
            Feature(
                "${s.section}.${s.route}", s.section, s.description, s.landmark,
                listOf(Step.Go("home"), Step.Simulate(s.route)),
                needs = setOf("dev"),
            )
        } +
        HintCatalog.INSTANCE.allHints()
}
