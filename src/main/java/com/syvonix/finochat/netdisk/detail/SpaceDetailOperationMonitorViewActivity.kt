/*
 * Shows a paged history of the operations recorded on one net-disk file. onCreate fills a
 * RecyclerView from baseNetDiskApi.getTrace, starting at page 0, and an
 * EndlessRecyclerViewScrollListener asks for later pages as the list scrolls. A page 0 reply
 * replaces the list and resets the listener; later pages are appended, and an empty page stops
 * further loading. bindRecord turns each TraceRecord into a colored marker, a sentence naming the
 * rooms involved, and a line with the operator's name and the time.
 */
package com.syvonix.finochat.netdisk.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.graphics.gradient
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.components.text.or
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.TraceRecord
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fc_activity_space_detail_operation_monitor_view.*
import org.jetbrains.anko.dip

class SpaceDetailOperationMonitorViewActivity : BaseActivity() {
    companion object

    /**
     * The SpaceFile extra is read lazily on first access, which is the first loadMore call, so it
     * is read once the intent is available.
     */
    private val fileLazy = lazy { intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_SPACE_FILE") }
    private val file by fileLazy

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_detail_operation_monitor_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val format = SimpleDateFormat("yyyy/MM/dd,HH:mm", Locale.getDefault())
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = BaseAdapter<TraceRecord>().apply {
            item(R.layout.item_trace_record, { holder, record: TraceRecord, position: Int ->
                bindRecord(holder, record, position, recyclerview, format)
            })
        }
        recyclerview.adapter = adapter
        // Declared before loadMore because loadMore refers to it, but it is assigned only after
        // onLoadMore exists. loadMore(0) runs after that assignment, so the callback always sees
        // it initialized.
        lateinit var endless: EndlessRecyclerViewScrollListener
        fun loadMore(page: Int) {
            baseNetDiskApi.getTrace(file.netdiskID, page)
                .asyncIO()
                .subscribe({
                    // Page 0 means a fresh list, so the listener's paging state is reset along
                    // with the data.
                    if (it.page == 0) {
                        adapter.setData(it.data ?: emptyList())
                        endless.resetState()
                    } else {
                        adapter.add(it.data ?: emptyList())
                        // A null or empty page marks the end, so the listener stops asking for
                        // more.
                        endless.hasMoreData = !it.data.isNullOrEmpty()
                    }
                }, ErrorLogAction.INSTANCE)
        }
        fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView) {
            // The request is always one past the page the listener reports, so a report of 0
            // fetches page 1.
            loadMore(page + 1)
        }
        endless = EndlessRecyclerViewScrollListener(recyclerview.layoutManager!!, ::onLoadMore)
        recyclerview.addOnScrollListener(endless)
        loadMore(0)
    }

    private fun bindRecord(
        holder: RecyclerView.ViewHolder,
        item: TraceRecord,
        position: Int,
        view: RecyclerView,
        format: SimpleDateFormat
    ) {
        holder.itemView.findViewById<View>(R.id.leading).background = gradient {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(view.context.dip(4).toFloat())
            // Operation.valueOf throws if the stored operation string is not an enum constant
            // name, and Color.parseColor throws on an unparsable color string.
            setColor(Color.parseColor(Operation.valueOf(item.operation).color))
        }
        // Resolves a room id to its display name through the current session, giving null when the
        // room is not known.
        fun roomName(x: String?) = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(x, false)?.let {
            RoomUtils.getRoomDisplayName(this, ServiceFactory.getInstance().sessionManager.currentSession, it)
        }
        val from = (roomName(item.roomId) or "网盘")
        // Only the first forward target is named. takeIf skips get(0) for a null or empty list.
        val to = roomName(item.forwardSpaceId.takeIf { it?.isNotEmpty() == true }?.get(0))
        holder.itemView.findViewById<TextView>(R.id.record).text = with(SpannableContext()) {
            // The forward sentence is used only for FORWARD records whose target room resolved.
            // Otherwise the generic sentence shows the operation's desc. With three target ids,
            // only the first room is named, followed by the suffix.
            if(item.operation == Operation.FORWARD.name && !to.isNullOrEmpty()) {
                +"文件从 " + span(StyleSpan(Typeface.BOLD), from) + " 转发到 " + span(StyleSpan(Typeface.BOLD), +to + "${if((item.forwardSpaceId?.size ?: 0) > 1) "等房间" else ""}")
            } else {
                +"在 " + span(StyleSpan(Typeface.BOLD), from) + " " + Operation.valueOf(item.operation).desc + "文件"
            }
        }
        // The time is formatted as yyyy/MM/dd,HH:mm in the device locale, after the operator's
        // display name.
        holder.itemView.findViewById<TextView>(R.id.info).text = "${ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getUser(item.operator)?.displayname}  ${format.format(item.ts)}"
    }
}
