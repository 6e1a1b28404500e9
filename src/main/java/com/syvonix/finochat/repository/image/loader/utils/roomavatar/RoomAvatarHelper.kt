/*
 * Builds a room's composite avatar from member avatar urls, caches it as a file, and hands it out
 * as a Bitmap, a cache id, an ImageView load or a listener callback. The constructor collects urls
 * into one RoomBitmaps object that the synthesizer and the cache both share. Each public entry
 * first checks for a non-empty cache file. On a miss it fills the bitmap slots, synthesizes the
 * image and saves it. Only loadAsync moves that work into a Single; the other paths block the
 * caller.
 */
package com.syvonix.finochat.repository.image.loader.utils.roomavatar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.sdkcommon.R
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.Log
import java.io.File

/**
 * CheckResult is suppressed because the subscriptions in createStore and loadAsync are not kept.
 */
@SuppressLint("CheckResult")
/**
 * 房头像工具
 * 负责房间存储对象的维护
 * 负责房间头像的加载与创建
 * 维护房间成员头像的遍历
 */
class RoomAvatarHelper(
        val applicationContext: Context,
        val room: Room,
        private val roomMembers: List<RoomMember>
) {

    private lateinit var mCache: RoomBitmapCache
    private lateinit var mSynthesizer: RoomBitmapSynthesizer
    private lateinit var mBitmaps: RoomBitmaps

    /**
     * createStore must run first: the synthesizer and cache both read mBitmaps, and reading the
     * lateinit field earlier would throw.
     */
    init {
        // Any context that is not its own application context, such as an Activity, is rejected
        // before any state is built.
        if (applicationContext != applicationContext.applicationContext) {
            throw IllegalArgumentException("Must use past an application context to avoid memory leak.")
        }
        createStore()
        createSynthesizer()
        createCache()
    }

    /**
     * 创建房间头像缓存
     */
    private fun createCache() {
        mCache = RoomBitmapCache(room.roomId, mBitmaps)
    }

    /**
     * 创建房间头像存储对象
     * 1、收集房间成员的头像 url
     * 2、设置默认头像
     */
    @SuppressLint("CheckResult")
    private fun createStore() {
        // The capacity is only a hint; every member with a non-empty userId is added, not just
        // four.
        val avatarUrls: MutableList<String> = ArrayList(MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR)
        // With no scheduler this runs synchronously, so avatarUrls is complete before mBitmaps
        // takes it; an error stops the stream, keeping the urls already collected.
        Observable.fromIterable(roomMembers)
                .map { it.userId ?: "" }
                .filter { it.isNotEmpty() }
                .map { ImageLoaders.userAvatarLoader().getUrl(it) }
                .subscribe({
                    avatarUrls.add(it)
                }, {
                    Log.e(TAG, "RoomAvatarHelper.createStore()", it)
                })

        mBitmaps = RoomBitmaps()
        mBitmaps.mImageUrls = avatarUrls
        mBitmaps.mDefImageResId = R.drawable.def_avatar
    }

    /**
     * 创建房间头像合成器
     */
    private fun createSynthesizer() {
        // The canvas is square, AVATAR_SIZE by AVATAR_SIZE, and draws from the same mBitmaps that
        // downloadBitmap fills.
        mSynthesizer = RoomBitmapSynthesizer(applicationContext, AVATAR_SIZE, AVATAR_SIZE, mBitmaps)
    }

    /**
     * 下载头像块 Bitmap
     */
    private fun downloadBitmap() {
        if (!ImageLoaders.userAvatarLoader().isValidContext(applicationContext)) {
            return
        }

        // Indexes count only non-empty urls, so urls [a, "", b] fill slot 0 with a and slot 1 with
        // b.
        val items = mBitmaps.mImageUrls?.filter { it.isNotEmpty() }
        items?.forEachIndexed { index, imageUrl ->
            if (TextUtils.isEmpty(imageUrl)) {
                mBitmaps.put(index, null)
            } else {
                var b: Bitmap? = null
                // Downloads run one after another on the calling thread.
                try {
                    b = ImageLoaders.userAvatarLoader().getBitmapSync(applicationContext, imageUrl, mSynthesizer.targetImageSize)
                } catch (e: Exception) {
                    // 加载失败时放入 null
                } finally {
                    // The put in finally gives every index a slot, null when the download failed.
                    mBitmaps.put(index, b)
                }
            }
        }
    }

    /**
     * 获取头像Bitmap
     *
     * @param isRound 是否圆形
     * @return 头像Bitmap
     */
    fun getBitmap(targetSize: Int, isRound: Boolean = false): Bitmap {
        // This is a var because a miss replaces it with the freshly saved file.
        var file = mCache.file

        // A missing, non-regular or zero-length file counts as a miss and is rebuilt.
        val options = if (file.exists() && file.isFile && file.length() > 0) {
            if (!isRound) ImageOptions.roomAvatarOptions else ImageOptions.roomRoundAvatarOptions
        } else {
            // 没有缓存时合成头像
            downloadBitmap()
            val bitmap = mSynthesizer.synthesizeBitmap()
            file = mCache.saveFile(bitmap)
            if (!isRound) ImageOptions.roomAvatarOptions else ImageOptions.roomRoundAvatarOptions
        }
        // The submit().get() call blocks until Glide has decoded the file at targetSize by
        // targetSize.
        return Glide.with(applicationContext)
                .asBitmap()
                .load(file)
                .apply(options)
                .submit(targetSize, targetSize)
                .get()
    }

    /**
     * 获取房间头像资源路径
     */
    fun getUrl(): String {
        val file = mCache.file
        if (file.exists() && file.isFile && file.length() > 0) {
        } else {
            downloadBitmap()
            val bitmap = mSynthesizer.synthesizeBitmap()
            mCache.saveFile(bitmap)
        }
        // This returns the cache id, not a file path, after making sure the file exists.
        return mCache.cacheId
    }

    /**
     * 加载房间头像
     *
     * @param view      加载到的目标 ImageView
     * @param isRound   是否为圆形头像
     */
    fun load(view: ImageView, isRound: Boolean = false) {
        val file = mCache.file
        if (file.exists() && file.isFile && file.length() > 0) {
            ImageLoaders.userAvatarLoader()
                    .loadFile(applicationContext, file, view, isRound)
        } else {
            // On a miss the view is filled later, once the file has been built.
            loadAsync(view, isRound)
        }
    }

    /**
     * 加载房间头像
     *
     * @param listener  加载结果的监听事件
     */
    fun load(listener: RoomAvatarListener?) {
        var file = mCache.file
        if (file.exists() && file.isFile && file.length() > 0) {
            listener?.onReady(file)
        } else {
            // 再次检查是没有成员
            val hasImageUrls = !mBitmaps.isImageUrlsEmpty
            // With no member urls, the listener gets null and nothing is synthesized.
            if (!hasImageUrls) {
                listener?.onReady(null)
                return
            }
            try {
                downloadBitmap()
                listener?.onReady(mCache.saveFile(mSynthesizer.synthesizeBitmap()))
            } catch (e: Exception) {
                Log.e(TAG, "load", e)
                listener?.onReady(null)
            }
        }
    }

    /**
     * 异步加载房间头像
     *
     * @param view      加载到的目标 ImageView
     * @param isRound   是否为圆形头像
     */
    private fun loadAsync(view: ImageView, isRound: Boolean) {
        val hasImageUrls = !mBitmaps.isImageUrlsEmpty
        // With no urls the view is left untouched.
        if (!hasImageUrls) {
            return
        }
        asyncIO(Single.create<File> {
                    downloadBitmap()
                    val bitmap = mSynthesizer.synthesizeBitmap()
                    it.onSuccess(mCache.saveFile(bitmap))
                }).bindToLifecycle(view
        ).subscribe(Consumer {
            ImageLoaders.userAvatarLoader()
                    .loadFile(applicationContext, it, view, isRound)
        }, Consumer {
            Log.e(TAG, "loadAsync", it)
        })
    }

    interface RoomAvatarListener {

        fun onReady(file: File?)
    }

    companion object {
        /**
         * Used only as the initial capacity of the url list.
         */
        const val MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR = 4
        const val AVATAR_SIZE = 120
        private const val TAG = "RoomAvatarHelper"
    }

}
