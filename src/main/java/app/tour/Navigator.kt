package app.tour

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Registry for the host app's destination provider and navigation handler,
 * plus listeners. StateFlow setters are an atomic store (no get-then-set races).
 */
object Navigator {
    // The registered destination provider, if any.
    private val providerState = MutableStateFlow<DestinationProvider?>(null)

    // The registered navigation handler, if any.
    private val handlerState = MutableStateFlow<DestinationHandler?>(null)

    /** A navigable destination. */
    data class Destination(
        val id: String,
        val description: String,
    )

    /** Supplies the host app's destinations. */
    interface DestinationProvider {
        /** The destinations this provider offers. */
        fun getDestinations(): List<Destination>

        /** Navigates to [destinationId]; null on success, else why it could not. */
        fun navigate(destinationId: String): String?
    }

    /** Performs navigation. */
    interface DestinationHandler {
        /** Id of the destination currently on screen; null while no project is open. */
        fun currentId(): String?

        /** Resets navigation. */
        fun clear()

        /** Navigates to [id]. */
        fun select(id: String)

        /** Looks up [id] without navigating; null if unknown. */
        fun resolve(id: String): String?
    }

    /** Registers [provider], replacing any previous one. */
    fun setProvider(provider: DestinationProvider) {
        providerState.value = provider
    }

    /** Unregisters [provider] if it is the one registered. */
    fun clearProvider(provider: DestinationProvider) {
        // The provider is cleared only if it is still the registered one, so a late clear from a
        // replaced provider leaves its successor in place.
        providerState.compareAndSet(provider, null)
    }

    /** The registered destination provider, or null. */
    val provider: DestinationProvider?
        get() = providerState.value

    /** Registers [handler], replacing any previous one. */
    fun setHandler(handler: DestinationHandler) {
        handlerState.value = handler
    }

    /** Unregisters [handler] if it is the one registered. */
    fun clearHandler(handler: DestinationHandler) {
        // As with the provider, only the handler still registered is cleared, so a replaced
        // handler cannot drop the newer one.
        handlerState.compareAndSet(handler, null)
    }

    /** The registered navigation handler, or null. */
    val handler: DestinationHandler?
        get() = handlerState.value

    /**
     * This is a set, so registering the same listener twice keeps one entry and it runs once.
     */
    private val listeners = mutableSetOf<() -> Unit>()

    /** Register a callback run by [notifyListeners]. */
    fun addListener(listener: () -> Unit) { listeners.add(listener) }

    /** Unregister a callback registered via [addListener]. */
    fun removeListener(listener: () -> Unit) { listeners.remove(listener) }

    /** Runs every registered listener. */
    fun notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners while the others are being
        // run.
        listeners.toList().forEach { it() }
    }
}
