/*
 * Builds an Android view tree for one structured chat message by walking its layout description.
 * createMessageView hands the top-level layout to a dispatcher keyed on the layout type string.
 * Composite layouts recurse back into that dispatcher, while linear, grid and table layouts pass
 * each widget to a second dispatcher keyed on the widget type. An unknown layout or widget type
 * becomes an empty View. Buttons, radio buttons, and footers or items that carry an action report
 * clicks to the optional message listener with the message and its enclosing layout; an href opens
 * a web page or a routed screen instead.
 */
package com.syvonix.finochatmessage.chat.convoui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.components.view.setPadding
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.custom.bubbleStateListDrawable
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.convo.adapter.MessageAdapter
import com.syvonix.finochatmessage.model.convo.composite.ConvCompositeLayout
import com.syvonix.finochatmessage.model.convo.grid.ConvGridLayout
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.utility.utils.attrDimensionPixelSize
import org.jetbrains.anko.dip

/**
 * Each instance renders one message. isSelf chooses the caption bubble and the start/end alignment
 * and margins in tables. When clickListener is null, action clicks do nothing.
 */
class ConvoViewFactory(val context: Context,
                       val message: ConvoMessage,
                       private val isSelf: Boolean,
                       private val clickListener: MessageAdapter.MessageListener?) {

    /**
     * Read once at construction, in pixels. Only the table builder uses it; the grid builder reads
     * the display metrics again.
     */
    var screenWidth = context.resources.displayMetrics.widthPixels

    fun createMessageView(): View {
        return createLayoutView(message.layout)
    }

    /**
     * Each branch casts to the subclass that belongs to the type string, so a layout whose string
     * and runtime class disagree throws ClassCastException. An unrecognised string yields a blank
     * View, so that layout draws nothing.
     */
    private fun createLayoutView(layout: ConvoLayout): View {
        return when (layout.type) {
            "composite" -> createCompositeView(layout as ConvCompositeLayout)
            "linear" -> createLinearView(layout as ConvLinearLayout)
            "grid" -> createGridView(layout as ConvGridLayout)
            "table" -> createTableView(layout as ConvTableLayout)
            else -> View(context)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun createTableView(layout: ConvTableLayout): View {
        // A "fixed" display draws the table as a full-width grey panel with no caption. Any other
        // display type draws a bubble-style table that may have a caption.
        val isFixed = layout.display.type == "fixed"

        // This size is used for the spacer between rows and between cells, and also as the
        // horizontal padding of a fixed panel.
        val pixels = if (isFixed) context.dip(5).toInt() else context.dip(6).toInt()

        // A non-fixed table that has widget rows spans the screen minus 3dp. For example, a 1080px
        // screen at density 3 gives 1080 - 9 = 1071px. A non-fixed table with no rows wraps its
        // caption.
        val pixelsWidth = if (isFixed) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            if (layout.params?.widgets?.isNotEmpty() == true) {
                screenWidth - context.dip(3).toInt()
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        val table = LinearLayout(context).apply {

            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(pixelsWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Dividers appear only between children. A GradientDrawable with only a size set
            // leaves a blank gap of that size rather than a drawn line.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val drawable = GradientDrawable()
            drawable.setSize(pixels, pixels)
            dividerDrawable = drawable
            if (isFixed) {
                val padding = context.dip(10).toInt()
                setPadding(pixels, padding, pixels, context.dip(10).toInt())
                setBackgroundColor(Color.parseColor("#dee2e6"))
            }
        }

        val tableText = layout.params?.text
        // A fixed table ignores its text, so only non-fixed tables with a non-empty caption get
        // this bubble.
        if (!tableText.isNullOrEmpty() && !isFixed) {
            val tableTextView = LayoutInflater.from(context).inflate(R.layout.fc_item_msg_text, table, false) as TextView
            tableTextView.apply {
                text = layout.params?.text
                gravity = Gravity.CENTER_VERTICAL
                minHeight = context.dip(40).toInt()
                setLineSpacing(0f, 1f)
                setTextColor(Color.parseColor("#222222"))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, attrDimensionPixelSize(context, R.attr.Bubble_textSize))
                background = bubbleStateListDrawable(context, isSelf)
                // The elvis operator binds tighter than the comparison, so this reads as (size ?:
                // 0) > 0. A null widget list gives 0 > 0, which is false, so the caption wraps its
                // text. With any rows, the caption stretches to the table width.
                val widthPx = if (layout.params?.widgets?.size ?: 0 > 0) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
                layoutParams = FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    //margin bottom 2dp
                    setMargins(0, 0, 0, context.dip(2).toInt())
                    // The caption bubble sits on the end side for the user's own messages and on
                    // the start side for others.
                    gravity = if (isSelf) Gravity.END else Gravity.START
                }
            }
            table.addView(tableTextView)
        }

        // At most 12 rows are drawn, with at most 4 cells per row, and any extra rows or cells are
        // dropped. Every row is a fixed 40dp high.
        layout.params?.widgets?.take(12)?.forEach { it ->
            val tableRow = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                val drawable = GradientDrawable()
                drawable.setSize(pixels, pixels)
                dividerDrawable = drawable
                val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(40).toInt())
                // Rows in a non-fixed table from another sender are inset 6dp at the start. Rows
                // in a table without caption text are inset 6dp at the end.
                if (!isFixed && !isSelf) {
                    lp.marginStart = context.dip(6).toInt()
                }
                if (layout.params?.text.isNullOrEmpty()) {
                    lp.marginEnd = context.dip(6).toInt()
                }
                layoutParams = lp
            }
            it.take(4).forEach { widget ->
                val cell = createWidgetView(widget, layout)
                tableRow.addView(cell)
            }
            table.addView(tableRow)
        }
        return table
    }

    /**
     * This listener is attached only when the href is non-blank, which keeps the non-null
     * assertion on params valid when the click arrives.
     */
    private class LinkClickListener(private val header: NoticeHeaderView, private val widget: Widget) : View.OnClickListener {
        override fun onClick(v: View?) {
            WebViewActivity.start(header.context,
                    widget.params!!.href)
        }
    }

    /**
     * "hypertext" and "linkText" share one builder. As with layouts, a type string that disagrees
     * with the runtime class throws on the cast, and an unknown type gives a blank View.
     */
    private fun createWidgetView(widget: BaseWidget, layout: ConvoLayout): View {
        return when (widget.type) {
            "button" -> createButtonView(widget as ConvButton, layout)
            "header" -> createHeaderView(widget as Widget)
            "footer" -> createFooterView(widget as Widget, layout)
            "item" -> createItemView(widget as Widget, layout)
            "kvlist" -> createKvListView(widget as Widget)
            "hypertext", "linkText" ->  createHyperTextView(widget as Widget)
            "thumbnail" -> createThumbnailView(widget as Widget)
            "line" -> createDividerView(widget as Widget)
            "radioButton" -> createRadioButtonView(widget as ConvRadioButton, layout)
            else -> View(context)
        }
    }

    private fun createButtonView(convButton: ConvButton, layout: ConvoLayout): View {
        // A fixed layout gets black text on the keyboard-style background. Other layouts get white
        // text on the bubble button background.
        val isFixed = layout.display.type == "fixed"
        return Button(context, null, R.attr.borderlessButtonStyle).apply {
            text = convButton.title
            isAllCaps = false
            setPadding(context.dip(9).toInt())
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(if (isFixed) Color.BLACK else Color.WHITE)
            this.textSize = 16f
            layoutParams = (LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)).apply {
                weight = 1f
            }
            setBackgroundResource(if (isFixed) R.drawable.conv_keyboard_btn_bg else R.drawable.conv_btn_bg)
            // A null expiration becomes -1, which means the button never expires. Otherwise the
            // value is compared with the epoch milliseconds from currentTimeMillis, so an
            // expiration already in the past leaves the button disabled, and a disabled view does
            // not fire its click listener.
            val expiration = convButton.expiration ?: -1L
            isEnabled = expiration == -1L || expiration > System.currentTimeMillis()
            setOnClickListener {
                clickListener?.onWidgetAction(message, layout, convButton)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun createRadioButtonView(radioButton: ConvRadioButton, layout: ConvoLayout): View {
        // The params must be RadioButtonReplyParams; any other params type throws on this cast.
        val radioButtonReplyParams = radioButton.params as RadioButtonReplyParams
        return LinearLayout(context).apply {
            // The height is given in dp when present, so a height of 44 becomes dip(44) pixels;
            // without a height the row wraps its content.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    if (radioButtonReplyParams.height != null){
                        context.dip(radioButtonReplyParams.height!!).toInt()
                    } else {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    }
            )
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
            // Background and text colours go through Color.parseColor and default to white and
            // black. A malformed colour string throws IllegalArgumentException.
            setBackgroundColor(Color.parseColor(radioButtonReplyParams.background ?: "#ffffff"))
            val imageView = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(context.dip(15).toInt(), context.dip(15).toInt()).apply {
                    marginEnd = context.dip(2).toInt()
                }
            }
            // With an icon, the row switches from full width to width 0 and weight 1, so it shares
            // the parent row equally with its siblings. A 15dp icon, loaded by Glide, is placed
            // before the title with a 2dp gap.
            if (radioButtonReplyParams.icon != null) {
                layoutParams = LinearLayout.LayoutParams(0,
                        if (radioButtonReplyParams.height != null){
                            context.dip(radioButtonReplyParams.height!!).toInt()
                        } else {
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        }).apply {
                    weight = 1f
                }
                Glide.with(context).load(radioButtonReplyParams.icon).into(imageView)
                addView(imageView)
            }
            val textView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text = radioButton.title
                setTextColor(Color.parseColor(radioButtonReplyParams.color ?: "#000000"))
                textSize = radioButtonReplyParams.size?.toFloat() ?: 16f
            }

            val options = ServiceFactory.getInstance().options
            val appConfig = options.appType

            // A clickable value of false disables the row, and null means enabled.
            isEnabled = radioButtonReplyParams.clickable ?: true
            val isShow = radioButtonReplyParams.show
            // The row is shown when show is null, when show matches the configured app type
            // ignoring case, or when the app type is "all". In every other case it is GONE.
            visibility = if (isShow == null || appConfig.equals(isShow, true) || appConfig == "all" ) View.VISIBLE else View.GONE

            addView(textView)
            // Clicks come through the noMoreClick stream with a 2000L argument. Each emitted event
            // forwards this radio button to the listener.
            noMoreClick(2000L).subscribe {
                clickListener?.onWidgetAction(message, layout, radioButton)
            }
        }
    }

    private fun createHeaderView(widget: Widget): View {
        // The title, date and icon are set only when present, so missing values keep whatever the
        // header view shows by default.
        return NoticeHeaderView(context).apply {
            widget.title?.let { setTitle(it) }
            widget.params?.date?.let { setDate(it) }
            widget.params?.icon?.let { setImage(it) }
            // This is true only when params exist and the href is neither null nor blank.
            if (widget.params?.href?.isNullOrBlank() == false) {
                setOnClickListener(LinkClickListener(this, widget))
            }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun createFooterView(widget: Widget, layout: ConvoLayout): View {
        return ConvoFooterView(context).apply {
            widget.title?.let { setFooterText(it) }

            // Footer links go through FinoRouter, while headers, items and other widgets open
            // WebViewActivity directly.
            if (widget.params?.href?.isNullOrBlank() == false) {
                setOnClickListener {
                    FinoRouter.navigate(context,
                            widget.params!!.href)

                }
            }

            // The action listener is set after the href one, so when both are present it replaces
            // it and the click goes to the message listener. A footer with no params gets no
            // action listener.
            if (widget.params?.action != null) {
                setOnClickListener {
                    clickListener?.onWidgetAction(message, layout, widget)
                }
            }
        }
    }

    private fun createGridView(layout: ConvGridLayout): ViewGroup {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The grid is as wide as the screen minus 130dp. For example, a 1080px screen at
            // density 3 gives 1080 - 390 = 690px.
            val gridMargin = context.resources.displayMetrics.widthPixels - context.dip(130).toInt()
            layoutParams = ViewGroup.LayoutParams(gridMargin, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The limits match the table: 12 rows of 4 cells. Unlike the table, there are no
            // spacer dividers and no fixed row height.
            layout.params?.widgets?.take(12)?.forEach {
                val gridRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                it.take(4).forEach { widget ->
                    val v = createWidgetView(widget, layout)
                    gridRow.addView(v)
                }
                addView(gridRow)
            }
        }
    }

    private fun createCompositeView(layout: ConvCompositeLayout): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundResource(R.drawable.shape_convo_inplace_background)
            // The padding of 0.5dp is converted to whole pixels, so its width depends on screen
            // density.
            setPadding(context.dip(0.5f).toInt())
            // Each child layout goes back through createLayoutView, so composites can nest inside
            // composites.
            layout.params?.layouts?.forEach {
                val v = createLayoutView(it)
                addView(v)
            }
        }
    }

    private fun createLinearView(layout: ConvLinearLayout): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundResource(R.drawable.shape_convo_inplace_background)
            // Unlike grid and table, every widget is stacked vertically, with no cap on the count.
            layout.params?.widgets?.forEach {
                val v = createWidgetView(it, layout)
                addView(v)
            }
        }
    }

    private fun createItemView(widget: Widget, layout: ConvoLayout): View {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(context.dip(16).toInt(), context.dip(8).toInt(),
                    context.dip(16).toInt(), context.dip(8).toInt())
            setBackgroundResource(R.drawable.selector_click)
            // Long titles are limited to two lines.
            maxLines = 2
            // When title is null, this falls back to params.title, which requires params to be
            // present.
            text = widget.title ?: widget.params!!.title
            setTextColor(Color.parseColor("#4285f4"))
            textSize = 14f
            if (!widget.params?.href.isNullOrEmpty()) {
                setOnClickListener {
                    WebViewActivity.start(context, widget.params!!.href)
                }
            }
            // Set after the href listener, so a widget with an action never opens the web page.
            // An item with no params gets no action listener.
            if (widget.params?.action != null) {
                setOnClickListener {
                    clickListener?.onWidgetAction(message, layout, widget)
                }
            }
        }
    }

    private fun createHyperTextView(widget: Widget): View {
        return TextView(context).apply {
            val pixels = context.dip(14).toInt()
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(pixels, pixels, pixels, pixels)
            widget.title?.let {
                text = it
                setTextColor(Color.BLACK)
                // Black text at 16sp is applied only when a title exists; without a title the
                // TextView keeps its defaults.
                textSize = 16f
            }

            val appConfig = ServiceFactory.getInstance().options.appConfig


            // A configured value of 0 leaves the TextView's default line limit. A value such as 3
            // caps the text at three lines, with the end cut off by an ellipsis.
            appConfig.chat.convUiHyperTextLines.let {
                if (it != 0)
                    maxLines = it
            }
            ellipsize = TextUtils.TruncateAt.END

            if (!widget.params?.href.isNullOrEmpty()) {
                setOnClickListener {
                    WebViewActivity.start(context, widget.params!!.href)
                }
            }
        }
    }

    private fun createKvListView(widget: Widget): View {
        return ConvoKeyValueView(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, context.dip(4).toInt(), 0, context.dip(4).toInt())
            setBackgroundColor(Color.parseColor("#FFFFFF"))
            // The params are required here. Each item adds one key/value row with its own key and
            // value colours, and a null item list adds no rows.
            widget.params!!.items?.forEach {
                bindItem(it.key, it.value, it.kcolor, it.vcolor)
            }
            if (!widget.params?.href.isNullOrEmpty()) {
                setOnClickListener {
                    WebViewActivity.start(context, widget.params!!.href)
                }
            }
        }
    }

    private fun createDividerView(widget: Widget): View {
        // Draws a 0.5dp line with 14dp side margins in a fixed grey; the widget's own data is not
        // read.
        return LinearLayout(context).apply {
            setBackgroundResource(R.color.color_d9d9d9)
            val height = context.dip(0.5f).toInt()
            val lineLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height)
            lineLayoutParams.setMargins(context.dip(14).toInt(), 0, context.dip(14).toInt(), 0)
            layoutParams = lineLayoutParams
        }
    }

    private fun createThumbnailView(widget: Widget): View {
        return ImageView(context).apply {
            val pixels = context.dip(14).toInt()
            setPadding(pixels, pixels, pixels, pixels)
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The params are required here. Glide loads the URL asynchronously, and CENTER_INSIDE
            // scales the image down to fit inside the 14dp padding without cropping it.
            Glide.with(context).load(widget.params!!.url).into(this)
        }
    }
}
