@file:JvmName("MessageFlagExtKt")

package com.syvonix.finochat.repository.matrix

import org.gallarel.androidsdk.rest.model.message.Message

/** Kotlin form of MessageFlagKt.hasFlag, which MessageExt.kt calls as an extension. */
fun Message.hasFlag(flag: Int): Boolean = MessageFlagKt.hasFlag(this, flag)

/** Kotlin form of MessageFlagKt.addFlag, as ForwardService calls it. */
fun addFlag(message: Message, flag: Int) = MessageFlagKt.addFlag(message, flag)
