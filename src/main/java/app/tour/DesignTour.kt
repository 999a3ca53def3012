/*
 * Drives a design tour as one background coroutine. startTour checks the request, seeds the status
 * and launches a job that switches the theme for each pass and runs runTourStep for each picked
 * feature. Each step runs the feature through ElementQuery, waits for its landmark window,
 * captures it at normal and doubled scale, and hands the images and element entries to a
 * TourExporter. Progress goes through the shared statusState, which callers watch via status.
 * However the loop ends, a non-cancellable cleanup writes the manifest, restores the theme and
 * project, and then marks the tour stopped.
 */
package app.tour

import app.tour.FeatureCatalog.Feature
import ge.devtool.app.storage.AppLogger
import ge.devtool.app.storage.AppPaths
import ge.devtool.app.storage.supervisedScope
import java.awt.Window
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Runs a design tour: opens every selected feature in each requested theme,
 * captures it into a design bundle, and restores the app afterwards.
 *
 * It refuses to start without an agent session.
 */
object DesignTour {

    /**
     * Progress snapshot published through status. done counts the steps attempted, while captured
     * and skipped copy the exporter's own counts.
     */
    data class Status(
        val running: Boolean = false,
        val dir: String? = null,
        val done: Int = 0,
        val total: Int = 0,
        val current: String? = null,
        val captured: Int = 0,
        val skipped: Int = 0,
        val error: String? = null,
    )

    /**
     * Only this object writes it, and each change replaces or copies the whole Status.
     */
    private val statusState = MutableStateFlow(Status())
    val status: StateFlow<Status> = statusState.asStateFlow()

    private val scope = supervisedScope()
    private var tourJob: Job? = null

    /**
     * Starts the tour and returns the error to answer with, or null.
     */
    @Synchronized
    fun startTour(
        themes: List<String>,
        ids: Set<String>,
        reason: String,
        values: Map<String, String>,
    ): String? {
        // A finished or cancelled job is inactive, so a new tour may start once the previous one
        // ends.
        if (tourJob?.isActive == true) return "A tour is already running: call ui_tour_status."
        if (!SessionGuard.isActive()) {
            return "No agent session: run any ui_* action first so the user can allow it."
        }

        // An empty id set selects every feature. Otherwise each entry may name a feature id or an
        // area, so an area name picks every feature in that area.
        val picked = FeatureCatalog.features.filter { ids.isEmpty() || it.id in ids || it.area in ids }
        if (picked.isEmpty()) {
            return "No feature matches $ids. Call ui_features for the ids and areas."
        }
        // The non-local return leaves startTour at the first unrecognised name, before the status
        // or a job is touched.
        val chosenThemes = themes.map { name ->
            themeByName(name) ?: return "Unknown theme $name: use dark or light."
        }

        // Each tour writes to a new folder named after its start time, down to the second.
        val dir = File(AppPaths.dataDir, "design-bundles/${SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())}")
        // Replaces any status left from an earlier tour, which clears its counts and error.
        statusState.value = Status(
            running = true,
            dir = dir.path,
            // One pass per theme; a tour with no named theme is a single pass.
            total = picked.size * themes.size.coerceAtLeast(1),
        )
        SessionGuard.recordAction("tour", dir.path, reason)

        tourJob = scope.launch {
            // Cleared here so that resetTestBench only runs if a step applied a preset during
            // this tour.
            ElementQuery.presetApplied = false
            val exporter = TourExporter(dir)
            // Read on the main thread before any pass, so finishTour can reopen the same project
            // afterwards.
            val project = UiDispatcher.runOnMain { PollConfig.currentProjectName() }
            val original = ThemeStore.state.value.theme
            // A single null pass keeps the current theme and gives each step a null theme label.
            val passes = if (themes.isEmpty()) listOf<Theme?>(null) else chosenThemes
            var failure: Throwable? = null
            try {
                for (theme in passes) {
                    if (theme != null) {
                        ThemeStore.setTheme(theme)
                        // Gives the UI time to redraw in the new theme before the first capture.
                        delay(600)
                    }
                    for (feature in picked) {
                        runTourStep(exporter, feature, theme?.name?.lowercase(), values, project)
                    }
                }
            } catch (e: CancellationException) {
                // Kept so it can be rethrown after cleanup, which leaves the job ending as
                // cancelled.
                failure = e
            } catch (e: Exception) {
                // An ordinary failure stops the tour and is recorded in the status.
                AppLogger.e("DesignTour", "Design tour stopped", e)
                // Falls back to the exception's class name when it has no message.
                statusState.update { it.copy(error = e.message ?: e::class.simpleName) }
            } catch (e: Throwable) {
                // Rethrown once the cleanup below has run.
                failure = e
            }

            // Cleanup runs whatever happened above and must not be cancelled.
            withContext(NonCancellable) {
                // A null entry stands for the pass run in the unchanged theme.
                val themeNames = passes.map { it?.name?.lowercase() }
                runCatching {
                    // A manifest failure is only logged, so the theme and project are still
                    // restored.
                    exporter.writeManifest(themeNames, awaitWindowSize(), picked.map { it.landmark }.toSet())
                }.onFailure { AppLogger.e("DesignTour", "Design bundle manifest not written", it) }

                if (ThemeStore.state.value.theme != original) {
                    ThemeStore.setTheme(original)
                }
                resetTestBench()
                finishTour(project)
                // Set only after every cleanup step, so running=false is published once the theme
                // and project are back.
                statusState.update { it.copy(running = false, current = null) }
            }
            // Rethrows a cancellation or a non-Exception throwable. Ordinary exceptions were
            // already recorded in error.
            failure?.let { throw it }
        }
        return null
    }

    /**
     * Resets the test bench; failures are only logged.
     */
    private suspend fun resetTestBench() {
        // Skipped unless a step applied a preset during this tour, because the job clears the flag
        // when it starts.
        if (!ElementQuery.presetApplied) return
        // A non-null result from resetAll is treated as a message and only logged.
        runCatching { withContext(Dispatchers.IO) { PluginCatalog.resetAll() } }
            .onSuccess { if (it != null) AppLogger.w("DesignTour", "Test bench not reset: $it") }
            .onFailure { AppLogger.e("DesignTour", "Test bench reset failed", it) }
    }

    /** Reopens the project, goes back home and closes open panels. */
    private suspend fun finishTour(project: String?) {
        // A null result means the reopen succeeded. A thrown exception becomes its message, so
        // both failures take the same error path.
        val reopenError = runCatching { PollConfig().reopenProject(false, project, true) }
            .getOrElse { it.message ?: "failed" }
        if (reopenError != null) {
            AppLogger.e("DesignTour", "Design tour couldn't reopen the project: $reopenError")
            statusState.update {
                // Keeps an earlier error, such as the one that stopped the tour, and adds this one
                // only when none is set.
                it.copy(error = it.error ?: "Couldn't reopen the project: $reopenError")
            }
        }
        // Navigation and popup cleanup are skipped once the session has ended.
        if (!SessionGuard.isActive()) return
        runCatching { UiDispatcher.runOnMain { Navigator.provider?.navigate("home") } }
            .onFailure { AppLogger.e("DesignTour", "Design tour couldn't return home", it) }
        runCatching { ElementQuery.dismissPopups() }
            .onFailure { AppLogger.e("DesignTour", "Design tour couldn't close panels", it) }
    }

    /** One pass over one feature: check it, then capture it or record the skip. */
    private suspend fun runTourStep(
        exporter: TourExporter,
        feature: Feature,
        theme: String?,
        values: Map<String, String>,
        project: String?,
    ) {
        // The exception reaches the generic catch in startTour, so a stopped session ends the tour
        // with this message as its error.
        if (!SessionGuard.isActive()) throw IllegalStateException("The user stopped the session.")
        statusState.update { it.copy(current = feature.id) }

        // A non-null result is the reason the feature could not run, and it is recorded as a skip
        // instead of a capture.
        val skip = ElementQuery.runFeature(feature, values, project)
        if (skip != null) {
            exporter.recordSkipped(feature, theme, skip)
        } else {
            captureFeature(exporter, feature, theme)
        }

        statusState.update {
            // done rises by one for each step, whether it captured or skipped, so it reaches total
            // when every pass completes.
            it.copy(done = it.done + 1, captured = exporter.featureCount, skipped = exporter.skippedCount)
        }
    }

    /**
     * A landmark that never shows and a failed capture both end as a skip, so each step adds
     * exactly one record to the exporter.
     */
    private suspend fun captureFeature(exporter: TourExporter, feature: Feature, theme: String?) {
        val found = waitForWindow(feature.landmark)
            ?: return exporter.recordSkipped(feature, theme, "${feature.landmark} did not show")
        val (windows, index) = found
        val window = windows[index]

        val capture = WindowResizer.captureWindow(window)
        // If this doubled-scale capture fails, the feature is still recorded, only without the
        // high-resolution image.
        val capture2x = WindowResizer.captureWindow(window, 2.0f, 1)
        // Entries are collected over the whole window list and then narrowed to the landmark's
        // window by its index.
        val elements = UiDispatcher.runOnMain { ElementSnapshot.collectEntries(windows) }.filter { it.window == index }

        when (capture) {
            is WindowResizer.ResizeResult.Failure ->
                exporter.recordSkipped(feature, theme, capture.message)
            is WindowResizer.ResizeResult.Captured ->
                exporter.recordFeature(
                    feature,
                    theme,
                    capture.image,
                    (capture2x as? WindowResizer.ResizeResult.Captured)?.image,
                    elements,
                )
        }
    }

    /** Looks for the landmark a few times, pausing between tries. */
    private suspend fun waitForWindow(landmark: String): Pair<List<Window>, Int>? {
        // Six tries with 150 ms after each give the landmark about 900 ms to appear.
        repeat(6) {
            UiDispatcher.runOnMain { findWindowById(landmark) }?.let { return it }
            delay(150)
        }
        return null
    }

    private fun findWindowById(id: String): Pair<List<Window>, Int>? {
        // Compose windows are searched before layer windows, and the first list holding the id
        // wins.
        for (windows in listOf(UiDispatcher.listComposeWindows(), UiDispatcher.listLayerWindows())) {
            val entry = ElementSnapshot.collectEntries(windows).firstOrNull { it.id == id } ?: continue
            // Returns the whole list with the index, because element entries refer to windows by
            // their position in that list.
            return windows to entry.window
        }
        return null
    }

    /** Size of the first Compose window, or "unknown". */
    private suspend fun awaitWindowSize(): String = UiDispatcher.runOnMain {
        // Read on the main thread. A value such as "1280x800" goes into the manifest.
        UiDispatcher.firstComposeWindow()?.let { "${it.width}x${it.height}" } ?: "unknown"
    }

    /**
     * Matches case-insensitively, so "Dark" and "DARK" both give Theme.DARK. Any other name gives
     * null, which startTour reports as an error.
     */
    private fun themeByName(name: String): Theme? = when (name.lowercase()) {
        "dark" -> Theme.DARK
        "light" -> Theme.LIGHT
        "glass" -> Theme.GLASS
        "glass_dark" -> Theme.GLASS_DARK
        "track_day" -> Theme.TRACK_DAY
        "track_night" -> Theme.TRACK_NIGHT
        else -> null
    }

}
