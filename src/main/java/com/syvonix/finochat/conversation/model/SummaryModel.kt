/*
 * Room summary model, the only type InviteViewHolder binds; passes 0.
 */
package com.syvonix.finochat.conversation.model

import org.gallarel.androidsdk.data.RoomSummary

data class SummaryModel(val summary: RoomSummary, var isFavourite: Boolean = false, val name: String) : BaseModel(0)
