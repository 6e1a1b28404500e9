package com.syvonix.finochat.model.sensitive

/** The sensitive-word list of a group, as the server returns it; no caller reads its fields. */
class SensitiveWords
