/*
 * Plays randomized key press and release sounds through a SoundPool, panned between left and
 * right. The on flag, sound kind and volume persist in shared preferences. load() unloads the
 * current samples and loads up to six raw resources per direction for the current kind. nextKind()
 * cycles through KINDS and reloads. down() and up() do nothing when sound is off or no samples
 * exist; otherwise they pick a sample that avoids the one just played and play it with per-channel
 * gain.
 */
package studio.galvotec.keys

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import kotlin.random.Random

/** 키 타건음. 좌/우 패닝으로 재생된다. */
class KeySound(private val context: Context) {

    private val pool: SoundPool = SoundPool.Builder()
        .setMaxStreams(10)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * Sound ids from pool.load in resource-number order; empty when the kind has no resources.
     */
    private var downs = listOf<Int>()
    private var ups = listOf<Int>()
    /**
     * An index into downs, not a sound id; -1 means none yet, so any index may be picked.
     */
    private var lastDown = -1  // 직전 재생 인덱스
    private var lastUp = -1

    private val prefs = context.getSharedPreferences("galvotec_sound", Context.MODE_PRIVATE)

    var on: Boolean = prefs.getBoolean("on", true)
        set(v) { field = v; prefs.edit().putBoolean("on", v).apply() }

    var kind: String = prefs.getString("kind", "kkul") ?: "kkul"
        private set

    var volume: Float = prefs.getFloat("volume", 0.8f)
        set(v) { field = v; prefs.edit().putFloat("volume", v).apply() }

    /** 현재 종류의 표시 이름. 목록에 없으면 종류 키 그대로. */
    val kindName: String get() = KINDS.firstOrNull { it.first == kind }?.second ?: kind

    init { load() }

    private fun load() {
        downs.forEach { pool.unload(it) }
        ups.forEach { pool.unload(it) }
        downs = loadList(kind, "down")
        ups = loadList(kind, "up")
        lastDown = -1
        lastUp = -1
    }

    /** 다음 종류로 순환한다. */
    fun nextKind() {
        // An unknown saved kind maps to index 0, so it advances to "mallang"; "bosong" (7) wraps
        // to (8 % 8) = 0, "kkul".
        val i = KINDS.indexOfFirst { it.first == kind }.coerceAtLeast(0)
        kind = KINDS[(i + 1) % KINDS.size].first
        prefs.edit().putString("kind", kind).apply()
        load()
    }

    private fun loadList(kind: String, dir: String): List<Int> {
        val ids = mutableListOf<Int>()
        for (i in 0 until 6) {
            val res = context.resources.getIdentifier(
                "${kind}_${dir}_$i", "raw", context.packageName
            )
            // getIdentifier returns 0 for a missing name, so gaps are skipped and ids stays
            // compact.
            if (res != 0) pool.load(context, res, 1).let(ids::add)
        }
        return ids
    }

    /** 무작위 인덱스를 고르되, 직전과 같으면 한 칸 넘긴다. */
    private fun pick(list: List<Int>, lastIdx: Int): Int {
        if (list.size <= 1) return 0
        var i = list.indices.random()
        // With size 3, last 2 and a roll of 2, the result is 0; the index after lastIdx gets
        // double chance.
        if (i == lastIdx) i = (i + 1) % list.size
        return i
    }

    private fun play(id: Int, pan: Float, gain: Float) {
        // Pan -1 gives l = 2 clamped to 1 and r = 0; pan 0.5 gives l = 0.5 and r = 1, both then
        // scaled by volume.
        val l = (1f - pan).coerceIn(0f, 1f) * volume * gain
        val r = (pan + 1f).coerceIn(0f, 1f) * volume * gain
        pool.play(id, l, r, 1, 0, 1f)
    }

    /** 누름. pan: -1(왼쪽)…+1(오른쪽). */
    fun down(pan: Float) {
        if (!on || downs.isEmpty()) return
        lastDown = pick(downs, lastDown)
        play(downs[lastDown], pan, 1.0f)
    }

    /** 놓음. */
    fun up(pan: Float) {
        if (!on || ups.isEmpty()) return
        lastUp = pick(ups, lastUp)
        play(ups[lastUp], pan, 1.0f)
    }

    fun release() = pool.release()

    companion object {
        /** 선택 가능한 종류. 첫 항목이 기본 소리다. */
        val KINDS = listOf(
            "kkul" to "꿀",
            "mallang" to "말랑",
            "galvotec" to "도각",
            "chalkak" to "찰각",
            "toktok" to "톡톡",
            "mahjong" to "마작",
            "creamy" to "크리미",
            "bosong" to "보송",
        )
    }
}
