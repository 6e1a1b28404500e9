/*
 * An RxJava predicate that keeps a media item only when it is not the shared MEDIA_ITEM_OBJ and
 * its data is absent from recentNoticedImages.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.components.content.MEDIA_ITEM_OBJ
import com.syvonix.finochat.components.content.MediaItem
import com.syvonix.finochat.components.content.recentNoticedImages
import io.reactivex.functions.Predicate

internal object MediaNotRecentFilter : Predicate<MediaItem> {
    override fun test(t: MediaItem): Boolean {
        return t != MEDIA_ITEM_OBJ && !recentNoticedImages.contains(t.data)
    }
}
