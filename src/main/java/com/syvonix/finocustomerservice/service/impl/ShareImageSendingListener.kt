/*
 * Send listener for the image share message; it declares no members of its own.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.repository.message.MessageSendService

class ShareImageSendingListener : MessageSendService.MessageSendingListener
