package app.tour

/**
 * A navigable screen, parsed from its string form. An unknown string is
 * rejected with a message instead of being ignored.
 */
sealed interface Destination {
    /** A fixed top-level screen: any id without ':'. */
    data class Fixed(val id: String) : Destination

    /** One plugin's own screen: "plugin:<id>". */
    data class Plugin(val id: String) : Destination

    /** A tab inside Settings: "settings:<section>". */
    data class Settings(val section: String) : Destination

    /** An item's detail page: "<kind>:<name>" where kind ∈ unit/scenario/chain. */
    data class Item(val kind: String, val name: String) : Destination

    /**
     * An action on an item: "<action>:<kind>:<name>", where action is
     * "runMutation" or "history". Building one does not start anything.
     */
    data class ItemAction(val action: String, val kind: String, val name: String) : Destination

    /** The "close" destination. */
    data object Close : Destination

    companion object {
        /** Kinds `<kind>:<name>` accepts. */
        private val scenarioKinds = setOf("unit", "scenario", "chain")

        /** The settings tabs; "developer" is only listed when developer mode is enabled. */
        val settingsSections: List<String> = buildList {
            addAll(
                listOf(
                    "appearance", "runs", "drivers", "devices", "setup", "shortcuts",
                    "storage", "updates", "privacy", "license", "help",
                ),
            )
            // Read once, when the companion is initialized; toggling developer mode later does not
            // change this list.
            if (Developer.isEnabled) add("developer")
        }

        fun parse(s: String): Result<Destination> {
            // Checked before the colon test, otherwise "close" would parse as Fixed("close").
            if (s == "close") return Result.success(Close)
            val prefix = s.substringBefore(':')
            // Splits at the first ':', so "unit:a:b" gives prefix "unit" and rest "a:b"; names may
            // contain ':'.
            val rest = s.substringAfter(':', "")
            return when {
                !s.contains(':') -> Result.success(Fixed(s))
                // "plugin:" with nothing after it matches no branch and ends in the
                // unknown-destination failure.
                prefix == "plugin" && rest.isNotEmpty() -> Result.success(Plugin(rest))
                prefix == "settings" ->
                    if (rest in settingsSections) Result.success(Settings(rest))
                    else fail("No settings section '$rest'. Sections: ${settingsSections.joinToString()}.")
                // An empty name is rejected here rather than becoming Item(kind, "").
                prefix in scenarioKinds ->
                    if (rest.isEmpty()) fail("Name the $prefix: $prefix:<name>.")
                    else Result.success(Item(prefix, rest))
                prefix in actionNames -> parseItemAction(prefix, rest)
                else -> fail("Unknown destination '$s'. Call ui_destinations.")
            }
        }

        // The action prefixes `<action>:<kind>:<name>` accepts.
        private val actionNames = setOf("runMutation", "history")

        /**
         * For "history:scenario:Sample", rest is "scenario:Sample", giving kind "scenario" and
         * name "Sample".
         */
        private fun parseItemAction(action: String, rest: String): Result<Destination> {
            val kind = rest.substringBefore(':')
            val name = rest.substringAfter(':', "")
            return if (kind in scenarioKinds && name.isNotEmpty()) {
                Result.success(ItemAction(action, kind, name))
            } else {
                fail("Use $action:<unit|scenario|chain>:<name>, e.g. $action:scenario:Sample regression.")
            }
        }

        private fun fail(message: String): Result<Destination> =
            Result.failure(IllegalArgumentException(message))
    }
}
