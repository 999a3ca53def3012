/*
 * Holds the theme in a StateFlow that App collects, so setTheme recomposes the window in the new
 * colours.
 */
package app.tour

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the current theme; starts with [Theme.DARK]. */
object ThemeStore {

    /** The theme state the window observes. */
    data class State(val theme: Theme)

    private val _state = MutableStateFlow(State(Theme.DARK))

    /** The current state. */
    val state: StateFlow<State> = _state.asStateFlow()

    /** Switches to [theme]. */
    fun setTheme(theme: Theme) {
        /**
         * A new State replaces the old one; setting the current theme again gives an equal value,
         * which a StateFlow does not emit.
         */
        _state.value = State(theme)
    }
}
