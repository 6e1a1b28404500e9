/*
 * Turns millisecond timestamps into display strings. summaryTsToString, spaceFileListTsToString
 * and chatTs2String each count whole days from the midnight of the timestamp to now, with that
 * midnight from zeroTimeDate. From that count they pick a time, a today or yesterday label, a
 * weekday or a full date. formatDate instead builds a SimpleDateFormat pattern from flags and
 * Chinese literal text, and Long.formatDate maps another set of flags onto it. getDayOfMonth and
 * dateFormat are helpers that stand alone.
 */
package com.syvonix.finochat.components.text

import android.content.Context
import android.text.format.DateUtils
import com.syvonix.finochat.sdkcommon.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

private const val DATE_FORMAT_YYYY_MM_DD = "yyyy/MM/dd"

/**
 * A null context gives null. A timestamp from today shows only its time.
 */
fun summaryTsToString(context: Context?, ts: Long): String? {
    if (null == context) {
        return null
    }

    // milliseconds per day
    val dayDiff = (System.currentTimeMillis() - zeroTimeDate(ts)) / 86400000
    return if (0L == dayDiff) {
        DateUtils.formatDateTime(context, ts, DateUtils.FORMAT_SHOW_TIME)
    } else if (1L == dayDiff) {
        context.getString(R.string.yesterday)
    } else if (7 > dayDiff) {
        DateUtils.formatDateTime(
            context,
            ts,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL
        )
    } else {
        // Seven or more days use the fixed yyyy/MM/dd pattern.
        android.text.format.DateFormat.format(DATE_FORMAT_YYYY_MM_DD, ts).toString()
    }
}

/**
 * Counts days the same way as summaryTsToString. Only day 0 differs: it shows the today string
 * instead of the time.
 */
fun spaceFileListTsToString(context: Context?, ts: Long): String? {
    if (null == context) {
        return null
    }

    // milliseconds per day
    val dayDiff = (System.currentTimeMillis() - zeroTimeDate(ts)) / 86400000
    return if (0L == dayDiff) {
        context.getString(R.string.today)
    } else if (1L == dayDiff) {
        context.getString(R.string.yesterday)
    } else if (7 > dayDiff) {
        DateUtils.formatDateTime(
            context,
            ts,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL
        )
    } else {
        android.text.format.DateFormat.format(DATE_FORMAT_YYYY_MM_DD, ts).toString()
    }
}

/**
 * Takes a non-null context and includes the time of day in every branch. Once seven or more days
 * have passed, the date and year are added.
 */
fun chatTs2String(context: Context, ts: Long): String {
    // milliseconds per day
    val dayDiff = (System.currentTimeMillis() - zeroTimeDate(ts)) / 86400000

    return if (0L == dayDiff) {
        DateUtils.formatDateTime(context, ts, DateUtils.FORMAT_SHOW_TIME)
    } else if (1L == dayDiff) {
        context.getString(R.string.yesterday) + ' ' +
                DateUtils.formatDateTime(context, ts, DateUtils.FORMAT_SHOW_TIME)
    } else if (7 > dayDiff) {
        DateUtils.formatDateTime(
            context,
            ts,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_ALL
        ).let {
            // Inserts a space after the first two characters of the formatted weekday-and-time
            // text.
            StringBuilder().append(it.substring(0, 2)).append(' ') .append(it.substring(2)).toString()
        }
    } else {
        DateUtils.formatDateTime(
            context, ts,
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )
    }
}

/**
 * Returns the start of ts's day in the default time zone. For example, 18:30 on a day maps to
 * 00:00:00.000 of that same day.
 */
fun zeroTimeDate(ts: Long): Long {
    val calendar = GregorianCalendar()
    calendar.timeInMillis = ts
    calendar[GregorianCalendar.HOUR_OF_DAY] = 0
    calendar[GregorianCalendar.MINUTE] = 0
    calendar[GregorianCalendar.SECOND] = 0
    calendar[GregorianCalendar.MILLISECOND] = 0
    return calendar.timeInMillis
}

/**
 * Each call creates a new SimpleDateFormat in the default locale.
 */
fun dateFormat(pattern: String): DateFormat = SimpleDateFormat(pattern, Locale.getDefault())

/**
 * month is zero-based, as in Calendar, hence the +1. For example, (2000, 1) gives 29, while (1900,
 * 1) gives 28 because 1900 is divisible by 100 but not by 400.
 */
fun getDayOfMonth(year: Int,month: Int): Int {
    when (month + 1) {
        1, 3, 5, 7, 8, 10, 12 -> return 31
        4, 6, 9, 11 -> return 30

        2 -> if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            return 29
        } else {
            return 28
        }
    }
    // Any month outside 0..11 falls through to 0.
    return 0
}

/**
 * 获取日期
 * showYear: 是否显示年份.[yyyy年]
 * hideYearIfSameYear: 同一年, 是否隐藏年份显示. (有多入参时, 年份相关逻辑才有效)
 * showDate: 是否显示月日.[MM月dd日]
 * showYesterday: 是否显示昨天.[昨天]
 * showToday: 是否显示今天.[今天]
 * showTomorrow: 是否显示明天.[明天]
 * showWeekday: 是否显示周几.[周一]
 * weekdayOnlyWithinWeek: 是否仅在7天内显示周几. (有多入参时, 星期相关逻辑才有效)
 * showTime: 是否显示时间.[HH:mm]
 * timeOnlyToday: 是否仅在同一年内显示时间. (有多入参时, 时间相关逻辑才有效)
 * showSeconds: 是否显示秒.[:ss]
 */
fun formatDate(
    ts: Long,
    showYear: Boolean = true, hideYearIfSameYear: Boolean = true,
    showDate: Boolean = true,
    showYesterday: Boolean = false, showToday: Boolean = false, showTomorrow: Boolean = false,
    showWeekday: Boolean = false, weekdayOnlyWithinWeek: Boolean = false,
    showTime: Boolean = true, timeOnlyToday: Boolean = false,
    showSeconds: Boolean = false
): String {
    val date = Calendar.getInstance()
    val input = Calendar.getInstance()
    input.timeInMillis = ts
    val yearDiff = date.get(Calendar.YEAR) - input.get(Calendar.YEAR)
    // Both ends are midnights, so rounding absorbs a 23- or 25-hour day at a daylight-saving
    // change. Past days count positive and tomorrow counts -1.
    val dayDiff =  Math.round((zeroTimeDate(date.timeInMillis) - zeroTimeDate(ts)) / 86400000.0).toInt()
    val weekDay = input.get(Calendar.DAY_OF_WEEK)
    // Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday 1 through Saturday 7.
    val weekDays = listOf("周日","周一","周二","周三","周四","周五","周六")

    // With the defaults, the year appears only when ts falls in a different calendar year from
    // now.
    val yearFormat = if (showYear&&(!hideYearIfSameYear||yearDiff!=0)){"yyyy年"}else{""}
    // The first matching case wins. The today, yesterday and tomorrow labels each need their own
    // flag, and otherwise the month-day pattern is used.
    val dateFormat = when {
        !showDate -> ""
        dayDiff == 0 && showToday -> "今天 "
        dayDiff == 1 && showYesterday -> "昨天 "
        dayDiff == -1 && showTomorrow -> "明天 "
        else -> "MM月dd日 "
    }
    // dayDiff < 7 holds for today, the past six days and every future date.
    val weekFormat = if (showWeekday&&(dayDiff<7||!weekdayOnlyWithinWeek)){"${weekDays[weekDay - 1]} "}else{""}
    // timeOnlyToday hides the time only when yearDiff is nonzero.
    val timeFormat = if (showTime&&(!timeOnlyToday||yearDiff==0)){"HH:mm${if (showSeconds){":ss"}else{""}}"}else{""}
    // SimpleDateFormat copies the Chinese characters literally. For example, the defaults with a
    // current-year ts give the pattern "MM月dd日 HH:mm".
    return SimpleDateFormat("$yearFormat$dateFormat$weekFormat$timeFormat",Locale.getDefault()).format(ts)
}

/**
 * The work screens' form: date and time each on or off, friendly (today, yesterday) labels,
 * seconds, the year, or the plain year-month-day pattern.
 */
fun Long.formatDate(
    date: Boolean = true, time: Boolean = true, friendlyTime: Boolean = false, withDayOfTime: Boolean = false,
    bySecond: Boolean = false, isProcessed: Boolean = false, isAutoChange: Boolean = false,
    isShowTime: Boolean = true, isShowYear: Boolean = false, YMDPattern: Boolean = false
): String = if (YMDPattern) dateFormat("yyyy-MM-dd").format(this) else formatDate(
    this, showYear = isShowYear, showDate = date || withDayOfTime || isProcessed,
    showYesterday = friendlyTime || isAutoChange, showToday = friendlyTime || isAutoChange, showTomorrow = isProcessed,
    showTime = time && isShowTime, showSeconds = bySecond
)
