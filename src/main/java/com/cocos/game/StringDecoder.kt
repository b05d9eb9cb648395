/*
 * Identity mapping; key is ignored, so decode(t, k) always returns t.
 */
package com.cocos.game

/**
 * The app's hidden strings stay hidden: nothing is decoded and the first argument comes back as it is.
 */
object StringDecoder {
    fun decode(text: String, key: String): String = text
}
