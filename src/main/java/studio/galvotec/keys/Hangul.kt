package studio.galvotec.keys

/**
 * Pure dubeolsik (2-set) Hangul compose engine.
 * Fed jamo one at a time, it assembles syllables; on surprises it commits
 * the current syllable and starts a new one. No Android dependencies.
 *
 * Standard jamo-index tables (Unicode composition).
 */
class Hangul {

    // Current, not-yet-final state. null = nothing.
    private var c: Char? = null   // initial consonant
    /**
     * A vowel may be held without an initial. A final is only set once both an initial and a vowel
     * are present.
     */
    private var v: Char? = null   // vowel
    private var f: Char? = null   // final consonant

    /**
     * The final is not checked, because it never exists without the other two.
     */
    val isEmpty get() = c == null && v == null
    val text: String get() {
        // A lone consonant or lone vowel is shown as the bare jamo.
        val c = c ?: return v?.toString() ?: ""
        val v = v ?: return c.toString()
        val f = f
        val ci = CHO.indexOf(c)
        val vi = JUNG.indexOf(v)
        val fi = if (f == null) 0 else JONG.indexOf(f)
        // For example, 한 is ㅎ(18), ㅏ(0) and ㄴ(4): 0xAC00 + (18*21+0)*28 + 4 = 0xD55C.
        val code = 0xAC00 + (ci * 21 + vi) * 28 + fi
        return code.toChar().toString()
    }

    fun reset() { c = null; v = null; f = null }

    /**
     * Feed one character.
     * Result: pair(committed, composing) — the text to commit and the new composing text.
     */
    fun input(ch: Char): Pair<String, String> {
        val committed: String
        val composing: String

        if (isConsonant(ch)) {
            if (isEmpty) { c = ch; committed = ""; composing = text }
            else if (v != null && c != null && f == null) {
                // consonant after initial+vowel: becomes the final if it can be one
                if (ch != ' ' && JONG.indexOf(ch) >= 0) { f = ch; committed = "" }
                else { // new consonant starts new syllable
                    // ㄸ, ㅃ and ㅉ can't be finals, so they open a new syllable.
                    committed = text; reset(); c = ch
                }
                composing = text
            } else if (c != null && v != null && f != null) {
                // try to join final consonant (겹받침)
                val joined = FINAL_PAIR["" + f + ch]
                if (joined != null) { f = joined; committed = ""; composing = text }
                else { val prev = text; reset(); c = ch; committed = prev; composing = text }
            } else {
                // no initial+vowel yet: commit and start a new initial consonant
                val leftover = text
                // Covers a lone vowel, or an initial with no vowel. Either one is committed as it
                // is.
                reset(); c = ch; committed = leftover; composing = text
            }
        } else if (isVowel(ch)) {
            if (isEmpty) { v = ch; committed = ""; composing = text }
            else if (v != null && f == null) {
                // joined vowel (ㅘ ㅝ ㅢ etc)
                val joined = VOWEL_PAIR["" + v + ch]
                if (joined != null) { v = joined; committed = ""; composing = text }
                else { val prev = text; reset(); v = ch; committed = prev; composing = text }
            } else if (f != null) {
                // split final into final + new initial (e.g. 한 + ㅏ -> 하나)
                val split = FINAL_SPLIT[f]
                val moved: Char
                // 닭 + ㅏ gives 달 + 가. A single final moves whole: 한 + ㅏ gives 하 + 나.
                if (split != null) { f = split.first; moved = split.second }
                else { moved = f!!; f = null }
                val prev = text
                reset()
                c = moved; v = ch
                committed = prev; composing = text
            } else {
                // initial consonant alone: the vowel joins it
                v = ch; committed = ""; composing = text
            }
        } else {
            // non-jamo: commit & pass through
            committed = text + ch; reset(); composing = text
        }
        return committed to composing
    }

    /** Returns false if fully empty (caller should then treat delete as raw backspace). */
    fun backspace(): Boolean {
        when {
            // A compound final shrinks to its first part, and a single final becomes null. A
            // compound vowel works the same way.
            f != null -> f = FINAL_SPLIT[f]?.first   // 닭 -> 달 -> ...
            v != null -> v = VOWEL_SPLIT[v]?.first   // 과 -> 고, 오 -> ㅇ -> null
            c != null -> c = null
            else -> return false
        }
        return true
    }

    companion object {
        const val CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ"
        const val JUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ"
        /**
         * The leading space puts "no final" at index 0, so indexOf must never be asked for ' '.
         */
        const val JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ"

        fun isConsonant(c: Char) = CHO.indexOf(c) >= 0
        fun isVowel(c: Char) = JUNG.indexOf(c) >= 0
        fun isJamo(c: Char) = isConsonant(c) || isVowel(c)

        val VOWEL_PAIR: Map<String, Char> = mapOf(
            "ㅗㅏ" to 'ㅘ', "ㅗㅐ" to 'ㅙ', "ㅗㅣ" to 'ㅚ',
            "ㅜㅓ" to 'ㅝ', "ㅜㅔ" to 'ㅞ', "ㅜㅣ" to 'ㅟ',
            "ㅡㅣ" to 'ㅢ'
        )

        val FINAL_PAIR: Map<String, Char> = mapOf(
            "ㄱㅅ" to 'ㄳ', "ㄴㅈ" to 'ㄵ', "ㄴㅎ" to 'ㄶ', "ㄹㄱ" to 'ㄺ',
            "ㄹㅁ" to 'ㄻ', "ㄹㅂ" to 'ㄼ', "ㄹㅅ" to 'ㄽ', "ㄹㅌ" to 'ㄾ',
            "ㄹㅍ" to 'ㄿ', "ㄹㅎ" to 'ㅀ', "ㅂㅅ" to 'ㅄ'
        )
        // split: compound -> first, second
        val VOWEL_SPLIT: Map<Char, Pair<Char, Char>> =
            VOWEL_PAIR.entries.associate { (k, v) -> v to (k[0] to k[1]) }
        /**
         * These are the inverses of the pair maps and are used to split compounds.
         */
        val FINAL_SPLIT: Map<Char, Pair<Char, Char>> =
            FINAL_PAIR.entries.associate { (k, v) -> v to (k[0] to k[1]) }
    }
}
