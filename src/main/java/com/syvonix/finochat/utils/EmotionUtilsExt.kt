package com.syvonix.finochat.utils

import sj.keyboard.adpater.PageSetAdapter
import sj.keyboard.widget.EmoticonsEditText

// The Kotlin forms of EmotionUtilsKt's initEmotionKeyboard, as the Kotlin callers call it.

fun EmoticonsEditText.initEmotionKeyboard(): PageSetAdapter = EmotionUtilsKt.initEmotionKeyboard(this)

@JvmName("initEmotionKeyboardOf")
fun initEmotionKeyboard(editText: EmoticonsEditText): PageSetAdapter = EmotionUtilsKt.initEmotionKeyboard(editText)
