package com.syvonix.finochat.model.space

/** Which net disk a file is in: the user's own, the public one, or a room's. */
enum class SpaceType {
    Private,
    Public,
    Room
}
