/*
 * Exercises the syllable composer alone, without a device. input takes one character and returns
 * what it commits along with what is still composing, and backspace undoes composition one jamo at
 * a time.
 */
package studio.galvotec.keys

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class HangulTest {
    /** Feeds each character and returns everything committed, then the composing text. */
    private fun Hangul.feed(s: String): Pair<String, String> {
        var committed = ""; var composing = ""
        // Commits pile up across calls, but the composing text is replaced each time, because only
        // the last one is still open.
        for (ch in s) input(ch).let { committed += it.first; composing = it.second }
        return committed to composing
    }

    @Test
    fun buildsCompoundVowelsAndFinals() {
        assertEquals("" to "괘", Hangul().feed("ㄱㅗㅐ"))
        assertEquals("" to "닭", Hangul().feed("ㄷㅏㄹㄱ"))
        assertEquals("닭" to "ㄴ", Hangul().feed("ㄷㅏㄹㄱㄴ"))
    }

    @Test
    fun movesTheFinalOn() {
        // A vowel after a final moves that final on: ㅎㅏㄴ composes 한, then ㅏ commits 하 and leaves 나
        // composing.
        assertEquals("하" to "나", Hangul().feed("ㅎㅏㄴㅏ"))
        assertEquals("달" to "가", Hangul().feed("ㄷㅏㄹㄱㅏ"))
    }

    @Test
    fun commitsWhatCannotJoin() {
        // ㄸ, ㅃ and ㅉ cannot end a syllable, so 다 is committed and the tense consonant starts the
        // next one.
        for (tense in "ㄸㅃㅉ") assertEquals("다" to "$tense", Hangul().feed("ㄷㅏ$tense"))
        assertEquals("ㅏ" to "ㄱ", Hangul().feed("ㅏㄱ"))
        assertEquals("ㄱ" to "ㄴ", Hangul().feed("ㄱㄴ"))
        assertEquals("ㅏ" to "ㅓ", Hangul().feed("ㅏㅓ"))
        assertEquals("가." to "", Hangul().feed("ㄱㅏ."))
    }

    @Test
    fun backspaceStepsBack() {
        val h = Hangul().apply { feed("ㄷㅏㄹㄱ") }
        // Each step removes the last jamo added: 닭 loses ㄱ, then ㄹ, ㅏ and ㄷ, after which backspace
        // returns false because nothing is left.
        for (left in listOf("달", "다", "ㄷ", "")) { h.backspace(); assertEquals(left, h.text) }
        assertFalse(h.backspace())
        val g = Hangul().apply { feed("ㄱㅗㅏ") }
        g.backspace()
        assertEquals("고", g.text)
    }
}
