/*
 * Shows a consent dialog and a small floating banner for an AI agent session, both driven by the
 * `SessionGuard` state flows. `AgentBanner` shows `ConfirmDialog` while an ask is pending and
 * mounts `AgentBannerWindow` while a session is active. The window is a borderless `JWindow`
 * hosting a `ComposePanel` that renders the pill, centered near the top of the owner window. The
 * window and pill share an `expanded` state. Toggling it resizes the window between 104 and 560
 * pixels wide, and the expanded pill shows the session's last action and a Stop button.
 */
package app.tour

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ge.devtool.app.ui.chrome.ConfirmDialog
import ge.devtool.app.ui.chrome.uiId
import java.awt.Window
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JWindow

/**
 * Shows the consent dialog while a session request is pending and the
 * "AI agent" banner window while a session is active. Renders nothing
 * otherwise.
 */
@Composable
fun AgentBanner() {
    // Both flows are collected, so a change to either recomposes. If both are non-null, the dialog
    // and the banner show at the same time.
    val pendingAsk = SessionGuard.pendingAsk.collectAsState().value
    val activeSession = SessionGuard.activeSession.collectAsState().value
    // The dialog's buttons report the user's choice through `completeDecision`, with true for
    // allow and false for cancel.
    pendingAsk?.let { ask ->
        ConfirmDialog(
            title = "Let the AI agent use Dev Scenario?",
            message = "It wants to: ${ask.reason}\n\n" +
                "For ${ask.minutes} minutes it can open screens, click and type here, each step with its reason shown at the top. " +
                "Deleting or clearing anything stays blocked unless it asks for it. Stop ends it at any time.",
            confirmText = "Allow ${ask.minutes} min",
            dismissText = "Cancel",
            onConfirm = { SessionGuard.completeDecision(true) },
            onDismiss = { SessionGuard.completeDecision(false) },
            false,
        )
    }
    // When `activeSession` becomes null, `AgentBannerWindow` leaves composition and its
    // `onDispose` closes the window.
    if (activeSession != null) AgentBannerWindow()
}

// Background of the banner pill.
private val BannerBg = Color(0xFF4B48C9)

@Composable
private fun AgentBannerWindow() {
    // Keyed on `Unit`, so the window is built once each time the banner enters composition.
    // Session updates reach the pill through its own collection, not by rebuilding this effect.
    DisposableEffect(Unit) {
        // The owner may be null. In that case nothing tracks a window, `place` does nothing, and
        // the banner is made always on top instead.
        val owner = UiDispatcher.firstComposeWindow()
        val expanded = mutableStateOf(false)
        val window = JWindow(owner).apply {
            focusableWindowState = false
            isAlwaysOnTop = owner == null
            // A fully transparent background lets the pill's rounded corners show instead of a
            // rectangle.
            background = java.awt.Color(0, 0, 0, 0)
        }
        // Centers horizontally on the owner, just below its top inset. For example, an owner at
        // x=100 with width 800 and a window width of 104 gives x = 100 + 696/2 = 448.
        fun place() {
            val own = owner ?: return
            window.setLocation(
                own.x + (own.width - window.width) / 2,
                own.y + own.insets.top + 6,
            )
        }
        fun toggle() {
            expanded.value = !expanded.value
            // The width changes here, so `place` must run again to keep the banner centered.
            window.setSize(if (expanded.value) 560 else 104, 32)
            place()
        }
        window.contentPane.add(ComposePanel().apply {
            setContent { AgentBannerPill(expanded, ::toggle) }
        })
        // The initial size matches the collapsed size in `toggle`, so the first placement is
        // centered for the collapsed state.
        window.setSize(104, 32)
        // Keeps the banner attached to the owner whenever the owner moves or resizes.
        val tracker = object : ComponentAdapter() {
            override fun componentMoved(e: ComponentEvent) = place()
            override fun componentResized(e: ComponentEvent) = place()
        }
        if (owner != null) {
            owner.addComponentListener(tracker)
        }
        // Position once before showing.
        place()
        window.isVisible = true
        // The listener is removed before disposal so that later owner moves do not call `place` on
        // a disposed window.
        onDispose {
            owner?.removeComponentListener(tracker)
            window.dispose()
        }
    }
}

@Composable
private fun AgentBannerPill(expanded: MutableState<Boolean>, onToggle: () -> Unit) {
    // The pill collects the session itself, so the last-action text updates inside the long-lived
    // window.
    val activeSession = SessionGuard.activeSession.collectAsState().value
    Row(
        modifier = Modifier
            .uiId("agent.banner")
            .fillMaxSize()
            .clip(RoundedCornerShape(8.dp))
            .background(BannerBg)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the dot and the label toggle expansion. Stop has its own click handler.
        Row(
            modifier = Modifier
                .uiId("agent.banner.toggle")
                .clickable(onClick = onToggle),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF7CF2B0))
            )
            Text(
                "AI agent",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        // Reading the shared `MutableState` here makes each toggle recompose the pill.
        if (expanded.value) {
            Text(
                activeSession?.lastAction.orEmpty(),
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.75f),
                fontSize = 11.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "Stop",
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.White.copy(alpha = 0.18f))
                    .clickable { SessionGuard.stopSession() }
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
