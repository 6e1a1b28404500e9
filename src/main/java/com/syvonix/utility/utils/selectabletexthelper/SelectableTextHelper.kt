package com.syvonix.utility.utils.selectabletexthelper

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.syvonix.utility.R

/**
 * Text selection in a TextView that is not editable: a long press selects all of the text, two
 * handles drag its ends, and a menu (copy, then the caller's menu texts) acts on it through
 * OnSelectListener. A caller with an OnShowMenuListener shows its own menu instead. A tap, the
 * back action or a scroll clears it.
 */
class SelectableTextHelper private constructor(builder: Builder) {

    private val textView: TextView = builder.textView
    private val selectedColor = builder.selectedColor
    private val handleSize = (builder.cursorHandleSizeInDp * textView.resources.displayMetrics.density).toInt()
    private val handleColor = builder.cursorHandleColor
    private val menuTexts = builder.menuTexts.orEmpty()
    private var selectListener: OnSelectListener? = builder.selectListener
    private var showMenuListener: OnShowMenuListener? = builder.showMenuListener

    private var span: BackgroundColorSpan? = null
    private var start = -1
    private var end = -1
    private var touchX = 0
    private var touchY = 0
    private var menu: PopupWindow? = null
    private val startHandle = Handle(true)
    private val endHandle = Handle(false)
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /** The selected text; empty when nothing is selected. */
    val selectedText: CharSequence
        get() = if (start in 0 until end) textView.text.subSequence(start, end) else ""

    init {
        textView.setText(textView.text, TextView.BufferType.SPANNABLE)
        if (builder.handleLongClick) {
            textView.setOnLongClickListener {
                showSelectAll()
                true
            }
        }
        if (builder.handleClick) {
            textView.setOnClickListener { cancelSelect() }
        }
        if (builder.handleTouch) {
            textView.setOnTouchListener { _, event ->
                setPosition(event.x.toInt(), event.y.toInt())
                false
            }
        }
        if (builder.handleScroll) {
            val listener = ViewTreeObserver.OnScrollChangedListener { if (isSelected()) cancelSelect() }
            scrollListener = listener
            textView.viewTreeObserver.addOnScrollChangedListener(listener)
        }
    }

    /** Where the text view was last touched; the menu opens there. */
    fun setPosition(x: Int, y: Int) {
        touchX = x
        touchY = y
    }

    fun showSelectAll() {
        select(0, textView.text.length)
        showHandles()
        showMenu()
    }

    fun cancelSelect() {
        span?.let { (textView.text as? Spannable)?.removeSpan(it) }
        span = null
        start = -1
        end = -1
        startHandle.dismiss()
        endHandle.dismiss()
        hideMenu()
    }

    /** The back action: clears a selection first; with none it goes back in the activity. */
    fun onBackPressed() {
        if (isSelected()) {
            cancelSelect()
        } else {
            (textView.context as? Activity)?.onBackPressed()
        }
    }

    fun destroy() {
        cancelSelect()
        scrollListener?.let { textView.viewTreeObserver.removeOnScrollChangedListener(it) }
        scrollListener = null
        selectListener = null
        showMenuListener = null
    }

    private fun isSelected() = start in 0 until end

    private fun select(from: Int, to: Int) {
        val text = textView.text as? Spannable ?: return
        start = minOf(from, to).coerceIn(0, text.length)
        end = maxOf(from, to).coerceIn(0, text.length)
        val selection = span ?: BackgroundColorSpan(selectedColor).also { span = it }
        text.setSpan(selection, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        selectListener?.onTextSelected(selectedText)
    }

    private fun showMenu() {
        hideMenu()
        showMenuListener?.let {
            it.onShowMenu(touchX, touchY, selectedText.toString())
            return
        }
        val context = textView.context
        val items = listOf(context.getString(R.string.copy)) + menuTexts
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            background = GradientDrawable().apply {
                setColor(0xF0333333.toInt())
                cornerRadius = 8 * resources.displayMetrics.density
            }
        }
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        items.forEach { item ->
            bar.addView(TextView(context).apply {
                text = item
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener {
                    selectListener?.onMenuSelected(item, selectedText)
                    cancelSelect()
                }
            })
        }
        menu = PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isClippingEnabled = true
            showAsDropDown(textView, touchX, touchY - textView.height - padding * 3, Gravity.START)
        }
    }

    private fun hideMenu() {
        menu?.dismiss()
        menu = null
        showMenuListener?.onHideMenu()
    }

    private fun showHandles() {
        startHandle.show()
        endHandle.show()
    }

    /** A round handle below one end of the selection; dragging it moves that end. */
    private inner class Handle(private val isStart: Boolean) {
        private var popup: PopupWindow? = null
        private var downX = 0f
        private var downY = 0f

        @SuppressLint("ClickableViewAccessibility")
        fun show() {
            val view = View(textView.context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(handleColor)
                }
                setOnTouchListener { _, event -> onTouch(event) }
            }
            popup?.dismiss()
            popup = PopupWindow(view, handleSize, handleSize).apply { isClippingEnabled = false }
            place()
        }

        private fun offset() = if (isStart) start else end

        private fun place() {
            val layout = textView.layout ?: return
            val line = layout.getLineForOffset(offset())
            val x = layout.getPrimaryHorizontal(offset()).toInt() + textView.totalPaddingLeft - handleSize / 2
            val y = layout.getLineBottom(line) + textView.totalPaddingTop - textView.height
            val window = popup ?: return
            if (window.isShowing) {
                val location = IntArray(2).also { textView.getLocationInWindow(it) }
                window.update(location[0] + x, location[1] + textView.height + y, -1, -1)
            } else {
                window.showAsDropDown(textView, x, y)
            }
        }

        private fun onTouch(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    hideMenu()
                }
                MotionEvent.ACTION_MOVE -> {
                    val location = IntArray(2).also { textView.getLocationOnScreen(it) }
                    val x = event.rawX - downX + handleSize / 2f - location[0]
                    val y = event.rawY - downY - handleSize / 2f - location[1]
                    val offset = textView.getOffsetForPosition(x, y)
                    if (isStart && offset < end) select(offset, end)
                    if (!isStart && offset > start) select(start, offset)
                    startHandle.place()
                    endHandle.place()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> showMenu()
            }
            return true
        }

        fun dismiss() {
            popup?.dismiss()
            popup = null
        }
    }

    class Builder(internal val textView: TextView) {
        internal var selectedColor = 0xFFAFE1F4.toInt()
        internal var cursorHandleColor = 0xFF1379D6.toInt()
        internal var cursorHandleSizeInDp = 24f
        internal var menuTexts: List<String>? = null
        internal var selectListener: OnSelectListener? = null
        internal var showMenuListener: OnShowMenuListener? = null
        internal var handleClick = true
        internal var handleLongClick = true
        internal var handleTouch = true
        internal var handleScroll = true

        fun setSelectedColor(color: Int) = apply { selectedColor = color }

        fun setCursorHandleColor(color: Int) = apply { cursorHandleColor = color }

        fun setCursorHandleSizeInDp(size: Float) = apply { cursorHandleSizeInDp = size }

        /** Menu items after copy; null leaves copy alone. */
        fun setMenuTexts(texts: List<String>?) = apply { menuTexts = texts }

        fun setSelectListener(listener: OnSelectListener?) = apply { selectListener = listener }

        fun setOnShowMenuListener(listener: OnShowMenuListener?) = apply { showMenuListener = listener }

        /** Whether a tap on the text clears the selection. */
        fun setHandleClick(handle: Boolean) = apply { handleClick = handle }

        /** Whether a long press on the text selects it all. */
        fun setHandleLongClick(handle: Boolean) = apply { handleLongClick = handle }

        /** Whether touches on the text set the menu's place (else the caller calls setPosition). */
        fun setHandleTouch(handle: Boolean) = apply { handleTouch = handle }

        /** Whether a scroll clears the selection. */
        fun setHandleScroll(handle: Boolean) = apply { handleScroll = handle }

        fun build() = SelectableTextHelper(this)
    }
}
