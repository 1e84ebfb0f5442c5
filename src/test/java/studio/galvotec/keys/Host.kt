/*
 * Stands in for the Android system and a user's finger in Robolectric tests. Building a Host
 * creates the service, focuses an EditText in an activity, starts input on it, shows the keyboard
 * and runs the main looper. Only after that are the board and its rows read by reflection. Touches
 * reach the board as MotionEvents, and every send idles the looper, so posted work has run before
 * a test checks the field.
 */
package studio.galvotec.keys

import android.app.Activity
import android.inputmethodservice.InputMethodService
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethod
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric leaves to a test: the system creates [GalvotecIME], gives its
 * window a token, starts input on an app's focused text field and shows the keyboard; a finger
 * then touches the [KeyboardView].
 */
class Host {
    val ime: GalvotecIME = Robolectric.setupService(GalvotecIME::class.java)
    /** The system's handle on the service. */
    private val method = ime.onCreateInputMethodInterface() as InputMethod
    private val app = Robolectric.buildActivity(Activity::class.java).setup()
    val input = EditText(app.get())
    val board: KeyboardView

    init {
        app.get().setContentView(input)
        input.requestFocus()
        app.windowFocusChanged(true)
        // mWindow is a private field of InputMethodService, so the field and its setToken method
        // are reached by reflection. A new Binder serves as the token.
        val window = InputMethodService::class.java.getDeclaredField("mWindow").apply { isAccessible = true }.get(ime)!!
        window.javaClass.getDeclaredMethod("setToken", IBinder::class.java).apply { isAccessible = true }.invoke(window, Binder())
        start(input)
        ime.showWindow(true)
        idle()
        // The board is read only after the window is shown and the looper has run.
        board = ime.private("board") as KeyboardView
    }

    val text: String get() = input.text.toString()

    /** Starts input on a field, as the system does when it takes focus or the app restarts input. */
    fun start(target: EditText, restarting: Boolean = false) {
        val info = EditorInfo()
        connect(target.onCreateInputConnection(info), info, restarting)
    }

    fun connect(ic: InputConnection, info: EditorInfo, restarting: Boolean) {
        // Tests call the restarting form to switch the editor, or its options, in the middle of a
        // run.
        if (restarting) method.restartInput(ic, info) else method.startInput(ic, info)
    }

    @Suppress("UNCHECKED_CAST")
    val rows: List<List<Key>> get() = board.private("rows") as List<List<Key>>

    /**
     * Searches every row and returns the first key with this title, or null when none has it.
     */
    fun key(title: String): Key? = rows.flatten().firstOrNull { it.title == title }

    /** Hands the event to the keyboard; the main looper then runs what it posted. */
    fun send(e: MotionEvent) {
        board.dispatchTouchEvent(e)
        // The event is recycled as soon as dispatch returns, so the board has to take what it
        // needs from it during dispatch.
        e.recycle()
        idle()
    }

    fun touch(action: Int, x: Float, y: Float) = send(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Touches the centre of the key with this title and lifts the finger; false when no key has it. */
    fun press(title: String): Boolean {
        val r = key(title)?.rect ?: return false
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY())
        return true
    }

    /**
     * check throws IllegalStateException naming the title, so a missing key fails the test instead
     * of being skipped, as press alone would skip it.
     */
    fun type(vararg titles: String) = titles.forEach { check(press(it)) { "no key $it" } }

    /**
     * Runs only tasks that are already due; delayed work needs idleFor on the same looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Reads a private field of the program's own classes, which the host cannot reach otherwise. */
fun Any.private(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
