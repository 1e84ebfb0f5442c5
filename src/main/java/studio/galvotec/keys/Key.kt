package studio.galvotec.keys

import android.graphics.RectF

/** 한 버튼의 정의. */
data class Key(
    val title: String,
    val action: Action,
    /** 키 폭 배수. 기본 1. */
    val units: Float = 1f,
    /** 키 스타일. */
    val style: Style = Style.LETTER,
) {
    enum class Style { LETTER, MOD, ACCENT }

    sealed class Action {
        /** 입력할 글자. */
        data class Text(val s: String) : Action()
        /** 모드 전환. */
        data class ToMode(val mode: Mode) : Action()
        object Shift : Action()
        object Space : Action()
        object Enter : Action()
        object Switch : Action()
        object Lang : Action()
        object Back : Action()
    }

    /** 키의 화면 사각형. */
    var rect: RectF = RectF()
}
