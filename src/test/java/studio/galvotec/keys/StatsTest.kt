/*
 * Checks how Stats rolls a stored day over. The preferences are seeded for a past day, then a new
 * Stats is hit once and saved, and the result is read back from the same preferences file.
 */
package studio.galvotec.keys

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatsTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("galvotec_stats", Context.MODE_PRIVATE)

    @Test
    fun aNewDayMovesTheCountIntoHistory() {
        // This stores seven keys for a past day and thirty in all, and commit makes them visible
        // to the Stats built next.
        prefs.edit().putString("day", "2000-01-01").putInt("today", 7).putInt("total", 30).commit()
        val stats = Stats(RuntimeEnvironment.getApplication())
        // The stored day is not today, so today restarts at 0 while total keeps counting: 30 + 1 =
        // 31.
        assertEquals(0, stats.today)
        stats.hit()
        assertEquals(1, stats.today)
        assertEquals(31, stats.total)
        stats.save()
        // history is a JSON object mapping each yyyy-MM-dd day to its count, here holding the old
        // day's 7 and today's 1.
        val history = JSONObject(prefs.getString("history", null)!!)
        assertEquals(7, history.getInt("2000-01-01"))
        assertEquals(1, history.getInt(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())))
    }
}
