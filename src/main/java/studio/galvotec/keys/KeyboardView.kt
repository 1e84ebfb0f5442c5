/*
 * Draws a four-row soft keyboard beneath a top bar that holds a logo, an optional daily count, a
 * sound-kind pill and a mute button, and reports touches to a Listener. build() picks the key rows
 * for the current Mode, layoutKeys() turns each key's width units into screen rects, and onDraw
 * and keyAt both read those rects. Touches are tracked per pointer id in a map, which lets several
 * keys be held at once and tells onDraw which faces to draw pressed. A backspace press starts a
 * repeat loop on the main-thread handler that runs until that pointer lifts or the gesture is
 * cancelled. Setting mode rebuilds the rows, but changes to shift or caps only appear after
 * refresh().
 */
package studio.galvotec.keys

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.max

class KeyboardView(context: Context, private val listener: Listener) : View(context) {

    /**
     * The pan value runs from -0.8 at the left edge to 0.8 at the right edge and comes from the
     * key's horizontal centre (see panOf).
     */
    interface Listener {
        fun onKeyDown(key: Key, pan: Float)
        fun onKeyUp(key: Key, pan: Float)
        fun onRepeatBack()                // long-press backspace repeat
        fun onTapMute()
        fun onTapKind()
        fun onTapLogo()
    }

    private val dp = resources.displayMetrics.density
    /**
     * Height of the top bar; key rows are laid out below it and touches above it never press a
     * key.
     */
    private val barH = 44 * dp

    var mode: Mode = Mode.KO
        set(m) {
            field = m
            // Only KO and EN are stored, so the NUM and SYM layouts can offer a key back to the
            // last letter layout.
            if (m == Mode.KO || m == Mode.EN) letterMode = m
            shift = false; caps = false
            build()
        }
    var letterMode: Mode = Mode.KO          // last letter layout (ko/en) to return to
        private set
    var shift = false
    var caps = false
    var showCount = false
    var todayCount = 0
    var kindLabel = ""
    var soundOn = true

    private var rows: List<List<Key>> = emptyList()
    private val pressed = HashMap<Int, Key>()
    private var repeating: Runnable? = null
    private val uiHandler = Handler(Looper.getMainLooper())

    private val kindRect = RectF(); private val muteRect = RectF(); private val logoRect = RectF()

    private val cBg = Color.rgb(0xf3, 0xea, 0xec)
    private val cCap = Color.rgb(0xff, 0xfb, 0xf0)
    private val cMod = Color.rgb(0xf6, 0xdd, 0xe6)
    private val cAccent = Color.rgb(0xe2, 0x95, 0xb2)
    private val cPressed = Color.rgb(0xfa, 0xcc, 0xdb)
    private val cAccentDown = Color.rgb(0xdb, 0x8c, 0xab)
    private val cInk = Color.rgb(0x6f, 0x57, 0x50)
    private val cShadow = Color.argb(115, 0x8a, 0x6e, 0x66)
    private val cPink = Color.rgb(0xdb, 0x8c, 0xab)

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = cInk }

    init { build() }

    fun refresh() { build() }

    private fun letters(s: String): List<Key> = s.map { Key(it.toString(), Key.Action.Text(it.toString())) }

    private fun build() {
        val bksp = Key("⌫", Key.Action.Back, 1.5f, Key.Style.MOD)
        // Caps takes priority over shift when picking the title.
        val shiftKey = Key(if (caps) "⇪" else if (shift) "⬆" else "⇧", Key.Action.Shift, 1.5f, Key.Style.MOD)
        val bottom = ArrayList<Key>()
        // the language key shows the current mode first (한/A in 한, A/한 in EN)
        if (mode == Mode.KO || mode == Mode.EN)
            // Letter layouts get a key to NUM here. NUM and SYM get a key back to letterMode,
            // labelled 가 or ABC.
            bottom.add(Key("123", Key.Action.ToMode(Mode.NUM), 1.25f, Key.Style.MOD))
        else
            bottom.add(Key(if (letterMode == Mode.KO) "가" else "ABC", Key.Action.ToMode(letterMode), 1.25f, Key.Style.MOD))
        bottom.add(Key("🌐", Key.Action.Switch, 1.0f, Key.Style.MOD))
        if (mode == Mode.KO || mode == Mode.EN)
            // The language key exists only in letter layouts, so the NUM and SYM bottom rows hold
            // one key fewer and get a wider space bar.
            bottom.add(Key(if (mode == Mode.KO) "한/A" else "A/한", Key.Action.Lang, 1.25f, Key.Style.MOD))
        val enter = Key("⏎", Key.Action.Enter, 1.75f, Key.Style.ACCENT)
        val used = bottom.sumOf { it.units.toDouble() }.toFloat() + enter.units
        // The space bar fills the rest of a 10-unit row, with a minimum of 3 units. In KO: 1.25 +
        // 1 + 1.25 + 1.75 = 5.25, which leaves 4.75. In NUM: 1.25 + 1 + 1.75 = 4, which leaves 6.
        bottom.add(Key("galvotec.", Key.Action.Space, max(3f, 10f - used)))
        bottom.add(enter)

        val upper = shift || caps
        // Locale.ROOT keeps case mapping the same under every device locale.
        fun cased(s: String) = letters(if (upper) s.uppercase(Locale.ROOT) else s)

        rows = when (mode) {
            Mode.KO -> listOf(
                letters(if (!shift && !caps) "ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ" else "ㅃㅉㄸㄲㅆㅛㅕㅑㅒㅖ"),
                letters("ㅁㄴㅇㄹㅎㅗㅓㅏㅣ"),
                listOf(shiftKey) + letters("ㅋㅌㅊㅍㅠㅜㅡ") + bksp,
                bottom
            )
            Mode.EN -> listOf(
                cased("qwertyuiop"),
                cased("asdfghjkl"),
                listOf(shiftKey) + cased("zxcvbnm") + bksp,
                bottom
            )
            Mode.NUM -> listOf(
                letters("1234567890"),
                letters("-/:;()₩&@\""),
                listOf(Key("#+=", Key.Action.ToMode(Mode.SYM), 1.5f, Key.Style.MOD)) + letters(".,?!'") + bksp,
                bottom
            )
            Mode.SYM -> listOf(
                letters("[]{}#%^*+="),
                letters("_\\|~<>\$£¥•"),
                listOf(Key("123", Key.Action.ToMode(Mode.NUM), 1.5f, Key.Style.MOD)) + letters(".,?!'") + bksp,
                bottom
            )
        }
        // Assigns rects to the newly built keys. If the view has no size yet, it leaves them
        // untouched and onSizeChanged lays them out later.
        layoutKeys()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the parent's offered size. The height is always the 44dp bar plus 230dp of
        // keys.
        val totalH = (barH + 230 * dp).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalH)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = layoutKeys()

    private fun layoutKeys() {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0 || h <= 0) return
        val pad = 3 * dp; val vgap = 10f * dp; val hgap = 6f * dp
        val top = barH + 4 * dp; val bottomPad = 8 * dp
        // Worked example: with four rows and h = 274dp, top is 48dp, so (274 − 48 − 8 − 3·10) / 4
        // gives 47dp per row.
        val rowH = (h - top - bottomPad - vgap * (rows.size - 1)) / rows.size
        // One unit is a tenth of the padded width, so a 10-unit row spans it exactly.
        val unit = (w - pad * 2) / 10f
        rows.forEachIndexed { ri, row ->
            val rowUnits = row.sumOf { it.units.toDouble() }.toFloat()
            // Rows narrower than 10 units are centred. The 9-letter second row starts half a unit
            // in.
            var x = pad + (10f - rowUnits) * unit / 2f
            val y = top + ri * (rowH + vgap)
            for (k in row) {
                val wk = k.units * unit
                // The horizontal gap is split evenly between the two sides of every key, so
                // neighbours sit 6dp apart.
                k.rect = RectF(x + hgap / 2f, y, x + wk - hgap / 2f, y + rowH)
                x += wk
            }
        }
        muteRect.set(w - 46 * dp, 6 * dp, w - 8 * dp, barH - 6 * dp)
        // Both pills are anchored to the right edge. The kind pill is 96dp wide and sits 6dp left
        // of the mute button.
        kindRect.set(muteRect.left - 96 * dp - 6 * dp, 10 * dp, muteRect.left - 6 * dp, barH - 10 * dp)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(cBg)
        // top bar — logo left
        text.textAlign = Paint.Align.LEFT
        text.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        text.textSize = 18f * dp
        text.color = cPink
        canvas.drawText("galvotec.", 12f * dp, barH / 2f + 6f * dp, text)
        val logoW = text.measureText("galvotec.")
        // The logo hit area is only set here, so logo taps cannot register until the first draw.
        logoRect.set(0f, 0f, 12f * dp + logoW + 8 * dp, barH)
        text.typeface = Typeface.DEFAULT; text.textSize = 12f * dp; text.color = cInk
        // The count is formatted with the device's default locale.
        if (showCount) canvas.drawText("오늘 " + NumberFormat.getInstance().format(todayCount),
            12f * dp + logoW + 10 * dp, barH / 2f + 4 * dp, text)
        // sound-kind pill + mute button
        fill.color = cCap
        canvas.drawRoundRect(kindRect, 12f * dp, 12f * dp, fill)
        text.textAlign = Paint.Align.CENTER
        // The sound-kind label is dimmed while sound is off.
        text.alpha = if (soundOn) 255 else 120
        canvas.drawText("소리 · $kindLabel", kindRect.centerX(), kindRect.centerY() + 4 * dp, text)
        text.alpha = 255
        text.textSize = 18f * dp
        canvas.drawText(if (soundOn) "🔊" else "🔇", muteRect.centerX(), muteRect.centerY() + 6 * dp, text)

        // pressed keys move down by this offset, onto their shadow
        val off = 2 * dp

        // keys — raised face with a drop shadow
        val r = 8 * dp
        for (row in rows) for (k in row) {
            // A key is drawn down while any active pointer holds it.
            val down = pressed.containsValue(k)
            val face = if (down) RectF(k.rect.left, k.rect.top + off, k.rect.right, k.rect.bottom + off) else k.rect
            // A raised key casts its shadow 2dp lower. A pressed key skips the shadow, and its
            // face moves onto that spot.
            if (!down) {
                fill.color = cShadow
                canvas.drawRoundRect(
                    RectF(k.rect.left, k.rect.top + off, k.rect.right, k.rect.bottom + off), r, r, fill
                )
            }
            fill.color = when (k.style) {
                Key.Style.LETTER -> if (down) cPressed else cCap
                Key.Style.MOD -> if (down) cPressed else cMod
                Key.Style.ACCENT -> if (down) cAccentDown else cAccent
            }
            canvas.drawRoundRect(face, r, r, fill)
            // Single-character letter keys get larger regular text. Every other key gets 14dp
            // bold.
            val singleLetter = k.style == Key.Style.LETTER && k.title.length == 1
            text.textSize = (if (singleLetter) 21 else 14) * dp
            text.typeface = if (singleLetter) Typeface.DEFAULT else Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            text.color = if (k.style == Key.Style.ACCENT) Color.WHITE else cInk
            val fm = text.fontMetrics
            // Subtracting the midpoint of ascent and descent centres the glyphs vertically on the
            // face.
            canvas.drawText(k.title, face.centerX(), face.centerY() - (fm.ascent + fm.descent) / 2f, text)
        }
        text.color = cInk
    }

    private fun keyAt(x: Float, y: Float): Key? {
        for (row in rows) for (k in row) {
            // Hit areas grow by 3dp sideways and 5dp vertically, which is half of each gap, so the
            // gaps between keys still register. The first key in row order wins.
            val e = RectF(k.rect.left - 3 * dp, k.rect.top - 5 * dp, k.rect.right + 3 * dp, k.rect.bottom + 5 * dp)
            if (e.contains(x, y)) return k
        }
        return null
    }

    private fun panOf(k: Key): Float =
        if (width > 0) ((k.rect.centerX() / width) * 2f - 1f) * 0.8f else 0f

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The pointer id stays stable for the whole gesture, so it can key the pressed map between
        // down and up events.
        val idx = e.actionIndex; val pid = e.getPointerId(idx)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val x = e.getX(idx); val y = e.getY(idx)
                // Top-bar touches are consumed here. Only the area they fall in decides the
                // callback.
                if (y < barH) { if (kindRect.contains(x, y)) listener.onTapKind(); else if (muteRect.contains(x, y)) listener.onTapMute(); else if (logoRect.contains(x, y)) listener.onTapLogo(); return true }
                // Touches that miss every key are consumed without any callback.
                val k = keyAt(x, y) ?: return true
                pressed[pid] = k
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                listener.onKeyDown(k, panOf(k))
                if (k.action is Key.Action.Back) startRepeat()
                invalidate(); return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                // Pointers that landed in the bar or on no key were never stored, so they produce
                // no onKeyUp.
                pressed.remove(pid)?.let { k ->
                    if (k.action is Key.Action.Back) stopRepeat()
                    listener.onKeyUp(k, panOf(k)); invalidate()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel drops all pressed keys without calling onKeyUp.
                pressed.clear(); stopRepeat(); invalidate(); return true
            }
        }
        // Moves and other actions are ignored. Returning true keeps the rest of the gesture coming
        // to this view.
        return true
    }

    private fun startRepeat() {
        // Clearing first ensures at most one repeat loop is ever posted.
        stopRepeat()
        val r = object : Runnable {
            // After the first 450ms delay, the loop reposts itself every 70ms until stopRepeat
            // removes it.
            override fun run() { listener.onRepeatBack(); uiHandler.postDelayed(this, 70) }
        }
        repeating = r
        uiHandler.postDelayed(r, 450)
    }

    private fun stopRepeat() { repeating?.let { uiHandler.removeCallbacks(it) }; repeating = null }
}
