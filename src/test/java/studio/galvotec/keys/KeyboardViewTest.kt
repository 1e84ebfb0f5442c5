/*
 * Checks two touch edge cases on the board through a Host: a tap in the top bar and a cancelled
 * touch must both type nothing.
 */
package studio.galvotec.keys

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardViewTest {
    @Test
    fun aTapInTheBarNeverPressesAKey() {
        val host = Host()
        val r = host.key("ㅂ")!!.rect
        // 43.5 dp lies just above the 44 dp line where the key rows begin, in the column of ㅂ.
        val y = 43.5f * host.board.resources.displayMetrics.density
        host.touch(MotionEvent.ACTION_DOWN, r.centerX(), y)
        host.touch(MotionEvent.ACTION_UP, r.centerX(), y)
        assertEquals("", host.text)
        // A tap in the bar is not counted as a keystroke either.
        assertEquals(0, host.board.todayCount)
    }

    @Test
    fun aCancelDropsEveryHeldKey() {
        val host = Host()
        val r = host.key("ㅂ")!!.rect
        host.touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        // After the cancel, the UP that follows finds no held key, so nothing is typed and the
        // pressed map stays empty.
        host.touch(MotionEvent.ACTION_CANCEL, r.centerX(), r.centerY())
        host.touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY())
        assertEquals("", host.text)
        assertEquals(emptyMap<Int, Key>(), host.board.private("pressed"))
    }
}
