/*
 * Turns key callbacks from KeyboardView into editor edits, with Korean jamo assembled into
 * syllables by the Hangul engine. On key down it plays the click, counts the key and runs
 * backspace. On key up it commits text, feeds jamo, steps shift or caps, and switches modes or
 * input methods. The hangul state and the composing string move together and must mirror the
 * editor's composing span; resetComposing clears both. Stats are written on finishing input, on
 * destroy, and on every twentieth counted key.
 */
package studio.galvotec.keys

import android.inputmethodservice.InputMethodService
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

/** The keyboard as an input method. */
class GalvotecIME : InputMethodService(), KeyboardView.Listener {

    /**
     * Stays null until onCreateInputView runs, so every use goes through a null check.
     */
    private var board: KeyboardView? = null
    /**
     * Both are set in onCreate, before onDestroy or refreshBar can touch them.
     */
    private lateinit var sound: KeySound
    private lateinit var stats: Stats

    private val hangul = Hangul()
    /**
     * Empty means the editor has no composing span from us; backspace and onUpdateSelection decide
     * by this.
     */
    private var composing = ""   // what we currently have as composing text

    override fun onCreate() {
        super.onCreate()
        sound = KeySound(this)
        stats = Stats(this)
    }

    override fun onDestroy() {
        stats.save(); sound.release(); super.onDestroy()
    }

    override fun onCreateInputView(): View {
        board = KeyboardView(this, this)
        refreshBar()
        return board!!
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // The engine starts clean. A new field has nothing left to drop, as onFinishInput already
        // ended the old one; a field that restarts input keeps its syllable.
        resetComposing(commit = true)
        refreshBar()
    }

    override fun onFinishInput() {
        resetComposing(commit = true)
        stats.save()
        super.onFinishInput()
    }

    override fun onUpdateSelection(
        oldSelStart: Int, oldSelEnd: Int,
        newSelStart: Int, newSelEnd: Int,
        candidatesStart: Int, candidatesEnd: Int
    ) {
        // While composing, the cursor must sit at the end of the span. Example: span 3..4 with
        // cursor 4 keeps it; a tap that moves it to 1 ends it.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        // If the app moved the cursor elsewhere, stop composing with what we have.
        if (composing.isNotEmpty() &&
            (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            // The engine is cleared before the span is finished, so the syllable stays as typed.
            hangul.reset(); composing = ""
            currentInputConnection?.finishComposingText()
        }
    }

    private fun refreshBar() {
        board?.apply {
            todayCount = stats.today
            kindLabel = sound.kindName
            soundOn = sound.on
            // Read fresh on every refresh because onTapLogo flips this preference.
            showCount = getSharedPreferences("galvotec_ui", MODE_PRIVATE).getBoolean("showCount", false)
            invalidate()
        }
    }

    /* ── KeyboardView.Listener ─────────────────────── */

    override fun onKeyDown(key: Key, pan: Float) {
        sound.down(pan)
        if (key.action is Key.Action.Text || key.action == Key.Action.Back ||
            key.action == Key.Action.Space || key.action == Key.Action.Enter) {
            stats.hit()
            board?.todayCount = stats.today
            // For example, today reaching 40 triggers a write.
            if (stats.today % 20 == 0) stats.save()  // periodic flush
        }
        // Deleting on down lets the view's repeat reach the same backspace path through
        // onRepeatBack.
        if (key.action is Key.Action.Back) backspace()
    }

    override fun onKeyUp(key: Key, pan: Float) {
        sound.up(pan)
        val b = board ?: return
        when (val act = key.action) {
            is Key.Action.Text -> {
                // Keys with more than one character give null, so they skip the engine and commit
                // whole.
                val s = act.s.singleOrNull()
                if (b.mode == Mode.KO && s != null && Hangul.isJamo(s)) typeJamo(s)
                else { resetComposing(true); currentInputConnection?.commitText(act.s, 1) }
                // One-shot shift is dropped after one letter unless caps is locked.
                if (b.shift && !b.caps) { b.shift = false; b.refresh() }
            }
            Key.Action.Back -> { /* handled on down (repeat) */ }
            Key.Action.Shift -> {
                // Each press cycles off, then shift, then caps, then off again.
                if (b.caps) { b.caps = false; b.shift = false }
                else if (b.shift) b.caps = true
                else b.shift = true
                b.refresh()
            }
            Key.Action.Space -> { resetComposing(true); currentInputConnection?.commitText(" ", 1) }
            Key.Action.Enter -> { resetComposing(true); enter() }
            Key.Action.Lang -> { resetComposing(true); b.mode = if (b.mode == Mode.KO) Mode.EN else Mode.KO }
            Key.Action.Switch -> {
                resetComposing(true)
                // Android 9+ has an own-IME-to-next API; older we show the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // A false result means no switch happened, so the picker is shown instead.
                    if (!switchToNextInputMethod(false)) showPicker()
                } else showPicker()
            }
            is Key.Action.ToMode -> { resetComposing(true); b.mode = act.mode }
        }
        refreshBar()
    }

    override fun onRepeatBack() = backspace()
    /**
     * Plays a sample of the newly chosen sound: down after 120 ms, up after 240 ms.
     */
    override fun onTapKind() { sound.nextKind(); refreshBar(); board?.postDelayed({ sound.down(0f) }, 120); board?.postDelayed({ sound.up(0f) }, 240) }
    override fun onTapLogo() { val sp = getSharedPreferences("galvotec_ui", MODE_PRIVATE); sp.edit().putBoolean("showCount", !sp.getBoolean("showCount", false)).apply(); refreshBar() }
    override fun onTapMute() { sound.on = !sound.on; refreshBar() }

    /* ── IME plumbing ──────────────────────────────── */

    private fun showPicker() { (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker() }

    private fun enter() {
        val ic = currentInputConnection ?: return
        val info = currentInputEditorInfo
        val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
        // A raw Enter key is sent when the field forbids an action or names none; otherwise its
        // action, such as go or search, is performed.
        if ((info?.imeOptions ?: 0) and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0 ||
            action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
        } else ic.performEditorAction(action)
    }

    private fun resetComposing(commit: Boolean) {
        // The span is finished only when one exists and commit is asked; the engine is cleared
        // either way.
        if (composing.isNotEmpty() && commit) currentInputConnection?.finishComposingText()
        hangul.reset(); composing = ""
    }

    private fun typeJamo(ch: Char) {
        val ic = currentInputConnection ?: return
        // For example, 한 followed by ㅏ gives committed "하" and composing "나".
        val (commit, comp) = hangul.input(ch)
        // The batch makes the commit and the new composing text reach the editor as one change.
        ic.beginBatchEdit()
        if (commit.isNotEmpty()) ic.commitText(commit, 1)
        if (comp.isNotEmpty()) ic.setComposingText(comp, 1)
        ic.endBatchEdit()
        composing = comp
    }

    private fun backspace() {
        val ic = currentInputConnection ?: return
        // hangul.backspace peels one jamo, for example 닭 to 달. An empty result commits "" to clear
        // the span.
        if (composing.isNotEmpty() && hangul.backspace()) {
            val t = hangul.text
            if (t.isEmpty()) ic.commitText("", 1) else ic.setComposingText(t, 1)
            composing = t
        } else {
            // Nothing left to peel, so any selection is deleted; otherwise a DEL key is sent.
            resetComposing(true)
            val sel = ic.getSelectedText(0)
            if (!sel.isNullOrEmpty()) ic.commitText("", 1) else sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
        }
    }
}
