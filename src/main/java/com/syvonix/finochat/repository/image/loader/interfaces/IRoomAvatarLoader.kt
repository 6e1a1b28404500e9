/*
 * Declares the ways callers obtain a room's avatar: put it into an ImageView, resolve its url as a
 * Single, or take a Bitmap. The overloads differ in what supplies the image, such as a session, a
 * room summary, member user ids, or a url or path. The loadByUserIds overload returns a Disposable
 * so its pending work can be cancelled.
 */
package com.syvonix.finochat.repository.image.loader.interfaces

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary

/**
 * 房间头像加载
 */
interface IRoomAvatarLoader {
    /**
     * 加载房间头像
     */
    fun load(context: Context, mxSession: MXSession, room: Room, imageView: ImageView)


    /**
     * 获取房间头像url
     */
    fun getUrl(context: Context, mxSession: MXSession, room: Room): Single<String>

    /**
     * 加载房间头像
     */
    fun load(context: Context, room: Room, view: ImageView, isRound: Boolean = false)


    /**
     * 加载房间头像
     */
    fun load(context: Context, mxSession: MXSession, room: Room, roomSummary: RoomSummary?, imageView: ImageView, isRound: Boolean = false)

    /**
     * 根据用户 id 加载房间头像
     */
    fun loadByUserIds(context: Context, userIds: List<String>, view: ImageView, isRound: Boolean = false): Disposable

    /**
     * 根据 url 或路径加载房间头像
     */
    fun loadByUrl(context: Context, urlOrPath: String, view: ImageView, isRound: Boolean = false)

    /**
     * Returns a nullable Bitmap to the caller instead of filling a view, and has no default for
     * isRound.
     */
    fun getBitmap(context: Context, mxSession: MXSession, room: Room, targetSize: Int, isRound: Boolean): Bitmap?


}
