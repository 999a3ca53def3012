/*
 * Keeps the dev build's active preset in a StateFlow. resolve checks an id against a fixed list
 * and stores it, while "reset" goes through resetAll and sets the value to null. Every answer is
 * null on success or a message, which matches what the tool console turns into "Done." or an
 * error.
 */
package app.tour

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The dev build's test bench: applying a preset records it as the active preset, which the top
 * bar shows. Nothing here creates or passes a licence or plan check.
 */
object PluginCatalog {

    /** The presets the plan features name; "reset" clears the bench. */
    private val presets = listOf("pro-user", "team-user", "enterprise-managed", "update-required-3-days", "reset")

    private val _activePreset = MutableStateFlow<String?>(null)

    /** The applied preset, or null after a reset. */
    val activePreset: StateFlow<String?> = _activePreset.asStateFlow()

    /**
     * Applies the preset [presetId] ("reset" resets the bench). Returns null on success, or why
     * not: outside the dev build, or for an unknown id.
     */
    fun resolve(presetId: String): String? {
        // The dev-build check comes first, so outside the dev build even an unknown id gets this
        // message rather than the list of known ids.
        if (!SimulatedScreens.isDevBuild) return "Presets are only available in the dev build."
        if (presetId !in presets) return "Unknown preset '$presetId'. Known: ${presets.joinToString(", ")}."
        // "reset" is never stored, so activePreset never holds "reset"; it is either a real preset
        // or null.
        if (presetId == "reset") return resetAll()
        _activePreset.value = presetId
        return null
    }

    /** Clears the active preset. Returns null on success. */
    fun resetAll(): String? {
        _activePreset.value = null
        return null
    }
}
