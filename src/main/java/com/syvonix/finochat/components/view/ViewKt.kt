/*
 * Extension helpers for Android views, mostly independent of one another. Several reach into
 * private library fields by reflection (the bottom navigation shifting flag, the bottom sheet
 * adapter), and failures there are caught rather than thrown. The children property is shared by
 * disableShiftMode and isEnableSwitch to walk child views. padding and isPagingEnabled are
 * write-only: their getters throw IllegalAccessException.
 */
@file:JvmName("ViewKt")

package com.syvonix.finochat.components.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.sdkcommon.R
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.kennyc.bottomsheet.BottomSheet
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import org.gallarel.androidsdk.util.Log
import com.jakewharton.rxbinding2.view.RxView
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

@SuppressLint("RestrictedApi")
fun BottomNavigationView.disableShiftMode() {
    // Reads the private mShiftingMode field of the first child by reflection; if the field does
    // not exist, NoSuchFieldException is swallowed and no item is changed.
    try {
        val menuView = getChildAt(0) as BottomNavigationMenuView
        val shifting = menuView.javaClass.getDeclaredField("mShiftingMode")
        shifting.isAccessible = true
        shifting.setBoolean(menuView, false)
        menuView.children.forEach {
            val item = it as BottomNavigationItemView
            item.setShifting(false)
            // set once again checked value, so view will be updated
            item.setChecked(item.itemData.isChecked)
        }
    } catch (ignored: NoSuchFieldException) {
    }
}

fun emptyLayout(context: Context, resId: Int, text: String,
                layoutId: Int = R.layout.layout_empty): View {
    val view = LayoutInflater.from(context).inflate(layoutId, null)

    val image = view.findViewById<ImageView>(R.id.image)
    image.setImageResource(resId)
    val textView = view.findViewById<TextView>(R.id.text)
    textView.text = text

    return view
}

/**
 * Widens the hit area past the view's own bounds. For example, a hit rect of (100, 50, 200, 90)
 * with the defaults becomes (80, 30, 220, 110). A parent holds only one TouchDelegate, so calling
 * this on two siblings of the same parent leaves only the last call in effect.
 */
fun View.enlargeTouchArea(left: Int = 20, top: Int = 20, right: Int = 20,
                          bottom: Int = 20) {
    val delegateArea = Rect()
    this.getHitRect(delegateArea)
    delegateArea.left -= left
    delegateArea.top -= top
    delegateArea.right += right
    delegateArea.bottom += bottom

    val parentView = this.parent as View
    // Only the delegate assignment is posted; the rect was already taken from the current layout
    // above.
    parentView.post {
        parentView.touchDelegate = TouchDelegate(delegateArea, this@enlargeTouchArea)
    }
}

/**
 * Renders the view at its measured size over a white background. Scaling happens only when scale
 * is not 1 and not negative: a 200 by 100 view at scale 0.5 gives a 100 by 50 bitmap.
 */
fun View.getBitmap(scale: Float = 1f, bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565): Bitmap? {
    var bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, bitmapConfig)
    if (bmp != null) {
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        draw(canvas)
        return if (bmp != null && scale != 1f && !(scale < 0)) {
            val width = bmp.width
            val height = bmp.height
            if (width != 0 && height != 0) {
                Bitmap.createScaledBitmap(bmp, (width * scale).toInt(), (height * scale).toInt(), false)
            } else {
                bmp
            }
        } else {
            bmp
        }
    }
    return null
}

/**
 * Builds a new list of the children in index order, so later additions or removals in the group
 * are not reflected in it.
 */
val ViewGroup.children: List<View>
    inline get() = ArrayList<View>(childCount).apply {
        for (i in 0 until childCount) {
            add(getChildAt(i))
        }
    }

val RecyclerView.itemDecorations: List<RecyclerView.ItemDecoration>
    inline get() = ArrayList<RecyclerView.ItemDecoration>(itemDecorationCount).apply {
        for (i in 0 until itemDecorationCount) {
            add(getItemDecorationAt(i))
        }
    }

inline var View.padding: Int
    inline get() = throw IllegalAccessException()
    inline set(value) {
        setPadding(value, value, value, value)
    }

inline var TabLayout.isEnableSwitch: Boolean
    /**
     * The tab strip is taken as the first child. The getter is true only when the strip is enabled
     * and every tab is clickable; with no tabs, all() is true, so the strip's enabled state alone
     * decides.
     */
    inline get() = (children[0] as LinearLayout).run {
        isEnabled && children.all { it.isClickable }
    }
    inline set(value) = (children[0] as LinearLayout).run {
        isEnabled = value
        children.forEach {
            it.isClickable = value
        }
    }

inline var ViewPager.isPagingEnabled: Boolean
    inline get() = throw IllegalAccessException()
    inline set(value) {
        // A listener that returns true consumes every touch, so swipes never reach the pager; null
        // removes it and restores normal paging.
        setOnTouchListener(if (value) null else View.OnTouchListener { _, _ -> true })
    }

/**
 * Emits the first click and drops the rest within the window. With the default, clicks at 0, 400
 * and 1200 ms emit at 0 and 1200.
 */
fun View.noMoreClick(noMoreTime: Long = 1000L): Observable<Any> {
    return RxView.clicks(this).throttleFirst(noMoreTime, TimeUnit.MILLISECONDS)
}

fun BottomSheet.refresh() {
    try {
        // Reads the private adapter field by reflection; any failure is logged under the
        // BottomSheet tag, not thrown.
        val filed = BottomSheet::class.java.getDeclaredField("adapter")
        filed.isAccessible = true
        val adapter = filed.get(this)
        if (adapter is BaseAdapter) {
            adapter.notifyDataSetChanged()
        }
    } catch (e: Exception) {
        Log.e("BottomSheet", "refresh:", e)
    }
}

fun StatusLayoutManager.showStatus(isLoading: Boolean, isEmpty: Boolean = false) {
    // isLoading is checked first, so it decides the layout whenever it is true, whatever isEmpty
    // is; with both false the success layout is shown.
    when {
        isLoading -> this.showEmptyLayout()
        isEmpty -> this.showLoadingLayout()
        else -> this.showSuccessLayout()
    }
}
