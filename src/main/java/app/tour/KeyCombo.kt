package app.tour

import java.awt.event.KeyEvent

/**
 * A parsed key stroke.
 *
 * [keyCode] is a `java.awt.event.KeyEvent.VK_*` constant and [modifiers] a bitmask
 * of `*_DOWN_MASK` flags. [char] is the character the stroke types, or null when
 * Cmd/Ctrl is held or the key types nothing.
 */
data class KeyCombo(val keyCode: Int, val modifiers: Int, val char: Char?) {

    companion object {
        private val modifierFlags = mapOf(
            "cmd" to KeyEvent.META_DOWN_MASK,
            "meta" to KeyEvent.META_DOWN_MASK,
            "\u2318" to KeyEvent.META_DOWN_MASK,
            "ctrl" to KeyEvent.CTRL_DOWN_MASK,
            "control" to KeyEvent.CTRL_DOWN_MASK,
            "alt" to KeyEvent.ALT_DOWN_MASK,
            "option" to KeyEvent.ALT_DOWN_MASK,
            "\u2325" to KeyEvent.ALT_DOWN_MASK,
            "shift" to KeyEvent.SHIFT_DOWN_MASK,
            "\u21e7" to KeyEvent.SHIFT_DOWN_MASK,
        )

        /**
         * VK_F1 to VK_F12 are consecutive, so "f5" maps to VK_F1 + 4.
         */
        private val keyCodes: Map<String, Int> = mapOf(
            "escape" to KeyEvent.VK_ESCAPE, "esc" to KeyEvent.VK_ESCAPE,
            "enter" to KeyEvent.VK_ENTER, "return" to KeyEvent.VK_ENTER,
            "tab" to KeyEvent.VK_TAB,
            "space" to KeyEvent.VK_SPACE,
            "backspace" to KeyEvent.VK_BACK_SPACE, "delete" to KeyEvent.VK_DELETE,
            "up" to KeyEvent.VK_UP, "down" to KeyEvent.VK_DOWN,
            "left" to KeyEvent.VK_LEFT, "right" to KeyEvent.VK_RIGHT,
            "home" to KeyEvent.VK_HOME, "end" to KeyEvent.VK_END,
            "pageup" to KeyEvent.VK_PAGE_UP, "pagedown" to KeyEvent.VK_PAGE_DOWN,
            "comma" to KeyEvent.VK_COMMA, "," to KeyEvent.VK_COMMA,
        ) + (1..12).associate { "f$it" to KeyEvent.VK_F1 + it - 1 }

        /**
         * Parts are split on '+', trimmed and matched case-insensitively; the last part is the key
         * and the rest are modifiers. Empty parts are dropped, so '+' itself cannot be the key.
         */
        fun parse(s: String): KeyCombo {
            val parts = s.split('+').map(String::trim).filter(String::isNotEmpty)
            require(parts.isNotEmpty()) { "keys is empty: use e.g. Escape, Enter, Cmd+K, Alt+I, Shift+Tab." }

            var modifiers = 0
            // Repeated or aliased modifiers are OR'd, so "Cmd+Meta+K" is the same as "Cmd+K".
            for (mod in parts.dropLast(1)) {
                val flag = modifierFlags[mod.lowercase()]
                    ?: throw IllegalArgumentException("Unknown modifier '$mod': use Cmd, Ctrl, Alt, Shift.")
                modifiers = modifiers or flag
            }

            val keyName = parts.last()
            // Named keys win over the single-character path, so "," gives VK_COMMA. For letters
            // and digits the uppercase char code equals the VK code: 'K' is 75, which is VK_K.
            val keyCode = keyCodes[keyName.lowercase()]
                ?: keyName.singleOrNull()?.uppercaseChar()
                    ?.takeIf { it in 'A'..'Z' || it in '0'..'9' }?.code
                ?: throw IllegalArgumentException(
                    "Unknown key '$keyName': use a letter, a digit, or ${keyCodes.keys.joinToString()}."
                )

            // No character under Cmd/Ctrl (so shortcuts don't double as typed text).
            // A single-character key types that character (lowercased unless Shift
            // held, so Shift+A and A produce different text); Space and Comma are
            // the multi-letter key names that also type a character.
            val char = when {
                modifiers and (KeyEvent.META_DOWN_MASK or KeyEvent.CTRL_DOWN_MASK) != 0 -> null
                // This also covers ",". Shift only changes case, so Shift+1 types '1' rather than
                // '!', and Shift+, types ','.
                keyName.length == 1 -> if (modifiers and KeyEvent.SHIFT_DOWN_MASK != 0) {
                    keyName.uppercase()[0]
                } else {
                    keyName.lowercase()[0]
                }
                // Shift+Space still types ' '.
                keyCode == KeyEvent.VK_SPACE -> ' '
                // "Comma" types the same ',' as ",".
                keyCode == KeyEvent.VK_COMMA -> ','
                else -> null
            }
            return KeyCombo(keyCode, modifiers, char)
        }
    }
}
