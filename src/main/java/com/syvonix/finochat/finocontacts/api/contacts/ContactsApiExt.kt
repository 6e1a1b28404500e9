package com.syvonix.finochat.finocontacts.api.contacts

import com.syvonix.finochat.finocontacts.api.ContactsApi
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider

/** The contacts API as the remark and tag screens reach it. */
val contactsApi: ContactsApi
    get() = ContactsApiProvider.getApi()
