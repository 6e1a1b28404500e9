/*
 * Shows a room's images and videos in a four-column grid, grouped under date labels, and opens a
 * viewer when a cell is tapped. onCreate sets up the grid and calls loadMedia for the first page.
 * Each search response is grouped by formatDateLabel, merged into groupedItems through
 * appendToGroup and buildSectionWithDate, and the flattened map is handed to the adapter. The
 * scroll listener asks for further pages with the stored nextBatch token, and isLoading and
 * isRequestPending keep it from asking while a page is pending.
 */
package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.LoadingView
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.isWaterMark
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.convo.adapter.ImageAdapter
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel
import com.syvonix.finochatmessage.model.ImageAndVideoDateModel
import com.syvonix.finochatmessage.model.ImageAndVideoMediaModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import io.reactivex.Single
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse
import org.gallarel.androidsdk.util.JsonUtils

class ImageAndVideoActivity : BaseActivity() {
    companion object {
        /**
         * Nothing happens when either the context or the room id is null; the id travels as the
         * "roomId" extra that roomIdLazy reads.
         */
        fun start(context: Context?, roomId: String?) {
            if (context != null && roomId != null) {
                context.startActivity(
                    Intent(context, ImageAndVideoActivity::class.java)
                        .putExtra("roomId", roomId)
                )
            }
        }
    }

    // 变量定义区
    private lateinit var adapter: ImageAdapter
    /**
     * Four spans per row; the grouping code relies on this width, laying out each row as one date
     * or blank cell followed by three media cells.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Read lazily because the intent is only available once the activity exists; roomId below
     * delegates to it.
     */
    private val roomIdLazy = lazy { intent.getStringExtra("roomId") }
    private val roomId by roomIdLazy
    /**
     * Paging token from the last search response; when a response carries none, loadMedia refuses
     * further load-more requests.
     */
    private var nextBatch: String? = null
    /**
     * Set when the bottom is reached and a page is requested, and cleared only once the last cell
     * is no longer the last visible one, so staying at the bottom does not fire repeated requests.
     */
    private var isLoading = false
    /**
     * True while a search is in flight; it is written from the search callbacks and read by the
     * scroll listener.
     */
    @Volatile
    private var isRequestPending = false
    /**
     * Maps a date label to its section's cells, including header, blank and filler cells;
     * insertion order keeps sections in the order their labels were first seen.
     */
    private val groupedItems = LinkedHashMap<String, MutableList<BaseImageAndVideoModel>>()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Upward scrolls and horizontal-only scrolls never trigger paging.
            if (dy <= 0) {
                return
            }
            val lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()
            Log.d(
                "ImageAndVideoActivity",
                "lastVisibleItemPosition : $lastVisibleItemPosition & itemCount : ${adapter.itemCount} & nextBatch : $nextBatch"
            )
            // Example: with 24 cells the request fires when position 23 becomes the last visible
            // one.
            if (lastVisibleItemPosition == adapter.itemCount - 1) {
                if (isLoading || isRequestPending) {
                    return
                }
                isLoading = true
                loadNextPage()
            } else {
                isLoading = false
            }
        }
    }

    // 日期格式化操作
    private val yearFormat = SimpleDateFormat("yyyy", Locale.CHINA)
    private val weekFormat = SimpleDateFormat("ww", Locale.CHINA)
    private val monthFormat = SimpleDateFormat("MM", Locale.CHINA)

    // 方法定义区
    private fun formatDateLabel(timestamp: Long): String {
        // Labels a timestamp against now using Locale.CHINA week numbers: the current week first,
        // then the current calendar month, otherwise year/month such as 2023/07.
        val now = Date(System.currentTimeMillis())
        val currentYear = yearFormat.format(now).toInt()
        val currentWeek = weekFormat.format(now).toInt()
        val currentMonth = monthFormat.format(now).toInt()

        val dateTime = Date(timestamp)
        val dataYear = yearFormat.format(dateTime).toInt()
        val dataWeek = weekFormat.format(dateTime).toInt()
        val dataMonth = monthFormat.format(dateTime)

        // A week numbered 1 while the month is December is next year's first week, so the year is
        // bumped; a late-December day reported as week 1 of 2024 becomes 2025*52+1, matching early
        // January in that week.
        val currentWeekYear = if (currentWeek == 1 && currentMonth == 12) currentYear + 1 else currentYear
        val dataWeekYear = if (dataWeek == 1 && dataMonth.toInt() == 12) dataYear + 1 else dataYear
        val currentAbsWeek = currentWeekYear * 52 + currentWeek
        val dataAbsWeek = dataWeekYear * 52 + dataWeek

        // An item from this week gets 本周 even though it is also in this month, because that branch
        // is tested first.
        return when {
            currentAbsWeek == dataAbsWeek -> "本周"
            currentYear == dataYear && currentMonth == dataMonth.toInt() -> "这个月"
            else -> "$dataYear/$dataMonth"
        }
    }

    /**
     * 构建带日期的分组
     */
    private fun buildSectionWithDate(
        date: String,
        items: List<BaseImageAndVideoModel>
    ): MutableList<BaseImageAndVideoModel> {
        // Turns one batch into whole grid rows: the label cell at index 0, a blank label cell at
        // every fourth slot, and empty media cells topping up the last row. With 7 items,
        // groupCount 2, leftCount 1 and padCount 2 give [label,i0,i1,i2], [blank,i3,i4,i5] and
        // [blank,i6,filler,filler], 12 cells. With 6 items padCount is 1 and no fillers are added;
        // with 0 items only the label cell is returned.
        val newList = mutableListOf<BaseImageAndVideoModel>()

        val dateIndex = 0
        val section = ImageAndVideoDateModel(date)
        val groupCount = items.size / 3
        val leftCount = items.size % 3
        val padCount = if (groupCount > 0 && leftCount > 0) {
            groupCount
        } else if (groupCount > 0 && leftCount == 0) {
            groupCount - 1
        } else {
            0
        }
        newList.add(dateIndex, section)
        newList.addAll(items)
        //填补非第一组的空白
        if (padCount > 0) {
            for (i in 1..padCount) {
                // Inserting in ascending order works because each earlier insertion has already
                // shifted later items, so slot i*4 always starts a new row.
                newList.add(i * 4, ImageAndVideoDateModel(""))
            }
        }

        //间隔补全（包含每一组的日期）
        if (leftCount > 0) {

            // appendToGroup and getMediaViewerData drop media cells whose originServerTs is 0.
            for (i in 1..3 - leftCount) {
                newList.add(ImageAndVideoMediaModel(Event()))
            }

        }

        return newList


    }

    /**
     * Builds the viewer list when subscribed, walking groupedItems in display order and keeping
     * only real media cells. Header and blank cells, cells with originServerTs 0 and flag-2
     * messages are dropped, so positions match what the gallery viewer pages through.
     */
    private fun getMediaViewerData() = Single.fromCallable {
        groupedItems.flatMap { it.value }
            .filter { it.type == "media" }
            .map { it as ImageAndVideoMediaModel }
            .filter { it.data.originServerTs != 0L }
            .filterNot { JsonUtils.toMessage(it.data.content).hasFlag(2) }
            .map {
                val message = JsonUtils.toMessage(it.data.content)
                if (message.msgtype == Message.MSGTYPE_IMAGE) {
                    message as ImageMessage
                    // Images with a thumbnail use the thumbnail URL and its encrypted file as the
                    // preview; otherwise the full image doubles as the preview.
                    val (url, file) = if (message.thumbnailUrl != null) {
                        Pair(message.thumbnailUrl, message.info?.thumbnail_file)
                    } else {
                        Pair(message.url, message.file)
                    }
                    MediaViewerData(
                        message.toJson(),
                        message.msgtype,
                        message.url ?: "",
                        message.mimeType,
                        message.file,
                        url,
                        null,
                        file,
                        message.body,
                        it.data.eventId,
                        null,
                        message.hasOriginalImage,
                        message.info?.size
                    )
                } else {
                    // Any message that is not an image is mapped as a video, with the preview
                    // taken from the video's thumbnail info.
                    message as VideoMessage
                    MediaViewerData(
                        message.toJson(),
                        message.msgtype,
                        message.url,
                        message.info?.mimetype,
                        message.file,
                        message.thumbnailUrl,
                        message.info?.thumbnail_info?.mimetype,
                        message.info?.thumbnail_file,
                        message.body,
                        it.data.eventId,
                        null,
                        null,
                        message.info?.size
                    )
                }
            }
    }

    /**
     * 点击item的事件
     */
    @SuppressLint("CheckResult")
    private fun onItemClick(
        view: View,
        item: BaseImageAndVideoModel
    ) {
        // Header and blank label cells do not respond to taps.
        if (item.type == "date") {
            return
        }
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(roomId)
        // A watermark needs both the room setting and the app-wide option.
        val isWaterMark =
            room?.isWaterMark() == true && ServiceFactory.getInstance().options.appConfig.watermark.watermark
        val eventData = (item as ImageAndVideoMediaModel).data
        val message = JsonUtils.toMessage(eventData.content) as MediaMessage
        // Such messages open alone in SecurityViewerActivity with no thumbnail fields, and
        // getMediaViewerData keeps them out of the gallery list.
        if (message.hasFlag(2)) { //安全消息
            var encryptedFileInfo: EncryptedFileInfo? = null
            // These defaults stay in place for any MediaMessage subtype not matched below.
            var hasOriginalImage: Boolean? = false
            var fileSizeInBytes: Long? = 0L
            when (message) {
                is ImageMessage -> {
                    encryptedFileInfo = message.file
                    hasOriginalImage = message.hasOriginalImage
                    fileSizeInBytes = message.info.size
                }
                is VideoMessage -> {
                    encryptedFileInfo = message.file
                    fileSizeInBytes = message.info.size
                }
                is FileMessage -> {
                    encryptedFileInfo = message.file
                    fileSizeInBytes = message.info.size
                }
            }
            val securityData = MediaViewerData(
                message.toJson(),
                message.msgtype,
                message.url,
                message.mimeType,
                encryptedFileInfo,
                null, null, null,
                message.body,
                eventData.eventId,
                null,
                hasOriginalImage,
                fileSizeInBytes
            )
            startActivity<SecurityViewerActivity>(
                "extra" to securityData,
                "roomId" to roomId,
                "isSecurity" to true,
                "isWaterMark" to isWaterMark
            )
            return
        }
        // The clicked event's position in the filtered list becomes the start index for the
        // gallery viewer.
        asyncIO(getMediaViewerData())
            .subscribe({
                ImageVideoViewerActivity.companion.launch(
                    this,
                    ArrayList(it),
                    it.map { mediaViewerData ->
                        mediaViewerData.eventId
                    }.indexOf(item.data.eventId),
                    view,
                    roomId,
                    isWaterMark,
                    true
                )
            }, ErrorLogger)
    }

    /**
     * Ignores empty pages, groups the new events by date label in first-seen order, merges each
     * group into groupedItems, and replaces the adapter contents with the whole flattened map.
     */
    private fun showSearchResults(response: AdvanceSearchResponse) {
        val events = response.searchCategories.roomEvents.results
        if (events.isNullOrEmpty()) {
            return
        }
        val filterData = events.map { ImageAndVideoMediaModel(it) }
            .groupBy { eventModel ->
                formatDateLabel(eventModel.data.originServerTs)
            }
            .mapValues { entry ->
                entry.value
            }

        filterData.entries.forEach { entry ->
            appendToGroup(entry)
        }

        adapter.setModels(
            groupedItems.flatMap { it.value }
        )
    }

    /**
     * Merges one label's new items into groupedItems. A new label gets a fresh section. An
     * existing section first loses its filler cells, then its unfinished last row is completed,
     * and any remaining items start new rows behind blank label cells.
     */
    private fun appendToGroup(entry: Map.Entry<String, List<BaseImageAndVideoModel>>) {
        val (date, items) = entry
        if (groupedItems.containsKey(date)) {
            val group = groupedItems[date] ?: mutableListOf()
            group.removeAll {
                it.type == "media" && (it as ImageAndVideoMediaModel).data.originServerTs == 0L
            }
            // The remainder counts the cells already in the unfinished last row, label cell
            // included; 0 means the last row is full.
            val remainder = group.size % 4
            if (remainder > 0) {
                val cacheAddList = ArrayList<BaseImageAndVideoModel>(items)
                val size = cacheAddList.size
                // Example: remainder 3 leaves one free cell. With 5 new items the loop runs 4 -
                // remainder times and moves one item into that row; the other 4 become ['',a,b,c]
                // and ['',d,filler,filler].
                if (size > 4 - remainder) {
                    for (i in 0..3 - remainder) {
                        group.add(cacheAddList.removeAt(0))
                    }
                    group.addAll(buildSectionWithDate("", cacheAddList))
                } else {
                    // With remainder 2 and 2 items the row closes exactly and needs no filler;
                    // with remainder 2 and 1 item one filler closes it.
                    group.addAll(cacheAddList)
                    val remainderNow = group.size % 4
                    if (remainderNow > 0) {
                        for (i in 0..3 - remainderNow) {
                            group.add(ImageAndVideoMediaModel(Event()))
                        }
                    }
                }
            } else {
                // 上一行已填满，新数据另起一行
                group.addAll(buildSectionWithDate("", items))
            }
        } else {
            groupedItems[date] = buildSectionWithDate(date, items)
        }
    }

    /**
     * Logs failures from building the viewer list in onItemClick.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("ImageAndVideoActivity", "onItemClick : ${t.localizedMessage}")
        }
    }

    private fun loadMedia(isLoadMore: Boolean) {
        // A null token on load-more means the last page was already received, so only the
        // no-more-data toast is shown.
        if (isLoadMore) {
            if (nextBatch == null) {
                showNoMoreData()
                return
            }
        }
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        // Left false when there is no session, because no request or callback follows and paging
        // must not stay blocked.
        isRequestPending = session != null
        // Requests up to 50 media events for this room starting from nextBatch, which is still
        // null on the first call.
        session?.advanceSearchMedias(
            "",
            roomId,
            "",
            "media",
            nextBatch,
            50,
            object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(info: AdvanceSearchResponse) {
                    // Stored before the results are shown, so the next scroll-triggered request
                    // continues from here.
                    nextBatch = info.searchCategories.roomEvents.nextBatch
                    // Only the first page hides the indicator and reports at once that there is
                    // just one page.
                    if (!isLoadMore) {
                        hideLoadingView() // 隐藏加载指示器
                        if (nextBatch == null) {
                            showNoMoreData()
                        }
                    }

                    showSearchResults(info)
                    // Cleared only after this page's cells reach the adapter, so another request
                    // cannot start before then.
                    isRequestPending = false
                }

                // A failure leaves nextBatch unchanged, so scrolling to the bottom again retries
                // the same page.
                override fun onNetworkError(e: Exception?) {
                    Log.e("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                    isRequestPending = false
                    hideLoadingView()
                }

                override fun onMatrixError(e: MatrixError?) {
                    Log.e("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                    isRequestPending = false
                    hideLoadingView()
                }

                override fun onUnexpectedError(e: Exception?) {
                    Log.e("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                    isRequestPending = false
                    hideLoadingView()
                }

            })
    }

    /**
     * Posted to the UI thread because the search callbacks also call it.
     */
    private fun hideLoadingView() {
        runOnUiThread {
            findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        }
    }

    /**
     * The success or error callback of this first load hides the indicator again.
     */
    private fun showLoading() {
        findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE

        loadMedia(false)
    }

    private fun setupRecyclerView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        adapter = ImageAdapter(this, ::onItemClick)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        gridLayoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = gridLayoutManager
        // Both fields above must be set before the listener is attached, since it reads them on
        // every scroll.
        findViewById<RecyclerView>(R.id.rvList).addOnScrollListener(scrollListener)
    }

    private fun loadNextPage() {
        loadMedia(true)
    }

    private fun showNoMoreData() {
        runOnUiThread {
            val toast = Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_and_video)

        // The layout must be set before setupRecyclerView looks up its views, and the adapter must
        // exist before the first page arrives.
        setupRecyclerView()
        showLoading() // 加载第一页数据
    }

}
