/*
 * Extension functions on ImageView that either start Glide loads directly or pass the view to
 * ImageLoaders helpers for user avatars, room avatars and chat previews. Glide.with(this) ties
 * each direct request to the view's lifecycle.
 */
package com.syvonix.finochat.repository.image.loader

import android.widget.ImageView
import com.syvonix.finochat.services.ServiceFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun ImageView.loadUrl(
    url: String,
    placeHolderId: Int,
    maxWidth: Int = 70
) {
    // The placeholder shows while loading, on error and for a null model. The image is requested
    // at maxWidth pixels wide (70 by default) with its height left unconstrained, and autoClone
    // makes later changes copy these options.
    val requestOptions = RequestOptions().placeholder(placeHolderId)
        .error(placeHolderId)
        .fallback(placeHolderId)
        .override(maxWidth, Target.SIZE_ORIGINAL)
        .autoClone()
    Glide.with(this).load(url).apply(requestOptions).into(this)
}

fun ImageView.loadUrl(url: String, requestOptions: RequestOptions) {
    Glide.with(this).load(url).apply(requestOptions).into(this)
}

fun ImageView.loadDrawableRes(drawableId: Int) = Glide.with(context).load(drawableId).into(this)

fun ImageView.loadUrl(url: String) {
    Glide.with(this).load(url).apply(ImageOptions.chatPreviewOptions)
        .into(this)
}

fun ImageView.loadUserAvatar(userId: String) {
    ImageLoaders.userAvatarLoader().loadByUserId(context, userId, this)
}

fun ImageView.loadChatPreviewImage(url: String) {
    ImageLoaders.chatMsgLoader().loadChatPreviewImage(context, url, null, this)
}

fun ImageView.loadAvatarUrl(url: String) {
    ImageLoaders.userAvatarLoader().loadByUrl(context, url, this)
}

fun ImageView.loadGroupAvatar(roomId: String) {
    // Nothing loads when there is no current session or the room is unknown. The session is looked
    // up a second time for the loader call.
    ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)?.let {
        ImageLoaders.roomAvatarLoader().load(context, ServiceFactory.getInstance().sessionManager.currentSession!!, it, this)
    }
}


fun avatarUrl(userId: String): String {
    return ImageLoaders.userAvatarLoader().getUrl(userId)
}
