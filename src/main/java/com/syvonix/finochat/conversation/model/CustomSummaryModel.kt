/*
 * List model wrapping a CustomSummary, passing 3 to BaseModel.
 */
package com.syvonix.finochat.conversation.model

import com.syvonix.finochat.sdk.IChatRoomManager

data class CustomSummaryModel(val customSummary: IChatRoomManager.CustomSummary) : BaseModel(3)
