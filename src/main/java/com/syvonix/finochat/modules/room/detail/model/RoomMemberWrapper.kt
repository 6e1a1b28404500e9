/*
 * Wraps a room member with its room, power level and selection state, and on construction spells
 * the member's display name through CharacterParser into pinyin, whose uppercased first character
 * becomes firstLetter.
 */
package com.syvonix.finochat.modules.room.detail.model

import com.syvonix.finochat.components.text.CharacterParser
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.RoomMember

class RoomMemberWrapper {
    var room: Room
    var roomMember: RoomMember
    var powerLevel = 0
    var isSelected = false
    var firstLetter = ""
    var pinyin = ""

    constructor(
        room: Room,
        roomMember: RoomMember,
        powerLevel: Int,
        isSelected: Boolean,
        firstLetter: String = "",
    ) {
        this.room = room
        this.roomMember = roomMember
        this.powerLevel = powerLevel
        this.isSelected = isSelected
        this.firstLetter = firstLetter
        // The display name is resolved through the room's data handler before it is spelled.
        pinyin = CharacterParser.getInstance().getSpelling(roomMember.getName(room.dataHandler))

        // The first letter is always derived from the pinyin spelling of the member name
        this.firstLetter = pinyin.substring(0, 1).toUpperCase()
    }
}
