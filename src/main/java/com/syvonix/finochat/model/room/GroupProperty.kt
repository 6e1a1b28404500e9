package com.syvonix.finochat.model.room

/**
 * A room's group properties, kept in its topic under "group_property"
 * (RoomUtils.updateGroupPropertyInTopic). No caller sets a field yet.
 */
class GroupProperty
