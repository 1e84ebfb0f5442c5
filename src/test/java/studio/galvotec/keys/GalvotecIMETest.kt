/*
 * Checks what the service asks of the editor rather than only the text that results. A Recorder
 * input connection notes each editor action, key event and commit, and each case restarts input on
 * a fresh Recorder through the Host before typing. Further tests cover three behaviours: composing
 * continues after a selection update that ends at its end, composing ends when input restarts, and
 * key counts reach stored statistics every twentieth key.
 */
package studio.galvotec.keys

import android.text.Selection
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GalvotecIMETest {
    /** An editor that records what the keyboard asks of it. */
    private class Recorder(host: Host) : BaseInputConnection(host.input, true) {
        val seen = mutableListOf<String>()
        override fun performEditorAction(action: Int) = seen.add("action $action")
        override fun sendKeyEvent(e: KeyEvent) = seen.add("key ${e.keyCode}")
        override fun commitText(text: CharSequence, position: Int) = seen.add("commit '$text'")
    }

    @Test
    fun enterPerformsTheActionOrSendsARawEnter() {
        val host = Host()
        val cases = mapOf(
            EditorInfo.IME_ACTION_SEARCH to "action ${EditorInfo.IME_ACTION_SEARCH}",
            EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_ENTER_ACTION to "key ${KeyEvent.KEYCODE_ENTER}",
            EditorInfo.IME_ACTION_NONE to "key ${KeyEvent.KEYCODE_ENTER}",
            EditorInfo.IME_ACTION_UNSPECIFIED to "key ${KeyEvent.KEYCODE_ENTER}",
        )
        for ((options, expected) in cases) {
            val ic = Recorder(host)
            host.connect(ic, EditorInfo().apply { imeOptions = options }, restarting = true)
            host.type("⏎")
            // distinct() lets one request repeat, since a key's down and up events would both
            // write the same line, while single() fails on no request or on two different ones.
            // The options value labels a failing case.
            assertEquals(options.toString(), expected, ic.seen.distinct().single())
        }
    }

    @Test
    fun backspaceDeletesASelectionByCommittingNothing() {
        val host = Host()
        // A selection of 0..2 over abc has text to remove, so an empty commit replaces it. A bare
        // cursor at 2 gets a raw delete key instead.
        for ((selection, expected) in listOf(0 to 2 to "commit ''", 2 to 2 to "key ${KeyEvent.KEYCODE_DEL}")) {
            val ic = Recorder(host).apply { editable!!.append("abc"); Selection.setSelection(editable, selection.first, selection.second) }
            host.connect(ic, EditorInfo(), restarting = true)
            host.type("⌫")
            assertEquals(expected, ic.seen.distinct().single())
        }
    }

    @Test
    fun composingGoesOnWhileTheCursorStaysAtItsEnd() {
        val host = Host()
        host.type("ㅎ")
        // The old and new cursors both end at 1, the end of the composing span 0..1, so ㅎ keeps
        // composing and ㅏ joins it into 하.
        host.ime.onUpdateSelection(0, 0, 1, 1, 0, 1)
        host.type("ㅏ")
        assertEquals("하", host.text)
    }

    @Test
    fun aRestartedFieldKeepsTheHalfBuiltSyllable() {
        val host = Host()
        host.type("ㅎ", "ㅏ")
        // Restarting input on the same field ends the composition: 하 stays in the field as text
        // and ㄴ starts anew instead of making 한.
        host.start(host.input, restarting = true)
        host.type("ㄴ")
        assertEquals("하ㄴ", host.text)
    }

    @Test
    fun countsAreSavedEveryTwentyKeys() {
        val host = Host()
        // A fresh Stats reads only what was stored, so 19 keys leave 0 there and the twentieth
        // stores all 20 at once.
        repeat(19) { host.type("ㅂ") }
        assertEquals(0, Stats(RuntimeEnvironment.getApplication()).today)
        host.type("ㅂ")
        assertEquals(20, Stats(RuntimeEnvironment.getApplication()).today)
    }
}
