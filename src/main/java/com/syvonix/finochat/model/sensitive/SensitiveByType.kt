package com.syvonix.finochat.model.sensitive

/** The sensitive words of one type, as the server returns them; no caller reads its fields. */
class SensitiveByType
