package com.syvonix.finochat.model.sensitive

/** The sensitive words of one type, as the server returns them (swan/sensitive/types/{typeId}/words). */
class SensitiveByType(val words: List<String>?)
