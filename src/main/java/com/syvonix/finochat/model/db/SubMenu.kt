package com.syvonix.finochat.model.db

/** A contact group's extra menu entry: its label and the page it opens. */
data class SubMenu(val name: String?, val url: String?)
