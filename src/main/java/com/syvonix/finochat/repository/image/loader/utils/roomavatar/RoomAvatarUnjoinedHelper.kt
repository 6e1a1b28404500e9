/*
 * Builds one composite avatar for a room from up to four member avatars and keeps the result as a
 * file in a disk cache. The member list becomes image URLs in a shared RoomBitmaps store, which
 * both the synthesizer and the cache read. On each load the cache file is checked first. If there
 * is no usable file, each URL is fetched into its slot, the synthesizer merges the slots into one
 * bitmap, and the bitmap is either shown directly or saved to the cache.
 */
package com.syvonix.finochat.repository.image.loader.utils.roomavatar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.sdkcommon.R
import java.io.File
import io.reactivex.Single
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

@SuppressLint("CheckResult")
class RoomAvatarUnjoinedHelper(val mContext: Context, private val mRoomMembers: List<String>) {

    private lateinit var mBitmaps: RoomBitmaps
    private lateinit var mSynthesizer: RoomBitmapSynthesizer
    private lateinit var mCache: RoomBitmapCache

    interface RoomAvatarListener {
        fun onReady(file: File?)
    }

    /**
     * createStore must run first, because the synthesizer and the cache both take mBitmaps; in any
     * other order the lateinit access would throw.
     */
    init {
        createStore()
        createSynthesizer()
        createCache()
    }

    private fun createCache() {
        // The cache id is derived from the member list, so helpers built for the same members
        // share it.
        val cacheId = "unjoined_room_${mRoomMembers.hashCode()}"
        mCache = RoomBitmapCache(cacheId, mBitmaps)
    }

    @SuppressLint("CheckResult")
    private fun createStore() {
        // Blank ids are dropped before the cut to four, so ["", "a", "b", "c", "d", "e"] gives
        // URLs for a to d.
        val imageUrls = mRoomMembers
                .filter { it.isNotBlank() }
                .take(4)
                .map { ImageLoaders.userAvatarLoader().getUrl(it) }
                .toCollection(ArrayList(4))
        mBitmaps = RoomBitmaps().apply {
            setMImageUrls(imageUrls)
            setMDefImageResId(R.drawable.def_avatar)
        }
    }

    private fun createSynthesizer() {
        mSynthesizer = RoomBitmapSynthesizer(mContext, 120, 120, mBitmaps)
    }

    /**
     * 下载位图,耗时操作,不要在主线程
     */
    private fun downloadBitmap() {
        // On an invalid context no slot is filled, and synthesis then uses whatever mBitmaps
        // already holds.
        if (!ImageLoaders.userAvatarLoader().isValidContext(mContext)) {
            return
        }
        val imageUrls = mBitmaps.getMImageUrls()
        // Slots are indexed to match the URLs, so slot i always holds the bitmap for URL i, or
        // null.
        imageUrls?.forEachIndexed { index, url ->
            if (TextUtils.isEmpty(url)) {
                mBitmaps.put(index, null)
            } else {
                var bitmap: Bitmap? = null
                try {
                    bitmap = ImageLoaders.userAvatarLoader().getBitmapSync(mContext, url, mSynthesizer.getTargetImageSize())
                } catch (e: Exception) {
                    // a failed download leaves this slot empty
                } finally {
                    mBitmaps.put(index, bitmap)
                }
            }
        }
    }

    /**
     * 异步加载头像
     */
    private fun loadAsync(view: ImageView, isRound: Boolean) {
        if (mBitmaps.isImageUrlsEmpty()) {
            return
        }
        // Download and synthesis run only when the Single is subscribed, on the scheduler that
        // asyncIO sets; this path never writes the cache file.
        val single = Single.create<Bitmap> {
            // 下载头像位图
            downloadBitmap()
            it.onSuccess(mSynthesizer.synthesizeBitmap())
        }
        single.asyncIO().subscribe(Consumer {
            // 加载图片到ImageView
            ImageLoaders.userAvatarLoader().loadObject(mContext, it, view, isRound)
        }, Consumer {
            Log.e(TAG, it.localizedMessage)
        })
    }

    fun getUrl(): String {
        val cachedFile = mCache.getFile()
        // A file counts as cached only if it exists, is a regular file and is non-empty; load uses
        // the same test.
        if (!cachedFile.exists() || !cachedFile.isFile || cachedFile.length() <= 0) {
            // 下载头像位图
            downloadBitmap()
            // On a cache miss this blocks the caller while it downloads, and it returns the cache
            // id rather than a file path.
            mCache.saveFile(mSynthesizer.synthesizeBitmap())
        }
        return mCache.getCacheId()
    }

    fun load(view: ImageView, isRound: Boolean = false) {
        val cachedFile = mCache.getFile()
        if (!cachedFile.exists() || !cachedFile.isFile || cachedFile.length() <= 0) {
            loadAsync(view, isRound)
        } else {
            ImageLoaders.userAvatarLoader().loadFile(mContext, cachedFile, view, isRound)
        }
    }

    /**
     * Runs synchronously on the caller's thread; the listener gets null when there are no URLs or
     * when synthesis or saving throws.
     */
    fun load(listener: RoomAvatarListener?) {
        val cachedFile = mCache.getFile()
        if (!cachedFile.exists() || !cachedFile.isFile || cachedFile.length() <= 0) {
            if (mBitmaps.isImageUrlsEmpty()) {
                listener?.onReady(null)
                return
            }
            try {
                // 下载头像位图
                downloadBitmap()
                listener?.onReady(mCache.saveFile(mSynthesizer.synthesizeBitmap()))
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage)
                listener?.onReady(null)
            }
        } else {
            listener?.onReady(cachedFile)
        }
    }

    companion object {
        private const val TAG = "RoomAvatarUnjoinedHelper"
    }
}
