package ge.devtool.app.plugin.api.mcp

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Coroutine context element naming the session a tool call comes from; [sessionId] may be null. */
class McpCallContext(val sessionId: String?) : AbstractCoroutineContextElement(Key) {

    /** Key of [McpCallContext] in a coroutine context. */
    companion object Key : CoroutineContext.Key<McpCallContext>
}
