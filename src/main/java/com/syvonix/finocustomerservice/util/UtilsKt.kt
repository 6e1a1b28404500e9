/*
 * Stateless helpers shared across the customer-service module for drawing views, formatting
 * numbers, times and month ranges, reading assets, resolving media URLs, showing a checked popup
 * menu, validating input and updating LiveData collections. Helpers that need the session read it
 * from ServiceFactory on each call, so they always use whichever session is current. The LiveData
 * helpers change the held collection in place and then reassign it, since an in-place change alone
 * does not notify observers.
 */
@file:JvmName("UtilsKt")

package com.syvonix.finocustomerservice.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.view.clearDarkBackground
import com.syvonix.finochat.components.view.darkenBackground
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.item_text_check_home.view.*
import kotlinx.android.synthetic.main.menu_discover_feed.view.*
import org.jetbrains.anko.dip
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

fun View.bitmap(bgColor: Int? = null): Bitmap {
    // The view must already be measured; a zero width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    bgColor?.let { canvas.drawColor(bgColor) }
    draw(canvas)
    return bitmap
}

fun tintDrawable(drawable: Drawable, color: Int): Drawable {
    // Below Lollipop a SRC_IN color filter gives the same look as a tint; either way the passed
    // drawable itself is changed and returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    } else {
        DrawableCompat.setTint(drawable, color)
    }
    return drawable
}

fun findContentView(view: View?): ViewGroup? {
    var v = view
    // Climbs the parent chain until the activity's content FrameLayout is found; reaching a parent
    // that is not a View, such as the window root, or starting from null, returns null.
    while (true) {
        if (v is FrameLayout && v.id == android.R.id.content) {
            return v as ViewGroup
        }
        val p = v?.parent
        if (p is View) {
            v = p
        } else {
            return null
        }
    }
}

fun getMyDisplayName(): String {
    val displayName = ServiceFactory.getInstance().sessionManager.currentSession?.myUser?.displayname
    // Falls back to the user id, keeping the text after the first "@" and before the first ":", so
    // "@abc:host" becomes "abc"; with no session the result is empty.
    return if (!displayName.isNullOrEmpty()) {
        displayName
    } else {
        (ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                ?: "").substringBefore(":").substringAfter("@")
    }
}

/**
 * 根据金额大小自动切换格式化金额
 */
fun formatAmount(amount: Double): String {
    // Both grouped patterns group by three, so 1234.5 gives "1,234.50" and 999.5 gives "999.50".
    val df = when {
        amount < 1000 -> DecimalFormat("##0.00") // 小于1000
        amount in 1000.0..1000000.0 -> DecimalFormat("###,##0.00") // 大于等于1000且小于等于1000000
        else -> DecimalFormat("###,###,##0.00") // 大于1000000
    }
    return df.format(amount)
}

fun formatTimeAgo(time: Long): String {
    val now = System.currentTimeMillis()
    val diff = now - time

    return when {
        diff < 60 * 1000 -> "${(diff / 1000)}秒前"
        diff < 60 * 60 * 1000 -> "${(diff / (60 * 1000))}分钟前"
        // Under a day, the "hours ago" form is kept only when both times fall on the same calendar
        // day; otherwise the absolute date is shown. For example, 90 seconds ago gives "1分钟前".
        diff < 24 * 60 * 60 * 1000 -> {
            if (SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(time) == SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(now)) {
                "${(diff / (60 * 60 * 1000))}小时前"
            } else {
                SimpleDateFormat("MM月dd日 HH:mm", Locale.SIMPLIFIED_CHINESE).format(time)
            }
        }
        else -> SimpleDateFormat("MM月dd日 HH:mm", Locale.SIMPLIFIED_CHINESE).format(time)
    }
}

fun Context.getJsonFromAssets(fileName: String): String {
    val builder = StringBuilder()
    try {
        // Lines are joined without separators; an IOException is printed and whatever was read so
        // far, possibly an empty string, is returned.
        BufferedReader(InputStreamReader(assets.open(fileName))).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return builder.toString()
}

/**
 * 将以月为单位的区间格式化为文字，能被12整除（且大于0）时按年显示，否则按月显示
 *
 * @param start : Int? - 起始月数
 * @param end : Int? - 结束月数
 * @return String
 */
fun formatYearMonth(start: Int?, end: Int?) = when {
    // For example, (12, 36) gives "1-3年" and (6, 12) gives "6-12月"; equal values fall through to
    // the single-value branch, so (12, 12) gives "1年".
    start != null && end != null && end != start ->
        if (start % 12 == 0 && end % 12 == 0 && start > 0 && end > 0) "${start / 12}-${end / 12}年"
        else "$start-${end}月"
    start != null -> if (start % 12 == 0 && start > 0) "${start / 12}年" else "${start}月"
    end != null -> if (end % 12 == 0 && end > 0) "${end / 12}年" else "${end}月"
    else -> ""
}

/**
 * Returns an empty string when there is no media cache or it yields null.
 */
fun getDownloadableUrl(url: String?) = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadableUrl(url, -1, -1)
        ?: ""

fun getDownloadableUrlSized(url: String?, width: Int, height: Int) = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadableUrl(url, width, height)
        ?: ""

/**
 * 展示带选择状态的弹窗
 */
fun Context.showCheckedPop(anchor: View,
                           items: List<String>,
                           checkedPosition: Int,
                           onSelected: (Int) -> Unit,
                           dismissListener: PopupWindow.OnDismissListener?) {
    // lateinit because the item click lambda dismisses pop before pop is assigned; the popup only
    // exists, and can only be clicked, after the assignment below.
    lateinit var pop: PopupWindow
    val viewRoot = LayoutInflater.from(this).inflate(R.layout.menu_discover_feed, null, false)
    viewRoot.rv_menu.run {
        background = ColorDrawable(Color.WHITE)
        layoutManager = LinearLayoutManager(this.context)
        adapter = BaseAdapter<String>().apply {
            item(R.layout.item_text_check_home, { text, p ->
                itemView.tv_menu.text = text
                // The checked row gets the theme color and a visible check icon; other rows use
                // dark gray, and their icon stays invisible but keeps its space.
                itemView.tv_menu.setTextColor(if (checkedPosition == p) attrColor(this@showCheckedPop, R.attr.TP_color_normal) else Color.parseColor("#333333"))
                itemView.iv_menu.visible(checkedPosition == p)
            }, { _, p ->
                onSelected(p)
                pop.dismiss()
            })
            setData(items)
        }
    }

    pop = PopupWindow(viewRoot, dip(108), ViewGroup.LayoutParams.WRAP_CONTENT)
    pop.isFocusable = true
    // The anchor's context must be an Activity, or the cast throws; the dimming applied after
    // showing is undone here before the caller's listener runs.
    pop.setOnDismissListener {
        (anchor.context as Activity).window.clearDarkBackground()
        dismissListener?.onDismiss()
    }
    pop.showAsDropDown(anchor, 0, dip(5), 5)
    (anchor.context as Activity).window.darkenBackground(0.4f)
}

fun View.visible(visible: Boolean) {
    // INVISIBLE keeps the view's layout space, unlike setVisible, which uses GONE.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** Shows the view, or takes it out of the layout. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Matches exactly 11 digits, a three-digit prefix from the listed ranges followed by eight more
 * digits, with nothing before or after.
 */
private val PHONE_PATTERN = Regex("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}\$")
private val EMAIL_PATTERN = Regex("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\$")

fun CharSequence.isPhone() = PHONE_PATTERN.matches(this)

fun CharSequence.isEmail() = EMAIL_PATTERN.matches(this)

fun <T> MutableLiveData<MutableSet<T>>.add(item: T) {
    value?.add(item)
    // Reassigning the same instance makes setValue notify observers; this must run on the main
    // thread, and when value is null nothing is added but observers are still notified.
    value = value
}

fun <T> MutableLiveData<MutableSet<T>>.remove(item: T) {
    value?.remove(item)
    value = value
}

fun <T> MutableLiveData<MutableList<T>>.addToListLiveData(item: T) {
    value?.add(item)
    value = value
}

fun <T> MutableLiveData<MutableList<T>>.removeFromListLiveData(item: T) {
    value?.remove(item)
    value = value
}
