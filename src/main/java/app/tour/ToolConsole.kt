/*
 * Reads tool calls as text lines from an input stream and prints each answer to standard output.
 * call splits a line into a tool name and key=value arguments and checks the keys against that
 * tool's allowed set. run then dispatches on the name; the UI tools go through ui, which asks
 * SessionGuard for access, runs the action and records it. For tools that act on the screen, ui
 * also appends a summary of what changed. Every call runs under the same McpCallContext session
 * id, so access granted once holds for the whole process. Argument errors and action failures
 * become the answer text instead of ending the read loop.
 */
package app.tour

import ge.devtool.app.plugin.api.mcp.McpCallContext
import ge.devtool.app.storage.AppPaths
import java.awt.Dialog
import java.awt.Frame
import java.io.File
import java.io.InputStream
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Stand-in for the agent's host (its MCP client, which can't be had here): reads one tool call per line (`<tool> key=value …`, a value in double
 * quotes may hold spaces) and prints the answer. Every call runs inside one [McpCallContext], so
 * the consent given once holds for this process's session.
 */
object ToolConsole {

    /**
     * Generated once per process, so every call shares one session.
     */
    private val sessionId = UUID.randomUUID().toString()

    /** Each tool with the arguments it takes (besides `reason`). */
    private val tools = linkedMapOf(
        "ui_state" to setOf(),
        "ui_tree" to setOf("root", "interactive"),
        "ui_click" to setOf("scope", "label", "allowDestructive"),
        "ui_right_click" to setOf("scope", "label"),
        "ui_hover" to setOf("scope", "label"),
        "ui_scroll" to setOf("scope", "notches"),
        "ui_click_text" to setOf("scope", "text", "keys"),
        "ui_key" to setOf("target", "keys"),
        "ui_type" to setOf("id", "text", "append"),
        "ui_screenshot" to setOf("window", "element", "scale", "file"),
        "ui_navigate" to setOf("to"),
        "ui_simulate" to setOf("state"),
        "ui_preset" to setOf("id"),
        "ui_destinations" to setOf(),
        "ui_features" to setOf("area"),
        "ui_tour" to setOf("themes", "ids", "values"),
        "ui_tour_status" to setOf(),
    )

    /**
     * Group 1 is the key, group 2 a quoted value without its quotes, group 3 an unquoted value up
     * to the next whitespace; e.g. label="Save all" scope=toolbar gives label → Save all and scope
     * → toolbar. A quoted value can't contain a double quote.
     */
    private val argument = Regex("""(\w+)=(?:"([^"]*)"|(\S*))""")

    /** Reads calls from [input] on a background thread until end of input; the window stays open. */
    fun start(input: InputStream) = thread(name = "tool-console", isDaemon = true) {
        // Blank lines are skipped. runBlocking holds this daemon thread until each answer is
        // ready, so calls run one at a time in input order, and the empty println separates the
        // answers.
        input.bufferedReader().lineSequence().filter { it.isNotBlank() }.forEach { line ->
            println(runBlocking { call(line) })
            println()
        }
    }

    /** Runs one call line and returns its answer. */
    suspend fun call(line: String): String = withContext(McpCallContext(sessionId)) {
        // The tool is the first word; a line with no space is taken whole as the tool name.
        val tool = line.trim().substringBefore(' ')
        val allowed = tools[tool] ?: return@withContext "Unknown tool '$tool'. Tools: ${tools.keys.joinToString()}."
        // The empty default gives "" when the line has no arguments, so no pairs are found.
        val rest = line.trim().substringAfter(' ', "")
        // Exactly one of groups 2 and 3 takes part in every match, because \S* may match empty, so
        // the !! holds; associate keeps the last value of a repeated key.
        val args = argument.findAll(rest).associate { it.groupValues[1] to (it.groups[2] ?: it.groups[3])!!.value }
        // Whatever the regex did not consume, such as a bare word with no '=', is left over and
        // rejects the whole line.
        val leftover = argument.replace(rest, "").trim()
        if (leftover.isNotEmpty()) return@withContext "Can't read '$leftover': write key=value or key=\"a value\"."
        (args.keys - allowed - "reason").firstOrNull()?.let {
            return@withContext "$tool takes no '$it'. Arguments: ${(allowed + "reason").joinToString()}."
        }
        // reason falls back to the whole trimmed line, so the access request and the action record
        // always get some text.
        try {
            run(tool, Args(args), args["reason"] ?: line.trim())
        } catch (e: IllegalArgumentException) {
            // Only argument errors are caught here; failures inside the actions are turned into
            // answers by ui.
            e.message ?: "Bad argument."
        }
    }

    /** The call's arguments, read with the checks each tool needs. */
    private class Args(private val values: Map<String, String>) {
        fun text(key: String): String = values[key] ?: throw IllegalArgumentException("Missing $key=.")
        fun optional(key: String): String? = values[key]
        /**
         * A missing flag is false; a present one must be exactly "true" or "false", otherwise the
         * call fails.
         */
        fun flag(key: String): Boolean = values[key]?.let {
            it.toBooleanStrictOrNull() ?: throw IllegalArgumentException("$key must be true or false.")
        } ?: false
        /**
         * A given value must parse as an Int; if it is absent the default is used, and with no
         * default the key is required.
         */
        fun number(key: String, default: Int? = null): Int = values[key]?.let {
            it.toIntOrNull() ?: throw IllegalArgumentException("$key must be a whole number.")
        } ?: default ?: throw IllegalArgumentException("Missing $key=.")
        /**
         * Comma-separated with blank items dropped: "a, ,b" gives [a, b]; an absent key gives an
         * empty list.
         */
        fun list(key: String): List<String> = values[key]?.split(',')?.map(String::trim)?.filter(String::isNotEmpty).orEmpty()
    }

    /**
     * Each branch reads and checks its arguments before calling ui, so a bad argument fails before
     * any access request.
     */
    private suspend fun run(tool: String, args: Args, reason: String): String = when (tool) {
        "ui_state" -> ui(tool, null, reason, acts = false) {
            // Read before the window list is built; this call runs outside runOnMain.
            val owner = SessionGuard.isOwnerSessionActive()
            UiDispatcher.runOnMain {
                UiDispatcher.listComposeWindows().withIndex().joinToString("\n") { (i, w) ->
                    val title = (w as? Frame)?.title ?: (w as? Dialog)?.title ?: ""
                    "window $i: \"$title\" ${w.width}x${w.height}"
                }
            } + "\nThis session holds the UI: ${if (owner) "yes" else "no"}."
        }
        "ui_tree" -> {
            val root = args.optional("root")
            val interactive = args.flag("interactive")
            ui(tool, root, reason, acts = false) {
                // Only the snapshot is taken on the UI thread; the subtree lookup and formatting
                // run after it.
                val entries = UiDispatcher.runOnMain { ElementSnapshot.collectEntries() }
                val subtree = SemanticsTreeFormatter.subtreeFrom(entries, root)
                    ?: error("No element $root. Call ui_tree without root to see the ids.")
                SemanticsTreeFormatter.formatTree(subtree, interactive)
            }
        }
        "ui_click" -> {
            // A missing scope becomes "", while label is required.
            val (scope, label) = args.optional("scope").orEmpty() to args.text("label")
            val destructive = args.flag("allowDestructive")
            ui(tool, "$scope $label", reason) { ActionRunner.awaitConfirmation(scope, label, destructive).orDone() }
        }
        "ui_right_click" -> {
            val (scope, label) = args.optional("scope").orEmpty() to args.text("label")
            ui(tool, "$scope $label", reason) { ActionRunner.rightClick(scope, label).orDone() }
        }
        "ui_hover" -> {
            val (scope, label) = args.optional("scope").orEmpty() to args.text("label")
            ui(tool, "$scope $label", reason) { ActionRunner.hover(scope, label).orDone() }
        }
        "ui_scroll" -> {
            val (scope, notches) = args.text("scope") to args.number("notches")
            ui(tool, scope, reason) { ActionRunner.scroll(scope, notches).orDone() }
        }
        "ui_click_text" -> {
            val (scope, text) = args.text("scope") to args.text("text")
            val keys = args.optional("keys").orEmpty()
            ui(tool, "$scope $text", reason) { ActionRunner.clickTextField(scope, text, keys).orDone() }
        }
        "ui_key" -> {
            val (target, keys) = args.text("target") to args.text("keys")
            ui(tool, target, reason) { ActionRunner.runSteps(target, keys).orDone() }
        }
        "ui_type" -> {
            val (id, text) = args.text("id") to args.text("text")
            val append = args.flag("append")
            ui(tool, id, reason) {
                UiDispatcher.runOnMain {
                    val target = ActionRunner.validateTarget(id).getOrElse { error(it.message ?: "$id can't be typed into") }
                    if (!SemanticsActor.setTextOnElement(target, text, append)) error("$id takes no text.")
                }
                "Done."
            }
        }
        "ui_screenshot" -> {
            val window = args.number("window", 0)
            val element = args.optional("element")
            val scale = args.optional("scale")?.let {
                // scale must parse as a Float above 0; when it is absent, 1 is used.
                it.toFloatOrNull()?.takeIf { s -> s > 0f } ?: throw IllegalArgumentException("scale must be a number above 0.")
            } ?: 1f
            // Without file=, the image goes under the data directory's screenshots folder, named
            // by the current time in milliseconds.
            val file = args.optional("file")?.let(::File)
                ?: File(AppPaths.dataDir, "screenshots/screenshot-${System.currentTimeMillis()}.png")
            ui(tool, element ?: "window $window", reason, acts = false) {
                when (val shot = WindowResizer.captureElementRetrying(window, element, scale)) {
                    is WindowResizer.ResizeResult.Failure -> error(shot.message)
                    is WindowResizer.ResizeResult.Captured -> {
                        // Parent folders are created first, so a path in a new folder can be
                        // written.
                        file.absoluteFile.parentFile.mkdirs()
                        file.writeBytes(shot.image.data)
                        "Wrote ${file.path} (${shot.image.width}x${shot.image.height})."
                    }
                }
            }
        }
        "ui_navigate" -> {
            val to = args.text("to")
            ui(tool, to, reason) {
                // With no provider, the text "No project is open." goes through orDone and becomes
                // the failure; otherwise navigate's result does.
                UiDispatcher.runOnMain { Navigator.provider.let { if (it == null) "No project is open." else it.navigate(to) } }.orDone()
            }
        }
        "ui_simulate" -> {
            val state = args.text("state")
            ui(tool, state, reason) { UiDispatcher.runOnMain { SimulatedScreens.simulate(state) }.orDone() }
        }
        "ui_preset" -> {
            val id = args.text("id")
            // acts is false, so no before/after snapshot or change summary is added for presets.
            ui(tool, id, reason, acts = false) { PluginCatalog.resolve(id).orDone() }
        }
        "ui_destinations" -> UiDispatcher.runOnMain {
            Navigator.provider?.getDestinations()?.joinToString("\n") { "${it.id} — ${it.description}" }
        } ?: "No project is open."
        "ui_features" -> {
            // Runs outside ui as well; an area with no matching feature gives the "No feature in
            // area" line.
            val area = args.optional("area")
            FeatureCatalog.features.filter { area == null || it.area == area }.joinToString("\n") { f ->
                "${f.id} (${f.area}) ${f.title} → ${f.landmark}" +
                    f.steps.joinToString("") { "\n  - " + FeatureCatalog.describeStep(it) }
            }.ifEmpty { "No feature in area $area." }
        }
        "ui_tour" -> {
            // Each entry must contain ':' and is split at the first one, so "unit:a:b" maps unit
            // to "a:b"; a repeated kind keeps its last value.
            val values = args.list("values").associate {
                require(':' in it) { "values takes kind:name pairs, e.g. unit:Login." }
                it.substringBefore(':') to it.substringAfter(':')
            }
            // A non-null result from startTour is returned as the answer; null means the tour
            // began.
            DesignTour.startTour(args.list("themes"), args.list("ids").toSet(), reason, values)
                ?: "Tour started: call ui_tour_status."
        }
        "ui_tour_status" -> DesignTour.status.value.toString()
        else -> error("Unreachable: $tool")
    }

    /** "Done." for a null error, else fails with the error. */
    private fun String?.orDone(): String = this?.let(::error) ?: "Done."

    /**
     * Runs a UI tool: asks for consent, runs [action], records the outcome, and for tools that [acts]
     * on the screen adds what changed.
     */
    private suspend fun ui(tool: String, target: String?, reason: String, acts: Boolean = true, action: suspend () -> String): String {
        // Read before requestAccess, so asked is true when this call is the one that may bring up
        // the consent dialog.
        val asked = !SessionGuard.isOwnerSessionActive()
        // A non-null result is a refusal, returned as the answer without running or recording the
        // action.
        SessionGuard.requestAccess(reason)?.let { return it }
        // The consent dialog fades out over its last frames and still takes clicks meanwhile.
        if (asked) delay(300)
        // The snapshot is taken only for acting tools; a null here also makes the code below skip
        // the change summary.
        val before = if (acts) UiDispatcher.runOnMain { ElementSnapshot.collectEntries() } else null
        val answer = try {
            action()
        } catch (e: IllegalStateException) {
            // A failure is recorded with its message before that message is returned as the
            // answer.
            SessionGuard.recordAction(tool, target, reason, e.message ?: "failed")
            return e.message ?: "$tool failed."
        }
        SessionGuard.recordAction(tool, target, reason, "DONE")
        if (before == null) return answer
        // One frame or two for the screen to follow the action.
        delay(300)
        val after = UiDispatcher.runOnMain { ElementSnapshot.collectEntries() }
        // The answer is followed by the change summary from comparing the two snapshots.
        return "$answer ${ChangeSummary.describeChanges(before, after)}"
    }
}
