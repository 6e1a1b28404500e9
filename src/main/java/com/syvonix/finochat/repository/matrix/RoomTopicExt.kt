@file:JvmName("RoomTopicExtKt")

package com.syvonix.finochat.repository.matrix

import org.gallarel.androidsdk.data.Room

/** Kotlin forms of RoomTopicKt.getRoomTopicProperty, which its Kotlin callers use. */
val Room.roomTopicProperty: RoomTopic
    @JvmName("roomTopicPropertyOf") get() = RoomTopicKt.getRoomTopicProperty(this)

@JvmName("topicPropertyOf")
fun getRoomTopicProperty(room: Room): RoomTopic = RoomTopicKt.getRoomTopicProperty(room)

@JvmName("topicPropertyOfRoom")
fun Room.getRoomTopicProperty(): RoomTopic = RoomTopicKt.getRoomTopicProperty(this)
