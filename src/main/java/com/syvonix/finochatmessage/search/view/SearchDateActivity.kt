/*
 * Shows a room's message history as a scrolling calendar of months, where only days returned by a
 * daily message search can be tapped, and a tap opens the room at that day's first event. onCreate
 * builds a vertical list of month items, each holding a nested seven-column grid of day numbers.
 * loadDailyMsgs then fills the shared `dates` list and `selectedDate`, inserts the month keys at
 * the front of the outer adapter and scrolls to the newest month. The day binders and the click
 * handler both read `dates` and `selectedDate`, so days only show as selectable once a successful
 * load has been rebound.
 */
package com.syvonix.finochatmessage.search.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.graphics.gradient
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.text.dateFormat
import com.syvonix.finochat.components.text.getDayOfMonth
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_date_search.*
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.DailyMsgSearchResult

class SearchDateActivity : BaseActivity() {

    companion object

    /**
     * Read from the intent on first use; a missing extra leaves it null, and that value is passed
     * on to both the search request and RoomActivity.start2.
     */
    private val roomId by lazy { intent.getStringExtra("roomId") }

    /**
     * A "yyyy-MM-dd" string compared by plain string equality in the day binder; it is set to
     * today after a load if today has results, and to the tapped day on click.
     */
    private var selectedDate: String? = null
    /**
     * Assigned at the end of the adapter setup in onCreate; loadDailyMsgs and the day click
     * handler use it, so they must not run before that assignment.
     */
    private lateinit var calendarAdapter: BaseAdapter<String>

    /**
     * Each successful load appends to this list without clearing it.
     */
    private val dates = ArrayList<DailyMsgSearchResult>()
    /**
     * One formatter serves both parsing the month keys (first day of each month) and formatting
     * day strings for matching and selection.
     */
    private val dateFormat = dateFormat("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_search)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        with(rv_calendar) {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            this.adapter = BaseAdapter<String>().apply {
                // The year is shown only for January or for the first month in the list.
                // DAY_OF_WEEK counts from Sunday = 1, so a month starting on a Wednesday (4) gets
                // three leading zero cells. The current month is cut off at today's day, using the
                // Date fields where the year is stored minus 1900.
                item(R.layout.item_calendar_month,
                    onBind = { holder, yearMonth, position ->
                        val monthDate = Calendar.getInstance().apply { time = dateFormat.parse(yearMonth)!! }
                        val year = monthDate[Calendar.YEAR]
                        val month = monthDate[Calendar.MONTH]
                        holder.itemView.findViewById<TextView>(R.id.month).text =
                            (if (month == 0 || position == 0) "${year}年" else "") + "${monthDate[Calendar.MONTH] + 1}月"

                        val weekDayOfFirstDayInMonth = monthDate[Calendar.DAY_OF_WEEK]
                        val dayInMonth: Int = if (year == 1900 + Date().year && month == Date().month)
                            Date().date else getDayOfMonth(year, month)

                        // zeros fill the grid cells before the first weekday of the month
                        val ds: MutableList<Int> = ArrayList()
                        ds += Array(weekDayOfFirstDayInMonth - 1) { 0 }
                        ds += Array(dayInMonth) { it + 1 }

                        holder.itemView.findViewById<RecyclerView>(R.id.rv_date).apply {
                            // Seven columns put each leading zero in its Sunday-first weekday
                            // slot, so day 1 lands under its own weekday.
                            layoutManager = GridLayoutManager(this.context, 7, RecyclerView.VERTICAL, false)
                            adapter = BaseListAdapter<Int>(DiffItemCallback()).apply {
                                // Zero cells are padding and get no text, colour or background.
                                item(R.layout.item_calendar_date,
                                    onBind = { holder, day, position ->
                                        if (day == 0) Unit
                                        else {
                                            // Calendar.set keeps the current time of day, but only
                                            // the formatted date part is used below.
                                            val date = Calendar.getInstance().apply { set(year, month, day) }.time
                                            val dateStr = dateFormat.format(date)
                                            holder.itemView.findViewById<TextView>(R.id.date).text = "$day"
                                            // Matching compares parsed Date values, so any result
                                            // string that parses to the same day counts as a
                                            // match.
                                            val matchedDate = dates.firstOrNull { dateFormat.parse(it.date) == dateFormat.parse(dateStr) }
                                            val isSelectableDate = matchedDate != null
                                            val isToday = dateStr == dateFormat.format(Date())
                                            val isSelected = selectedDate == dateStr
                                            // Selected days, and today when it has no results, get
                                            // white text over an oval. Other days with results get
                                            // dark text, and days without results get the faded
                                            // colour with the 0x4d alpha.
                                            val textColor = if (isSelected || isToday && !isSelectableDate)
                                                "#ffffff"
                                            else {
                                                if (isSelectableDate) "#030d1e" else "#4d030d1e"
                                            }
                                            holder.itemView.findViewById<TextView>(R.id.date)
                                                .setTextColor(Color.parseColor(textColor))
                                            holder.itemView.findViewById<TextView>(R.id.date).background =
                                                if (dateStr == selectedDate || isToday && !isSelectableDate)
                                                    gradient {
                                                        shape = GradientDrawable.OVAL
                                                        // The selected day's oval uses the theme colour; the
                                                        // faded colour is used for today when it has no
                                                        // results.
                                                        setColor(if (selectedDate == dateStr) this@SearchDateActivity.attrColor(
                                                            R.attr.TP_color_normal
                                                        )
                                                        else Color.parseColor("#4d030d1e"))
                                                        // A fixed 34dp circle behind the number.
                                                        setSize(context.dip(34), context.dip(34))
                                                    }
                                                else null

                                            // The "today" label appears only under today's cell.
                                            // It takes the theme colour when selected, dark when
                                            // today has results, and faded otherwise.
                                            holder.itemView.findViewById<TextView>(R.id.today).visibility =
                                                if (isToday) View.VISIBLE else View.GONE
                                            holder.itemView.findViewById<TextView>(R.id.today)
                                                .setTextColor(
                                                    if (selectedDate == dateStr) this@SearchDateActivity.attrColor(
                                                        R.attr.TP_color_normal
                                                    )
                                                    else if (isToday && isSelectableDate) Color.parseColor("#030d1e")
                                                    else Color.parseColor("#4d030d1e")

                                                )
                                        }
                                    },
                                    onClick = { holder, day, position ->
                                        if (day > 0) {
                                            // Only days that have search results react to a tap.
                                            val date = Calendar.getInstance().apply { set(year, month, day) }.time
                                            val dateStr = dateFormat.format(date)
                                            val matchedDate = dates.firstOrNull { dateFormat.parse(it.date) == dateFormat.parse(dateStr) }
                                            if (matchedDate != null) {
                                                selectedDate = dateStr
                                                // Rebinding the whole outer adapter rebuilds every
                                                // month's day grid, which is how the previous
                                                // selection loses its highlight.
                                                calendarAdapter.notifyDataSetChanged()
                                                // Opens the room at the first event recorded for the
                                                // tapped day.
                                                RoomActivity.start2(context, roomId, matchedDate.firstEventId, false)
                                            }
                                        }
                                    })
                            }.also { it.submitList(ds) }
                        }
                    })
            }.also { calendarAdapter = it }
        }

        // Months run oldest to newest, so the last item is the current month.
        loadDailyMsgs { rv_calendar.scrollToPosition(calendarAdapter.itemCount - 1) }
    }

    private fun loadDailyMsgs(callback: () -> Unit) {
        val startDate = dateFormat.format(Date())

        // The `!!` throws if there is no current session. The start date is today and the second
        // argument is an empty string.
        ServiceFactory.getInstance().sessionManager.currentSession!!.eventsApiClient.dailyMsgSearch(
            roomId,
            "",
            startDate,
            object : ApiCallback<List<DailyMsgSearchResult>> {
                override fun onSuccess(ret: List<DailyMsgSearchResult>?) {
                    // A null result is treated like a failure and goes to showLoadError.
                    ret?.let {
                        dates.addAll(it)
                        // Preselects today when the results contain it.
                        dates.firstOrNull { x -> x.date == dateFormat.format(Date()) }?.let {
                            selectedDate = it.date
                        }
                        val date = Calendar.getInstance()
                        date.time = dateFormat.parse(startDate)!!
                        date[Calendar.DAY_OF_MONTH] = 1
                        // The current year and month are the inclusive end of the range of months.
                        val endMonth = date[Calendar.YEAR] to date[Calendar.MONTH]
                        val ds: MutableList<String> = ArrayList()
                        // The range starts at the month of the first returned entry, or at the
                        // current month when the list is empty. If the first entry falls two
                        // months before now, the loop emits three keys: that month, the next and
                        // the current one.
                        date.time = dateFormat.parse(if (ret.isNotEmpty()) ret[0].date else dateFormat.format(date.time))!!
                        date[Calendar.DAY_OF_MONTH] = 1
                        // Months are compared as (year, month) pairs. A start month later than the
                        // current month emits no keys.
                        while (date[Calendar.YEAR] < endMonth.first
                            || date[Calendar.YEAR] == endMonth.first && date[Calendar.MONTH] <= endMonth.second
                        ) {
                            ds += "${dateFormat.format(date.time)}"
                            date.add(Calendar.MONTH, 1)
                        }
                        // The month keys go in at position 0, ahead of anything already in the
                        // adapter.
                        calendarAdapter.add(0, ds)
                        callback()
                    } ?: showLoadError(null)

                }

                // All three failure callbacks pass their message to showLoadError.
                override fun onUnexpectedError(e: Exception?) {
                    showLoadError(e?.message)
                }

                override fun onNetworkError(e: Exception?) {
                    showLoadError(e?.message)
                }

                override fun onMatrixError(e: MatrixError?) {
                    showLoadError(e?.error)
                }

                // Logs the message and shows a short toast asking the user to check the network.
                // The calendar is left as it was.
                private fun showLoadError(msg: String?) {
                    Log.e("SearchDateActivity", "loadMsgs:$msg")
                    Toast.makeText(this@SearchDateActivity, "加载失败，请检查网络", Toast.LENGTH_SHORT).show()

                }
            })
    }
}
