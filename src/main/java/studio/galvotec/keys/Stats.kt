/*
 * Counts hits by calendar day in shared preferences. roll() runs at construction and before each
 * hit. When the formatted date differs from the stored day, it files the old count into the JSON
 * history and starts today at zero. Counts live only in memory until save() writes them.
 */
package studio.galvotec.keys

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/** Today / total counts + per-day history, kept in private preferences. */
class Stats(context: Context) {
    private val p: SharedPreferences = context.getSharedPreferences("galvotec_stats", Context.MODE_PRIVATE)
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    var today: Int = p.getInt("today", 0)
        private set
    var total: Int = p.getInt("total", 0)
        private set
    /**
     * If no day was saved, the stored day defaults to today's date, so the first roll changes
     * nothing.
     */
    private var day: String = p.getString("day", null) ?: fmt.format(Date())
    private val history = JSONObject(p.getString("history", "{}") ?: "{}")

    init { roll() }

    private fun roll() {
        val now = fmt.format(Date())
        if (now != day) {
            // Only today is reset; total keeps growing across days.
            history.put(day, today)   // close out the previous day
            day = now; today = 0
        }
    }

    /**
     * Rolling first makes a hit after midnight count toward the new day.
     */
    fun hit() { roll(); today++; total++ }

    fun save() {
        // Today's running count is written into the history on every save, so the history also
        // holds a partial entry for the current day.
        history.put(day, today)
        p.edit().putInt("today", today).putInt("total", total).putString("day", day)
            .putString("history", history.toString()).apply()
    }
}
