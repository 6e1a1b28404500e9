/*
 * List model carrying a network info string, passing 1 to BaseModel.
 */
package com.syvonix.finochat.conversation.model

data class NetworkModel(val info: String) : BaseModel(1)
