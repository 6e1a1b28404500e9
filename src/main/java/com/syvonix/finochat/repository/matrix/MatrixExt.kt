package com.syvonix.finochat.repository.matrix

import org.gallarel.androidsdk.MXSession

// The Kotlin forms of UserKt's static and RoomExt's extension, as their Kotlin callers call them.

fun String?.isFcid() = UserKt.isFcid(this)

fun canEnterRoom(session: MXSession?, roomId: String?) = session.canEnterRoom(roomId)

fun String.isMe() = UserKt.isMe(this)
