/*
 * Backs a RecyclerView of chat rows kept in three lists (header, main and footer) that are shown
 * in that order, with a map from event id to row used for duplicate checks, lookup and removal.
 * Rows arrive through insertRow, updateRow, selectRow and removeRow. The first two pass each row
 * through filterReplaceMessage, which collapses ConvoMessage events of display type "replace" that
 * share a msgid so one row tracks the group, and then through shouldInsertRow, which rejects
 * non-displayable or already known events. getRow, removeRowById and the position-based notify
 * calls all use the combined header, main, footer index. The constructor registers view holders
 * per view type, derives image size limits from the screen, and seeds the replace-event table from
 * the stored room messages.
 */
package com.syvonix.finochatmessage.convo.adapter

import android.content.Context
import android.graphics.Point
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.matrix.EventDisplayStrategy
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AudioPlayService
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AppletMessageHolder
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.BaseMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.BusinessCardViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CallEventViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CombineForwardViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CustomMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.EmoteMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.FileMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ImageTextViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ImageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.InvestmentCollectionViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ListMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.LocationViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.MessageHolders
import com.syvonix.finochatmessage.chat.adapter.holders.NoticeViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ProductInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TangramMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextCardViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.SwanLocalDispatchViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder3
import com.syvonix.finochatmessage.chat.adapter.holders.UrlInfoHolder
import com.syvonix.finochatmessage.chat.adapter.holders.WalletRedPacketViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.WalletTransferViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.WebViewViewHolder
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.utility.utils.screenSize
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils
import kotlin.math.roundToInt

/**
 * mContext is used only during construction, for the screen size and for the application context
 * given to the audio service. mMediasCache is handed to every holder in onCreateViewHolder.
 */
class MessagesListAdapter(
    mContext: Context,
    private val mSession: MXSession,
    private val mRoom: Room,
    private val mMediasCache: MXMediasCache
) : MessageAdapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Holds rows from all three lists, and only rows whose event id is non-null. shouldInsertRow
     * and updateRow consult it to reject an event that is already shown.
     */
    private val rowsById = HashMap<String, MessageRow>()

    /**
     * Maps each view type to a layout and a holder constructor. It is filled in init, before any
     * onCreateViewHolder call.
     */
    private var holders = MessageHolders()

    val messageRows: ArrayList<MessageRow> = ArrayList()
    val headerMessageRows: ArrayList<MessageRow> = ArrayList()
    val footerMessageRows: ArrayList<MessageRow> = ArrayList()
    internal val seenEventIds: MutableSet<String> = LinkedHashSet()


    /**
     * Exposed through getPendingRows and emptied when setLoadingMore switches loading off.
     */
    private val pendingRows: MutableList<MessageRow> = ArrayList()

    override fun getPendingRows(): MutableList<MessageRow> = pendingRows

    /**
     * Both limits are fixed once in init from the screen size and are not recomputed on rotation.
     */
    val maxImageWidth: Int
    val maxImageHeight: Int
    private val myUserId = mSession.myUserId

    /**
     * Built from the application context rather than mContext itself. stopPlayback destroys it,
     * while refreshLayout only stops the current playback.
     */
    var audioPlayService = AudioPlayService(mContext.applicationContext, true)
        private set

    private val chatRoomManager = ServiceFactory.getInstance().chatRoomManager


    private fun isDisplayable(event: Event, state: RoomState) =
        EventDisplayStrategy.isDisplayableEvent(event, state)

    private fun isOwnEvent(event: Event) = myUserId == event.sender

    /**
     * Returns true only for a displayable event whose id is not yet in rowsById. For a known id it
     * may refresh the existing row in place, yet it still returns false, so no second row is
     * added.
     */
    private fun shouldInsertRow(row: MessageRow): Boolean {
        var result = isDisplayable(row.event, row.roomState)
        if (result) {
            val oldRow = rowsById[row.event.eventId]
            result = oldRow == null
            if (oldRow != null) {
                // refresh an existing row whose event still carries the placeholder age
                if(oldRow.event.age == Long.MAX_VALUE - 1) {
                    oldRow.updateEvent(row.event)
                }
            }
        }
        return result
    }

    /**
     * Does nothing in direct rooms, where clearRows sets the marker instead. Otherwise the given
     * row becomes readReceiptRow and the previous holder is redrawn; the new row is not notified
     * here, because each caller inserts and notifies it anyway.
     */
    private fun setReadMarker(row: MessageRow) {
        if (!row.roomState.is_direct) {
            val oldReadReceiptRow = readReceiptRow
            readReceiptRow = row
            setFocusedRow(oldReadReceiptRow)
        }
    }


    /**
     * The row currently carrying the read marker, or null before any row has been placed.
     */
    var readReceiptRow: MessageRow? = null
        private set

    //global convo event handling
    internal data class ReplaceEvent(var oldest: Event, var newest: Event, var display: Event? = null)

    /**
     * Keyed by ConvoMessage msgid. oldest and newest are picked by originServerTs, and display is
     * the event whose row currently represents the group; display stays null for entries seeded in
     * init until a live row arrives.
     */
    private val replaceEvents: MutableMap<String, ReplaceEvent>

    init {
        // register content types
        holders.registerContentType(8,
                R.layout.fc_item_msg_text, ::TextMessageViewHolder3)
                .registerContentType(1,
                        R.layout.item_msg_image_video, ::ImageViewHolder)
                .registerContentType(5,
                        R.layout.item_msg_image_video, ::ImageViewHolder)
                .registerContentType(2,
                        R.layout.item_msg_room_notice, ::NoticeViewHolder)
                .registerContentType(3,
                        R.layout.fc_item_msg_text, ::EmoteMessageViewHolder)
                .registerContentType(4,
                        R.layout.item_msg_file, ::FileMessageViewHolder)
                .registerContentType(6,
                        R.layout.item_msg_audio, ::AudioMessageViewHolder)
                .registerContentType(7,
                        R.layout.item_msg_url, ::UrlInfoHolder)
                .registerContentType(20,
                        R.layout.item_msg_business_card, ::BusinessCardViewHolder)
                .registerContentType(9,
                        R.layout.item_msg_location, ::LocationViewHolder)
                .registerContentType(22,
                        R.layout.item_msg_combine_forward, ::CombineForwardViewHolder)
                .registerContentType(1000,
                        R.layout.item_msg_convo_inplace, ::CustomMessageViewHolder)
                .registerContentType(10,
                        R.layout.item_msg_webview, ::WebViewViewHolder)
                .registerContentType(11,
                        R.layout.item_msg_tangram, ::TangramMessageViewHolder)
                .registerContentType(12,
                        R.layout.item_msg_investment_collection, ::InvestmentCollectionViewHolder)
                .registerContentType(13,
                        R.layout.fc_item_msg_list, ::ListMessageViewHolder)
                .registerContentType(14,
                        R.layout.item_msg_product, ::ProductInfoViewHolder)
                .registerContentType(19,
                        R.layout.item_msg_local_swan, ::SwanLocalDispatchViewHolder)
                .registerContentType(15,
                        R.layout.item_msg_applet, ::AppletMessageHolder)
                .registerContentType(16,
                        R.layout.item_msg_wallet_transfer, ::WalletTransferViewHolder)
                .registerContentType(17,
                        R.layout.item_msg_wallet_red_packet, ::WalletRedPacketViewHolder)
                .registerContentType(18,
                        R.layout.fc_item_msg_text, ::CallEventViewHolder)
                .registerContentType(21,
                        R.layout.fc_item_msg_divider, ::TextMessageViewHolder)
                .registerContentType(23,
                        R.layout.fc_item_msg_image_text, ::ImageTextViewHolder)
                .registerContentType(24,
                        R.layout.fc_item_msg_textcard, ::TextCardViewHolder)

        /**
         * Extra view types from the room event handler are registered after the built-in ones.
         * Each created holder is cast with as, so a holder that is not a BaseMessageViewHolder
         * throws ClassCastException when it is created.
         */
        ServiceFactory.getInstance().chatRoomManager.getRoomEventHandler()
                ?.onRegisterMessageViewHolder()?.forEach {
                    holders.registerContentType(it.viewType, it.layoutRes) { view ->
                        it.viewHolder(view) as BaseMessageViewHolder
                    }
                }

        /**
         * Portrait 1080x1920 gives a width of 648 and a height of 768. Landscape 1920x1080 gives a
         * width of 768 and a height of 648. A square screen takes the else branch.
         */
        val point = Point(0, 0).apply { mContext.screenSize(this) }
        if (point.x < point.y) {
            maxImageWidth = (point.x * 0.6f).roundToInt()
            maxImageHeight = (point.y * 0.4f).roundToInt()
        } else {
            maxImageWidth = (point.x * 0.4f).roundToInt()
            maxImageHeight = (point.y * 0.6f).roundToInt()
        }

        //convert json event to message
        val dataHandler = mSession.dataHandler
        /**
         * A null result from the store is treated as a room with no messages.
         */
        val roomMessages: Collection<Event> = dataHandler.store.getRoomMessages(mRoom.roomId) ?: emptyList()

        /**
         * Keeps each event paired with its parsed message, but only where the message is a
         * ConvoMessage whose layout display type is "replace".
         */
        val convoMId = roomMessages
                .map { it to JsonUtils.toMessage(it.content) }
                .filter { (it.second as? ConvoMessage)?.layout?.display?.type == "replace" }

        val convoReplaceEvents = convoMId.groupBy { (it.second as ConvoMessage).msgid }

        /**
         * Every group has at least one element, so minBy and maxBy cannot return null here.
         * Example: timestamps 100, 300 and 200 for one msgid give oldest 100 and newest 300; on a
         * tie, the first matching element wins.
         */
        val temp =convoReplaceEvents.mapValues { (_, v) ->
            val oldest: Event = v.minBy {
                it.first.originServerTs
            }!!.first
            val newest: Event = v.maxBy {
                it.first.originServerTs
            }!!.first
            ReplaceEvent(oldest, newest)
        }
        replaceEvents = temp.toMutableMap()
        Log.d("MessagesListAdapter", "convReplaceRowMap:${replaceEvents}")
    }

    /**
     * Returns whether to insert and which row to insert. Non-replace messages pass through
     * unchanged. Example for a group seeded with oldest 100 and newest 300: a row at 100 is
     * swapped for a new row carrying the event at 300; a row at 350 rewrites the displayed row and
     * is not inserted; a row at 200 is dropped.
     */
    private fun filterReplaceMessage(row: MessageRow): Pair<Boolean, MessageRow> {

        val msg = JsonUtils.toMessage(row.event.content)
        if (msg !is ConvoMessage || "replace" != msg.layout.display.type) {
            return true to row
        }

        Log.d("MessagesListAdapter", "process convui replce message" )
        val event = replaceEvents[msg.msgid]
        if (event == null) {
            Log.d("MessagesListAdapter", "no record, add")
            // The first event seen for an unknown msgid starts a group in which it is oldest,
            // newest and displayed at once.
            replaceEvents[msg.msgid] = ReplaceEvent(row.event, row.event, row.event)
            return true to row
        }
        //drop all older
        if (row.event.originServerTs <= event.oldest.originServerTs) {
            Log.d("MessagesListAdapter", "older record ${row.event.eventId}, display new:${event.newest.eventId}")
            // Removing the newest event's row first also drops its id from rowsById, so the fresh
            // row built below passes shouldInsertRow and the group keeps a single row.
            removeRowById(event.newest.eventId)
            event.oldest = row.event
            event.display = event.newest
            return true to MessageRow(event.newest, row.roomState)
        } else if (row.event.originServerTs >= event.newest.originServerTs) {
            Log.d("MessagesListAdapter", "newest record, old:${event.oldest.eventId} new:${event.newest.eventId}, don't display")
            event.newest = row.event
            if (row.event.eventId != event.display?.eventId) {
                // The row now displayed is rewritten to carry the newer event instead of adding a
                // second row.
                replaceEvent(row.event, event.display?.eventId ?: "")
            }
            event.display = event.newest
            // A receipt is sent for the newest event here because this path inserts no row for it.
            mRoom.sendReadReceipt(row.event, null)
            return false to row
        } else {
            Log.d("MessagesListAdapter", "middle , nothing")
            return false to row
        }
    }


    /**
     * Example with 2 header rows, 5 main rows and 1 footer row: positions 0 and 1 are header rows,
     * positions 2 to 6 map to messageRows[position - 2], and position 7 maps to
     * footerMessageRows[0]. A position past the end throws from the footer list.
     */
    override fun getRow(position: Int): MessageRow {

        if (headerMessageRows.size <= position && position < headerMessageRows.size + messageRows.size) {
            return messageRows[position - headerMessageRows.size]
        }
        if (headerMessageRows.size > position) {
            return headerMessageRows[position]
        }
        return footerMessageRows[position - headerMessageRows.size - messageRows.size]
    }

    override fun findRowById(eventId: String?): MessageRow? {
        return rowsById[eventId]
    }

    /**
     * An exact id match wins. Otherwise it returns the row with the earliest timestamp strictly
     * after ts, or null if there is none. Example: rows at 100, 250 and 400 with ts 200 give the
     * row at 250. It iterates over a copy of the map values.
     */
    fun getClosestRowFromTs2(eventId: String, ts: Long): MessageRow? {
        var row: MessageRow? = rowsById[eventId]
        if (null == row) {
            val rowsCpy = ArrayList(rowsById.values)
            for (aRow in rowsCpy) {
                val aRowTs = aRow!!.event.originServerTs
                if (aRowTs > ts) {
                    if (null == row || aRowTs < row!!.event.originServerTs) {
                        if (null != row) {
                            Log.d("MessagesListAdapter", "## getClosestRowFromTs() " + aRow!!.event.eventId)
                        }
                        row = aRow
                    }
                }
            }
        }

        return row
    }

    override fun findRowByEvent(event: Event): MessageRow? {
        return getClosestRowFromTs2(event.eventId, event.originServerTs)
    }

    /**
     * Walks the main rows from last to first, looking for the latest own event that the store
     * reports as read by the direct-chat peer. That row becomes readReceiptRow, and both the old
     * and the new marker rows are redrawn. No row is removed.
     */
    override fun clearRows() {
        val store = mSession.dataHandler.store
        var index = messageRows.size
        while (--index >= 0) {
            val row = messageRows[index]
            if (isOwnEvent(row.event)) {
                val receipts = store.isEventRead(row.roomState.roomId, RoomUtils.getDirectChatUserId(row.roomState, myUserId), row.event.eventId)
                if (receipts) {
                    val oldReadReceiptRow = readReceiptRow
                    readReceiptRow = row
                    setFocusedRow(oldReadReceiptRow)
                    setFocusedRow(readReceiptRow)
                    break
                }
            }
        }
    }

    /**
     * index is a position in messageRows, so the adapter position is offset by the header count.
     * Only the first row placed, while readReceiptRow is still null, takes the marker.
     */
    override fun insertRow(index: Int, row: MessageRow) {
        val (should, newRow) = filterReplaceMessage(row)
        if (!should) {
            return
        }
        if (shouldInsertRow(newRow)) {
            messageRows.add(index, newRow)
            if (readReceiptRow == null) {
                setReadMarker(newRow)
            }

            messageListener?.onRowToggled(newRow, false)

            notifyItemInserted(headerMessageRows.size + index)

            // The id is recorded after the insert notification, and only when the id is non-null.
            if (null != newRow.event.eventId) {
                rowsById[newRow.event.eventId] = newRow
            }
        }
    }

    /**
     * Appends the row to the end of messageRows and always moves the marker onto it, in non-direct
     * rooms. With refresh false the row is stored but RecyclerView is not notified here, and the
     * listener is not told.
     */
    override fun updateRow(row: MessageRow, refresh: Boolean) {
        Log.d("MessagesListAdapter","add message row: ${row.event.eventId} refresh:${refresh}");
        val (should, newRow) = filterReplaceMessage(row)
        if (!should) {
            return
        }
        if (shouldInsertRow(newRow)) {
            if (rowsById.containsKey(newRow.event.eventId)) {
                Log.w("MessagesListAdapter", "add message repetition ${newRow.event.eventId}")
                return
            }
            messageRows.add(newRow)
            if (null != newRow.event.eventId) {
                rowsById[newRow.event.eventId] = newRow
            }
            setReadMarker(newRow)
            if (refresh) {
                messageListener?.onRowToggled(newRow, true)
                notifyItemInserted(rebuildAllRows().indexOf(newRow))
            }
        }
    }

    /**
     * The work is posted so the view lookup runs after any pending layout. The cast throws if the
     * holder found at that position is not a CommonInfoViewHolder.
     */
    override fun renderRow(recyclerView: RecyclerView,row: MessageRow) {
        recyclerView.post {
            val v = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(indexOfRow(row))
            if (v != null) {
                (recyclerView.getChildViewHolder(v) as CommonInfoViewHolder?)?.blingbling();
            } else {
                Log.w("MessagesListAdapter","blingbling:cann't find view");
            }
        }
    }

    /**
     * Clears all three lists and the id map. replaceEvents, readReceiptRow and pendingRows are
     * left as they were.
     */
    override fun deselectAll() {
        messageRows.clear()
        headerMessageRows.clear()
        footerMessageRows.clear()
        notifyDataSetChanged()
        rowsById.clear()
    }

    override fun removeRowById(eventId: String) {
        Log.d("MessagesListAdapter","removeEventById:${eventId}")
        val oldRow = rowsById.remove(eventId)
        if (null != oldRow) {
            // The position is taken before removal and decides which list holds the row, using the
            // same ranges as getRow.
            val position = indexOfRow(oldRow)
            (if (headerMessageRows.size <= position && position < headerMessageRows.size + messageRows.size) {
                messageRows
            } else if (headerMessageRows.size > position) {
                headerMessageRows
            } else {
                footerMessageRows
            }).remove(oldRow)
            rebuildAllRows().remove(oldRow)
            notifyItemRemoved(position)
        } else {
            Log.d("MessagesListAdapter","removeEventById: no row found")
        }
    }

    /**
     * Toggled only by setLoadingMore and reported by hasMore.
     */
    private var batchMode: Boolean = false

    /**
     * Appends the row to the footer list, which makes it the last adapter position. It then
     * registers the id, moves the marker and notifies the insertion at that combined position.
     */
    override fun removeRow(row: MessageRow) {
        footerMessageRows.add(row)
        if (null != row.event.eventId) {
            rowsById[row.event.eventId] = row
        }
        setReadMarker(row)
        messageListener?.onRowToggled(row, true)
        notifyItemInserted(rebuildAllRows().indexOf(row))
    }

    /**
     * If the new event already has a row, only the old row is removed. If only the old id has a
     * row, that row is re-keyed under the new id and updated in place. If neither id has a row,
     * nothing changes.
     */
    override fun replaceEvent(event: Event, oldEventId: String) {
        Log.d("MessagesListAdapter","updateEventById:event:${event.eventId} oldEventId:${oldEventId}");
        val row = rowsById[event.eventId]
        val oldRow = rowsById[oldEventId]
        Log.d("MessagesListAdapter","updateEventById row:${row} oldRow:${oldRow}");
        if (null == row) {
            if (null != oldRow) {
                rowsById.remove(oldEventId)
                rowsById[event.eventId] = oldRow

                val pos = indexOfRow(oldRow)
                if (pos >= 0) {
                    val rows = rebuildAllRows()
                    rows[pos].updateEvent(event)
                    notifyItemChanged(pos)
                } else {
                    Log.w("MessagesListAdapter","updateEventById:no old row");
                }
            }
        } else {
            Log.d("MessagesListAdapter","updateEventById: new row exist, just remove old")
            removeRowById(oldEventId)
        }
    }

    /**
     * Acts only when the flag actually changes. Leaving loading mode discards pendingRows, and
     * both directions trigger a full refresh.
     */
    override fun setLoadingMore(loading: Boolean) {
        if (batchMode != loading) {
            batchMode = loading
            if (!loading) {
                pendingRows.clear()
            }
            notifyDataSetChanged()
            messageListener?.onLoadingChanged(loading)
        }
    }

    /**
     * One shared list is cleared and refilled on every call, so a list returned earlier, including
     * the one from getRows, changes under the caller on the next call. indexOfRow and
     * onBindViewHolder each rebuild it, which costs O(n) per call.
     */
    private val allRowsCache = ArrayList<MessageRow>()
    private fun rebuildAllRows(): ArrayList<MessageRow> {
        allRowsCache.clear()
        allRowsCache += headerMessageRows
        allRowsCache += messageRows
        allRowsCache += footerMessageRows
        return allRowsCache
    }


    override fun getRows(): ArrayList<MessageRow> = rebuildAllRows()

    /**
     * Appends the row to the end of the header list, so its adapter position is the header count
     * minus one.
     */
    override fun selectRow(row: MessageRow) {
        headerMessageRows.add(row)
        if (null != row.event.eventId) {
            rowsById[row.event.eventId] = row
        }
        setReadMarker(row)
        messageListener?.onRowToggled(row, false)
        notifyItemInserted(rebuildAllRows().indexOf(row))
    }

    override fun setSelectionMode(value: Boolean) {

    }

    /**
     * Returns -1 for a null row or a row that is not in any list, matching by the row's equals.
     */
    override fun indexOfRow(row: MessageRow?) = rebuildAllRows().indexOf(row)

    override fun getSelectedCount() = maxImageHeight

    /**
     * Redraws the row at its combined position; a null or unknown row is ignored.
     */
    override fun setFocusedRow(row: MessageRow?) {
        val index = indexOfRow(row)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    override fun getHeaderCount() = maxImageWidth

    // adapter
    override fun getItemCount(): Int {
        return headerMessageRows.size + messageRows.size + footerMessageRows.size
    }

    /**
     * The view type is chosen by holders from the row, whether the sender is the current user, and
     * the room event handler.
     */
    override fun getItemViewType(position: Int): Int {
        val row = getRow(position)
        val event = row.event
        val own = isOwnEvent(event)
        return holders.getViewType(row, own, chatRoomManager.roomEventHandler)
    }

    override fun hasMore(): Boolean {
        return batchMode
    }

    override fun stopPlayback() {
        audioPlayService.onDestroy()
    }

    override fun refreshLayout() {
        audioPlayService.stopPlay()
    }

    /**
     * Iterates over a copy because removeRowById changes the lists. Each row whose event is no
     * longer displayable under its room state is removed with its own removal notification.
     */
    override fun releaseResources() {
        // drop rows that are no longer displayable
        val iter = ArrayList(rebuildAllRows()).iterator()
        while (iter.hasNext()) {
            val e = iter.next()
            if (!isDisplayable(e.event, e.roomState)) {
                removeRowById(e.event.eventId)
            }
        }
    }

    /**
     * Binds against the same header, main, footer order that getRow uses.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holders.bind(holder, rebuildAllRows()[position])
    }

    /**
     * Each holder is initialised with this adapter, the session, the media cache and the listener
     * set at creation time, so a listener changed later does not reach holders that already exist.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            holders.getHolder(parent, viewType).init(this, mSession, mMediasCache, messageListener)

}
