/*
 * Collects the results of one tour run in memory and writes them under outputDir. Each
 * recordFeature call writes a feature's screenshots and element list at once and keeps a manifest
 * entry, while recordSkipped keeps only an entry. writeManifest then writes tokens.json and
 * manifest.json from the accumulated entries and the seen element ids. It must therefore come
 * after every record call, and anything recorded later reaches the manifest only if writeManifest
 * runs again.
 */
package app.tour

import app.tour.FeatureCatalog.Feature
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Writes one tour run to disk:
 *
 *   <out>/
 *     manifest.json          { about, window, themes, tokens, features[], skipped[], notInTour[] }
 *     tokens.json            { colors, sizes }
 *     screens/<area>/<feature>[@<theme>].png
 *     screens/<area>/<feature>[@<theme>]@2x.png
 *     screens/<area>/<feature>[@<theme>].json    [{id, role, text, description, x, y, width, height, ...}]
 */
class TourExporter(private val outputDir: File) {

    private val json = Json { prettyPrint = true }
    /**
     * Entries are kept in call order. Recording the same feature and theme twice overwrites its
     * files but leaves two entries.
     */
    private val features = mutableListOf<JsonObject>()
    private val skipped = mutableListOf<JsonObject>()
    /** Element ids the tour actually saw. Landmarks outside this set are reported as "not in the tour". */
    private val visitedLandmarks = mutableSetOf<String>()

    /**
     * These counts cover everything recorded so far, whether or not the manifest has been written.
     */
    val featureCount: Int get() = features.size
    val skippedCount: Int get() = skipped.size

    fun recordFeature(
        feature: Feature,
        theme: String?,
        image: ResizeIssue,
        image2x: ResizeIssue?,
        elements: List<UiElement>,
    ) {
        // This is the union of element ids across all recorded features, and writeManifest checks
        // landmark ids against it.
        visitedLandmarks += elements.map { it.id }
        val suffix = theme?.let { "@$it" }.orEmpty()
        val imagePath = "screens/${feature.area}/${feature.id}$suffix.png"
        val elementsPath = "screens/${feature.area}/${feature.id}$suffix.json"

        writeFile(imagePath, image.data)
        // The 2x file is written only when a 2x capture is supplied, and the screenshot2x entry
        // below uses the same condition and path.
        image2x?.let { writeFile("screens/${feature.area}/${feature.id}$suffix@2x.png", it.data) }
        // Flat array, in the order the elements were given.
        writeFile(elementsPath, json.encodeToString(JsonElement.serializer(),
            JsonArray(elements.map { it.toJson() })).toByteArray())

        features += buildJsonObject {
            put("id", feature.id)
            put("title", feature.title)
            put("area", feature.area)
            put("landmark", feature.landmark)
            theme?.let { put("theme", it) }
            put("screenshot", imagePath)
            image2x?.let { put("screenshot2x", "screens/${feature.area}/${feature.id}$suffix@2x.png") }
            put("elements", elementsPath)
            // The size comes from the 1x image only, even when a 2x image exists.
            put("size", "${image.width}x${image.height}")
            put("steps", buildJsonArray { feature.steps.forEach { add(JsonPrimitive(FeatureCatalog.describeStep(it))) } })
        }
    }

    fun recordSkipped(feature: Feature, theme: String?, reason: String) {
        skipped += buildJsonObject {
            put("id", feature.id)
            theme?.let { put("theme", it) }
            put("reason", reason)
        }
    }

    /**
     * excluded holds landmark ids that are kept out of the notInTour report even if no recorded
     * element had them.
     */
    fun writeManifest(themes: List<String?>, window: String, excluded: Set<String>) {
        // Design tokens, written alongside the screens.
        val tokens = buildJsonObject {
            put("colors", buildJsonObject {
                for ((family, variants) in DesignTokens.colors) put(family, buildJsonObject {
                    for ((theme, color) in variants) put(theme, color)
                })
            })
            // Sizes are written as JSON numbers through toFloat.
            put("sizes", buildJsonObject { for ((name, dp) in DesignTokens.sizes) put(name, dp.toFloat()) })
        }
        writeFile("tokens.json", json.encodeToString(JsonElement.serializer(), tokens).toByteArray())

        val manifest = buildJsonObject {
            put("about", "Dev Scenario UI, captured by the design tour (docs/features/app-automation.md)")
            put("window", window)
            // A null theme is listed as "current", matching the unsuffixed file names.
            put("themes", buildJsonArray { themes.forEach { add(JsonPrimitive(it ?: "current")) } })
            put("tokens", "tokens.json")
            put("features", JsonArray(features))
            put("skipped", JsonArray(skipped))
            // This lists each landmark that is neither excluded nor seen as an element id, so it
            // reflects only features recorded before this call.
            put("notInTour", buildJsonArray {
                LandmarkRegistry.landmarks
                    .filter { it.id !in excluded && it.id !in visitedLandmarks }
                    .forEach { add(buildJsonObject {
                        put("landmark", it.id)
                        put("what", it.what)
                        put("composable", it.composable)
                    }) }
            })
        }
        writeFile("manifest.json", json.encodeToString(JsonElement.serializer(), manifest).toByteArray())
    }

    private fun writeFile(relativePath: String, bytes: ByteArray) {
        val file = File(outputDir, relativePath)
        // Creates screens/<area> on demand; writeBytes then replaces any existing file at the same
        // path.
        file.parentFile.mkdirs()
        file.writeBytes(bytes)
    }

    /**
     * Optional fields are written only when they differ from the baseline:
     * `clickable`/`input`/`dialog`/`popup` only when true, `disabled` only when
     * not enabled, and `selected`/`on` only when they apply (non-null).
     */
    private fun UiElement.toJson(): JsonObject = buildJsonObject {
        put("id", id)
        role?.let { put("role", it) }
        text?.let { put("text", it) }
        description?.let { put("description", it) }
        put("x", bounds.x)
        put("y", bounds.y)
        put("width", bounds.width)
        put("height", bounds.height)
        put("layer", layer)
        put("depth", depth)
        // A reader must take a missing flag as false and a missing disabled as enabled, because
        // default values are never written.
        if (clickable) put("clickable", true)
        if (editable) put("input", true)
        if (!enabled) put("disabled", true)
        selected?.let { put("selected", it) }
        toggled?.let { put("on", it) }
        if (dialog) put("dialog", true)
        if (popup) put("popup", true)
    }
}
