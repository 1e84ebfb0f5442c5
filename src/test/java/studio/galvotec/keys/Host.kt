package studio.galvotec.keys

import android.app.Activity
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric leaves to a test: the system creates [GalvotecIME], an app's
 * focused text field hands it an InputConnection, and a finger touches the [KeyboardView].
 */
class Host(info: EditorInfo = EditorInfo()) {
    val ime: GalvotecIME = Robolectric.setupService(GalvotecIME::class.java)
    private val app = Robolectric.buildActivity(Activity::class.java).setup()
    val input = EditText(app.get())
    val board: KeyboardView

    init {
        app.get().setContentView(input)
        input.requestFocus()
        app.windowFocusChanged(true)
        start(input, info)
        board = ime.onCreateInputView() as KeyboardView
        val width = board.resources.displayMetrics.widthPixels
        board.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        board.layout(0, 0, board.measuredWidth, board.measuredHeight)
        ime.onStartInputView(info, false)
    }

    val text: String get() = input.text.toString()

    /** Hands the field's InputConnection to the service, as the system does when a field takes focus. */
    fun start(target: EditText, info: EditorInfo, restarting: Boolean = false) {
        val ic = target.onCreateInputConnection(info)
        InputMethodService::class.java
            .getDeclaredMethod("doStartInput", InputConnection::class.java, EditorInfo::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(ime, ic, info, restarting)
    }

    @Suppress("UNCHECKED_CAST")
    fun key(title: String): Key? =
        (KeyboardView::class.java.getDeclaredField("rows").apply { isAccessible = true }.get(board) as List<List<Key>>)
            .flatten().firstOrNull { it.title == title }

    /** One event of one finger; the main looper then runs what the event posted. */
    fun touch(action: Int, x: Float, y: Float) {
        val e = MotionEvent.obtain(0, 0, action, x, y, 0)
        board.dispatchTouchEvent(e)
        e.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Touches the centre of the key with this title and lifts the finger; false when no key has it. */
    fun press(title: String): Boolean {
        val r = key(title)?.rect ?: return false
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY())
        return true
    }

    fun type(vararg titles: String) = titles.forEach { check(press(it)) { "no key $it" } }
}
