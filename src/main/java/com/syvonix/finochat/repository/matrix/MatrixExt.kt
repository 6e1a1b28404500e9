package com.syvonix.finochat.repository.matrix

import org.gallarel.androidsdk.MXSession

// The Kotlin forms of UserKt's static and RoomExt's extension, as their Kotlin callers call them.

fun String?.isFcid() = UserKt.isFcid(this)

fun canEnterRoom(session: MXSession?, roomId: String?) = session.canEnterRoom(roomId)

fun isBot(userId: String?) = UserKt.isBot(userId)

fun isMe(fcid: String) = UserKt.isMe(fcid)

fun isSameDomain(thisFcid: String?, anotherId: String?) = UserKt.isSameDomain(thisFcid, anotherId)

@JvmName("isMeExt")
fun String.isMe() = UserKt.isMe(this)

fun getAccountFromId(userId: String) = UserKt.getAccountFromId(userId)
