/*
 * List model holding a category name, passing 2 to BaseModel.
 */
package com.syvonix.finochat.conversation.model

data class CateGoryModel(val name: String) : BaseModel(2)
