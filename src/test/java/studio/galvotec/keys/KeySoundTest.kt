/*
 * Tests KeySound directly against Robolectric's shadow SoundPool. playDown plays one down sample
 * and reports which of the six kkul samples sounded and at what channel volumes. The tests check
 * that a sample is never repeated twice running, how pan sets the two channels, and that a stored
 * pack name the player does not know neither stops playing nor stops cycling.
 */
package studio.galvotec.keys

import android.content.Context
import android.media.SoundPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool

@RunWith(RobolectricTestRunner::class)
class KeySoundTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val sound = KeySound(ctx)
    private val pool = shadowOf(sound.private("pool") as SoundPool)
    private val downs = (0..5).map { R.raw::class.java.getField("kkul_down_$it").getInt(null) }

    /** The down sample a play used, and how it was played. */
    private fun playDown(pan: Float): Pair<Int, ShadowSoundPool.Playback> {
        pool.clearPlayed()
        sound.down(pan)
        // single fails unless exactly one of the six samples was played, and played exactly once.
        return downs.indices.single { pool.wasResourcePlayed(downs[it]) }.let { it to pool.getResourcePlaybacks(downs[it]).single() }
    }

    @Test
    fun neverPlaysTheSameSampleTwiceInARow() {
        var last = playDown(0f).first
        // Sixty more plays, each compared with the one before it.
        repeat(60) { val next = playDown(0f).first; assertNotEquals(last, next); last = next }
    }

    @Test
    fun levelsFollowThePan() {
        val left = playDown(-0.5f).second
        // A pan of -0.5 plays the left channel at 0.8 and the right at half that, 0.4; a pan of
        // +0.5 mirrors it.
        assertEquals(0.8f, left.leftVolume, 1e-6f); assertEquals(0.4f, left.rightVolume, 1e-6f)
        val right = playDown(0.5f).second
        assertEquals(0.4f, right.leftVolume, 1e-6f); assertEquals(0.8f, right.rightVolume, 1e-6f)
    }

    @Test
    fun anUnknownSavedPackStillCycles() {
        // commit writes synchronously, so the KeySound built next reads retired as its pack.
        ctx.getSharedPreferences("galvotec_sound", Context.MODE_PRIVATE).edit().putString("kind", "retired").commit()
        val old = KeySound(ctx)
        assertEquals("retired", old.kindName)
        old.down(0f)
        old.nextKind()
        // Cycling on from the unknown pack lands on the pack named 말랑.
        assertEquals("말랑", old.kindName)
    }
}
