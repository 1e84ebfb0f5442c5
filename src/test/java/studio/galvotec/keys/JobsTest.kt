/*
 * Runs each of the keyboard's jobs end to end. A Host provides the service and a focused EditText,
 * keys are pressed by title, and assertions read the field, the editor's callbacks, the package
 * manager's data, or the private state of the board and the sound player. Steps that depend on
 * timing advance the main looper by set durations. Settings that must last are checked by building
 * a second Host that reads them back.
 */
package studio.galvotec.keys

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowLooper

/** One test a job of ../shared/jobs.md, each through the service, an app's field and touches. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun installsAsInputMethod() {
        // single() requires exactly one service in the package to answer the input-method intent,
        // and GET_META_DATA loads the meta-data that InputMethodInfo reads subtypes from.
        val found = ctx.packageManager.queryIntentServices(Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).single()
        assertEquals(GalvotecIME::class.java.name, found.serviceInfo.name)
        assertEquals(Manifest.permission.BIND_INPUT_METHOD, found.serviceInfo.permission)
        val subtype = InputMethodInfo(ctx, found).also { assertEquals(1, it.subtypeCount) }.getSubtypeAt(0)
        assertEquals(ctx.getString(R.string.subtype_ko), subtype.getDisplayName(ctx, ctx.packageName, ctx.applicationInfo))
        assertEquals(ctx.getString(R.string.app_name), ctx.applicationInfo.loadLabel(ctx.packageManager))
        assertEquals(R.mipmap.ic_launcher, ctx.applicationInfo.icon)
        val icon = ctx.getDrawable(R.mipmap.ic_launcher) as AdaptiveIconDrawable
        assertEquals(ctx.getColor(R.color.icon_bg), (icon.background as ColorDrawable).color)
        assertEquals("ic_launcher_fg", ctx.resources.getResourceEntryName(R.drawable.ic_launcher_fg))
        // Each raw field name must match its resource entry name, because other tests build names
        // such as kkul_down_0 as strings and look the ids up by reflection.
        for (f in R.raw::class.java.fields) assertEquals(f.name, ctx.resources.getResourceEntryName(f.getInt(null)))
    }

    @Test
    fun typesKorean() {
        val host = Host()
        // ㅗ and ㅏ join into ㅘ and ㄹㄱ joins into a double final, giving 괅. The next ㅏ takes the ㄱ
        // away to start 가, which leaves 괄.
        host.type("ㄱ", "ㅗ", "ㅏ", "ㄹ", "ㄱ")
        assertEquals("괅", host.text)
        host.type("ㅏ")
        assertEquals("괄가", host.text)
        // Shift gives the tense ㄸ, which cannot be a final, so 가 commits and 딷 is built from
        // nothing.
        host.type("⇧", "ㄸ", "ㅏ", "ㄷ")
        assertEquals("괄가딷", host.text)
    }

    @Test
    fun typesEnglish() {
        val host = Host()
        // 한/A switches to Latin letters and ⇧ capitalises only H. Pressing ⇧ and then the key
        // titled ⬆ keeps capitals for O and K, and ⇪ ends that, so a comes out lower case.
        host.type("한/A", "⇧", "H", "i", "⇧", "⬆", "O", "K", "⇪", "a")
        assertEquals("HiOKa", host.text)
    }

    @Test
    fun typesNumbersAndSymbols() {
        val host = Host()
        // 123 and #+= move between the two symbol pages, and ABC returns to the Latin letters, so
        // the last key types a.
        host.type("한/A", "123", "1", "₩", "#+=", "[", "£", "123", "@", "ABC", "a")
        assertEquals("1₩[£@a", host.text)
    }

    @Test
    fun backspaces() {
        val host = Host()
        host.type("ㄷ", "ㅏ", "ㄹ", "ㄱ")
        // While a syllable is composing, each backspace takes one jamo out of the field.
        for (left in listOf("달", "다", "ㄷ", "")) { host.type("⌫"); assertEquals(left, host.text) }
        // With 0..2 selected, one backspace removes ab; afterwards a cursor at the end removes a
        // single character.
        host.input.setText("abcdefgh"); host.input.setSelection(0, 2)
        host.type("⌫")
        assertEquals("cdefgh", host.text)
        host.input.setSelection(6)
        host.type("⌫")
        assertEquals("cdefg", host.text)
        val r = host.key("⌫")!!.rect
        host.touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        val looper = ShadowLooper.shadowMainLooper()
        // Holding ⌫: the down itself has deleted g within 449 ms, the first repeat lands at 450
        // ms, and another follows within the next 70 ms.
        looper.idleFor(Duration.ofMillis(449))
        assertEquals("cdef", host.text)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals("cde", host.text)
        looper.idleFor(Duration.ofMillis(70))
        assertEquals("cd", host.text)
        host.touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY())
        // Once the finger lifts, a full second of looper time deletes nothing more.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("cd", host.text)
    }

    @Test
    fun spaceAndEnter() {
        val host = Host()
        // The key titled galvotec. types a space, which commits 하, and ⏎ in this multi-line field
        // inserts a newline.
        host.type("ㅎ", "ㅏ", "galvotec.", "⏎")
        assertEquals("하 \n", host.text)
        val actions = mutableListOf<Int>()
        // A single-line field with a search action makes ⏎ run the editor action, which the
        // listener records. Restarting input is what hands the service the new options.
        host.input.setSingleLine()
        host.input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        host.input.setOnEditorActionListener { _, id, _ -> actions += id; true }
        host.start(host.input, restarting = true)
        host.type("⏎")
        assertEquals(listOf(EditorInfo.IME_ACTION_SEARCH), actions)
    }

    /**
     * Counts calls to the system input-method picker instead of opening it. The count sits in the
     * companion so the test can read it after the service has made the call.
     */
    @Implements(InputMethodManager::class)
    class PickerShadow : ShadowInputMethodManager() {
        @Implementation
        fun showInputMethodPicker() { shown++ }
        companion object { var shown = 0 }
    }

    @Test
    @Config(shadows = [PickerShadow::class])
    fun languageAndInputMethodKeys() {
        val host = Host()
        // After A/한 the keyboard types jamo again, so the text is qㅂ, and 🌐 opens the picker once.
        host.type("한/A", "q", "A/한", "ㅂ", "🌐")
        assertEquals("qㅂ", host.text)
        assertEquals(1, PickerShadow.shown)
    }

    @Test
    fun keySounds() {
        val host = Host()
        val sound = host.ime.private("sound") as KeySound
        val pool = shadowOf(sound.private("pool") as SoundPool)
        // Lists which of the six samples 0 to 5 were played for a pack and direction, using
        // resource ids named kind_dir_index.
        fun played(kind: String, dir: String) = (0..5).filter { pool.wasResourcePlayed(R.raw::class.java.getField("${kind}_${dir}_$it").getInt(null)) }
        host.type("ㅂ")
        // The starting pack is kkul, and one key press plays exactly one down sample and one up
        // sample.
        assertEquals(1, played("kkul", "down").size)
        assertEquals(1, played("kkul", "up").size)
        val pill = host.board.private("kindRect") as RectF
        // Each pill tap steps to the next pack, so starting at KINDS[1] and ending at KINDS[0]
        // visits every pack and returns to the first. Each switch must load six down and six up
        // samples, and after 240 ms of looper time one of each has played.
        for ((kind, name) in KeySound.KINDS.drop(1) + KeySound.KINDS.first()) {
            pool.clearPlayed()
            host.touch(MotionEvent.ACTION_DOWN, pill.centerX(), pill.centerY())
            host.touch(MotionEvent.ACTION_UP, pill.centerX(), pill.centerY())
            assertEquals(name, host.board.kindLabel)
            assertEquals(6, (sound.private("downs") as List<*>).size)
            assertEquals(6, (sound.private("ups") as List<*>).size)
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(240))
            assertEquals(1, played(kind, "down").size)
            assertEquals(1, played(kind, "up").size)
        }
        host.touch(MotionEvent.ACTION_DOWN, pill.centerX(), pill.centerY()) // on to mallang, kept over the restart below
        val mute = host.board.private("muteRect") as RectF
        host.touch(MotionEvent.ACTION_DOWN, mute.centerX(), mute.centerY())
        // Touching the mute area turns sound off, after which a key plays nothing from the current
        // pack.
        assertFalse(host.board.soundOn)
        pool.clearPlayed()
        host.type("ㅂ")
        assertEquals(emptyList<Int>(), played("mallang", "down") + played("mallang", "up"))
        // A second Host starts with the pack and mute state that the first one left behind.
        val again = Host()
        assertEquals("말랑", again.board.kindLabel)
        assertFalse(again.board.soundOn)
    }

    @Test
    fun countsTyping() {
        val host = Host()
        host.type("ㅎ", "ㅏ", "galvotec.", "⏎", "⌫", "한/A", "⇧", "123")
        // ㅎ, ㅏ, space, ⏎ and ⌫ count, while 한/A, ⇧ and 123 only change the layout, so the count is
        // 5.
        assertEquals(5, host.board.todayCount)
        // The board is drawn before the bar is touched at 1,1, and that touch turns showCount on.
        host.board.draw(Canvas(Bitmap.createBitmap(host.board.width, host.board.height, Bitmap.Config.ARGB_8888)))
        host.touch(MotionEvent.ACTION_DOWN, 1f, 1f)
        assertTrue(host.board.showCount)
        // Five keys are fewer than the twenty that store the count by themselves, yet a fresh Host
        // built after this start on another field reads 5, with showCount still on.
        host.start(EditText(ctx))
        val again = Host()
        assertEquals(5, again.board.todayCount)
        assertTrue(again.board.showCount)
    }

    @Test
    fun followsEditorChanges() {
        val host = Host()
        host.type("ㅎ", "ㅏ")
        val other = EditText(ctx)
        // Moving to another field finishes the composition: 하 stays in the first field with no
        // composing span left, which reads as -1.
        host.start(other)
        assertEquals("하", host.text)
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.input.text))
        host.type("ㄴ", "ㅏ")
        assertEquals("나", other.text.toString())
        other.setSelection(0)
        // The cursor moves from 1 to 0, away from the end of the composing span 0..1, so
        // composition ends and ㄱ is inserted at the front.
        host.ime.onUpdateSelection(1, 1, 0, 0, 0, 1)
        host.type("ㄱ")
        assertEquals("ㄱ나", other.text.toString())
    }

    @Test
    fun drawsAndTakesEachFinger() {
        val host = Host()
        val b = host.board
        assertEquals(ctx.resources.displayMetrics.widthPixels, b.width)
        val rows = host.rows
        assertEquals(4, rows.size)
        // Every key lies inside the board and below the 44 dp bar at its top.
        for (k in rows.flatten()) assertTrue(k.title, k.rect.left >= 0 && k.rect.right <= b.width && k.rect.top >= 44 * b.resources.displayMetrics.density && k.rect.bottom <= b.height)
        val p = host.key("ㅂ")!!.rect; val m = host.key("ㅁ")!!.rect
        // Finger 0 goes down on ㅂ and finger 1 on ㅁ; lifting finger 0 types only ㅂ.
        host.send(fingers(MotionEvent.ACTION_DOWN, 0 to p))
        host.send(fingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0 to p, 1 to m))
        host.send(fingers(MotionEvent.ACTION_POINTER_UP, 0 to p, 1 to m))
        assertEquals("ㅂ", host.text)
        // Finger 1 lifts over ㅂ, yet ㅁ is typed, so a finger keeps the key it went down on.
        host.send(fingers(MotionEvent.ACTION_UP, 1 to p))
        assertEquals("ㅂㅁ", host.text)
    }

    /**
     * Builds a multi-pointer event with the given pointer ids at the centres of the given
     * rectangles, with no meta or button state and a precision of 1.
     */
    private fun fingers(action: Int, vararg at: Pair<Int, RectF>) = MotionEvent.obtain(
        0, 0, action, at.size,
        at.map { MotionEvent.PointerProperties().apply { id = it.first } }.toTypedArray(),
        at.map { MotionEvent.PointerCoords().apply { x = it.second.centerX(); y = it.second.centerY() } }.toTypedArray(),
        0, 0, 1f, 1f, 0, 0, 0, 0
    )
}
