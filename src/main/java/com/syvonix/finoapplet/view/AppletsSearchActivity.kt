/*
 * Runs an applet search screen in which the search box switches between three panels: history
 * while the box is empty, quick results while typing, and full results after the keyboard's search
 * action. Each bind function wires views in the inflated layout to LiveData from one shared view
 * model. Typing calls searchApplets(true, text). The search action first stores the keyword in
 * history and then calls searchApplets(false, keyword). Tapping a history entry or a remote name
 * fills the box and fires that same search action, so those taps reach the full results the same
 * way typed searches do. A touch that starts outside the search box hides the keyboard.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.api.apiService
import com.syvonix.finoapplet.api.logoUrl
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.search.AppletSearchViewModel
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.utils.Utils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.setActionBar
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * ARouter registers this activity under this path, so other modules can open it by the path
 * string.
 */
@Route(path = "/finoapplet/appletsSearchActivity")
class AppletsSearchActivity : BaseActivity() {

    /**
     * Lazy, so the view model is only fetched once the activity is attached;
     * ViewModelProviders.of(this) scopes it to this activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(AppletSearchViewModel::class.java)
    }

    @SuppressLint("CheckResult")
    private fun initSearchInput() {
        val editText = findViewById<ClearableEditText>(R.id.edt_search)
        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the empty
        // box on start already selects the history panel.
        RxTextView.textChanges(editText)
            .subscribe {
                viewModel.setSearchText(it.toString())
                // INVISIBLE rather than GONE keeps the hidden result panels' layout space, so the
                // screen does not reflow when panels swap.
                if (it.isEmpty()) { // 没输入
                    findViewById<LinearLayout>(R.id.ll_history).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_temp_search_result).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_final_search_result).visibility = View.INVISIBLE
                    findViewById<ClearableEditText>(R.id.edt_search).setClearIconEnable(true)
                } else { // 有输入
                    findViewById<LinearLayout>(R.id.ll_history).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_temp_search_result).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_final_search_result).visibility = View.INVISIBLE
                    findViewById<ClearableEditText>(R.id.edt_search).setClearIconEnable(true)
                    // No debounce is applied: typing "abc" runs three searches, for "a", "ab" and
                    // "abc".
                    viewModel.searchApplets(true, it.toString())
                }
            }
        // The listener returns false on every path, so the action is never marked as consumed and
        // the IME's default handling still runs.
        findViewById<ClearableEditText>(R.id.edt_search)
                .setOnEditorActionListener { view, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val text = findViewById<ClearableEditText>(R.id.edt_search).text
                        // Blank input such as "   " leaves the panels, the history and the search
                        // untouched.
                        if (text == null || text.isBlank()) {
                            return@setOnEditorActionListener false
                        }
                        findViewById<LinearLayout>(R.id.ll_history).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(R.id.rl_temp_search_result).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(R.id.rl_final_search_result).visibility = View.VISIBLE
                        // The clear icon is turned off while full results show and turned back on
                        // by the next text change.
                        findViewById<ClearableEditText>(R.id.edt_search).setClearIconEnable(false)

                        val keyword = findViewById<ClearableEditText>(R.id.edt_search).text.toString()
                        // The keyword is stored in history before the search starts, whatever the
                        // search returns.
                        viewModel.addSearchHistory(keyword)
                        viewModel.searchApplets(false, keyword)
                    }
                    false
                }
        findViewById<ClearableEditText>(R.id.edt_search).requestFocus()
    }


    /**
     * Lists past keywords; each row can remove itself, and a tap on the row runs that keyword as a
     * full search.
     */
    private fun bindHistory() {
        val rvHistory = findViewById<RecyclerView>(R.id.rv_history)
        rvHistory.addItemDecoration(dividerItemDecoration(rvHistory.context))
        val adapter = BaseAdapter<String>()
        adapter.item(R.layout.fino_applet_item_search_history, ::ViewHolder, { data, _ ->
            val tvName = itemView.findViewById<TextView>(R.id.name)
            tvName.text = data
            itemView.findViewById<ImageView>(R.id.close).setOnClickListener {
                // Only this entry is removed; the list refreshes through searchHistoryLiveData
                // rather than by editing the adapter here.
                viewModel.removeSearchHistory(data)
            }
        }, onItemClick = { data, _ ->
            val editText = findViewById<EditText>(R.id.edt_search)
            editText.setText(data)
            editText.setSelection(editText.length())
            editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        })
        // Each emission replaces the whole adapter list.
        observe(viewModel.searchHistoryLiveData) {
            adapter.setData(it)
        }
        rvHistory.adapter = adapter

        // Clearing goes through the view model; the list empties when searchHistoryLiveData emits.
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            viewModel.clearSearchHistory()
        }
    }

    /**
     * Builds the quick-results panel. Its two sections each observe one LiveData twice: once to
     * toggle the section and once to feed its adapter.
     */
    private fun bindTempResults() {
        val llTempUsedApplets = findViewById<LinearLayout>(R.id.ll_used_applets_temp_search_result)
        observe(viewModel.localUsedApplets) {
            // An empty list collapses the section, header included.
            llTempUsedApplets.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        val rvTempUsedApplets = findViewById<RecyclerView>(R.id.rv_used_applets_temp_search_result)
        rvTempUsedApplets.addItemDecoration(dividerItemDecoration(rvTempUsedApplets.context))

        BaseAdapter<Applet>().apply {
            item(R.layout.fino_applet_item_search_fuzzy_applet, ::ViewHolder, { data, _ ->

                val ivLogo = itemView.findViewById<RoundedImageView>(R.id.search_fuzzy_applet_icon)
                val logoUrl = data.logoUrl
                Glide.with(ivLogo).load(logoUrl)
                        .apply(ImageOptions.chatPreviewOptions)
                        .into(ivLogo)

                val name = itemView.findViewById<TextView>(R.id.search_fuzzy_applet_name)
                // viewModel.searchText is read at bind time, so rows bound after a later keystroke
                // highlight the newer text.
                name.text = highlightText(data.name, viewModel.searchText, attrColor(R.attr.TP_color_normal))

            }, onItemClick = { data, _ ->
                FinoChatClient.getInstance().appletManager.startApp(rvTempUsedApplets.context, data.appId)
            })
            observe(viewModel.localUsedApplets) { applets ->
                setData(applets)
            }
        }.also {
            rvTempUsedApplets.adapter = it
        }

        val llTempAllApplets = findViewById<LinearLayout>(R.id.ll_all_applets_temp_search_result)
        observe(viewModel.remoteUsedApplets) {
            llTempAllApplets.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        val rvTempAllApplets = findViewById<RecyclerView>(R.id.rv_all_applets_temp_search_result)
        rvTempAllApplets.addItemDecoration(dividerItemDecoration(rvTempAllApplets.context))

        BaseAdapter<Applet>().apply {
            // Remote matches show only the plain name, without a logo or highlighting.
            item(R.layout.fino_applet_item_search_fuzzy_string, ::ViewHolder, { data, _ ->
                val name = itemView.findViewById<TextView>(R.id.search_fuzzy_string_name)
                name.text = data.name
            }, onItemClick = { data, _ ->
                val editText = findViewById<EditText>(R.id.edt_search)
                editText.setText(data.name)
                editText.setSelection(editText.length())
                editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            })
            // Tapping a remote name does not open it; it starts a full search for that name, as a
            // history tap does.
            observe(viewModel.remoteUsedApplets) { applets ->
                setData(applets)
            }
        }.also {
            rvTempAllApplets.adapter = it
        }
    }

    /**
     * Builds the full-results panel using list adapters with a diff callback, fed through
     * submitList.
     */
    private fun bindFinalResults() {
        // 第一个框的内容列表
        val llUsedApplets = findViewById<LinearLayout>(R.id.ll_used_applets_final_search_result)
        observe(viewModel.localMyApplets) {
            llUsedApplets.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        val rvUsedApplets = findViewById<RecyclerView>(R.id.rv_used_applets_final_search_result)
        // margin = 0 makes these dividers span the full width; the history and temporary lists
        // use the default margin.
        rvUsedApplets.addItemDecoration(dividerItemDecoration(rvUsedApplets.context, margin = 0))
        // Rows bind like the quick local rows, plus a description and a tag field.
        BaseListAdapter(DiffItemCallback<Applet>()).apply {
            item(R.layout.fino_applet_item_applet_search_result, ::ViewHolder, { data, _ ->
                val ivLogo = itemView.findViewById<RoundedImageView>(R.id.search_result_applet_icon)
                val logoUrl = data.logoUrl
                Glide.with(ivLogo).load(logoUrl)
                        .apply(ImageOptions.chatPreviewOptions)
                        .into(ivLogo)

                val name = itemView.findViewById<TextView>(R.id.search_result_applet_name)
                name.text = highlightText(data.name, viewModel.searchText, attrColor(R.attr.TP_color_normal))
                val tag = itemView.findViewById<TextView>(R.id.search_result_applet_tag)
                // The tag is blanked on every bind, so a recycled row never shows earlier text
                // there.
                tag.text = ""
                val description = itemView.findViewById<TextView>(R.id.search_result_applet_description)
                description.text = data.desc

            }, onItemClick = { data, _ ->
                FinoChatClient.getInstance().appletManager.startApp(rvUsedApplets.context, data.appId)
            })
            observe(viewModel.localMyApplets) { applets ->
                if (applets.isNotEmpty()) {
                    // An empty result is never submitted, so the adapter keeps its previous rows;
                    // the section's own visibility observer hides them instead. Non-empty lists
                    // are copied into a new ArrayList before submitting.
                    submitList(ArrayList(applets))
                }
            }
        }.also {
            rvUsedApplets.adapter = it
        }

        val llAllApplets = findViewById<LinearLayout>(R.id.ll_all_applets_final_search_result)
        observe(viewModel.remoteMyApplets) {
            llAllApplets.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        // 第二个框的内容列表
        val rvAllApplets = findViewById<RecyclerView>(R.id.rv_all_applets_final_search_result)
        rvAllApplets.addItemDecoration(dividerItemDecoration(rvAllApplets.context, margin = 0))
        BaseListAdapter(DiffItemCallback<Applet>()).apply {
            item(R.layout.fino_applet_item_applet_search_result, ::ViewHolder, { data, _ ->
                val ivLogo = itemView.findViewById<RoundedImageView>(R.id.search_result_applet_icon)
                val logoUrl = data.logoUrl
                Glide.with(ivLogo).load(logoUrl)
                        .apply(ImageOptions.chatPreviewOptions)
                        .into(ivLogo)

                val name = itemView.findViewById<TextView>(R.id.search_result_applet_name)
                name.text = highlightText(data.name, viewModel.searchText, attrColor(R.attr.TP_color_normal))
                val tag = itemView.findViewById<TextView>(R.id.search_result_applet_tag)
                tag.text = ""
                val description = itemView.findViewById<TextView>(R.id.search_result_applet_description)
                description.text = data.desc
            }, onItemClick = { data, _ ->
                FinoChatClient.getInstance().appletManager.startApp(rvAllApplets.context, data.appId)
            })
            // Same rule as the first list: empty emissions leave the old rows in place and rely on
            // llAllApplets being set to GONE.
            observe(viewModel.remoteMyApplets) { applets ->
                if (applets.isNotEmpty()) {
                    submitList(ArrayList(applets))
                }
            }
        }.also {
            rvAllApplets.adapter = it
        }
    }

    // 两个都搜不到
    private fun bindEmptyState() {
        // Shown only while emptyState is true; it is driven separately from the per-section
        // visibility above.
        val tvEmpty = findViewById<TextView>(R.id.tv_empty)
        observe(viewModel.emptyState) { isEmpty ->
            tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * A down touch outside the search box hides the keyboard and then dispatches normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = findViewById(R.id.edt_search)
            if (Utils.isEventOutSideView(v, ev)) {
                hideSoftInput()
            }
            return super.dispatchTouchEvent(ev)
        }
        // For every other action this repeats the Activity default: the window's views get the
        // event first, and onTouchEvent runs only if none consumes it.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * setContentView must run before the bind functions, since each looks up views with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fino_applet_activity_applets_search)
        setActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }

        initSearchInput()
        bindHistory()
        bindTempResults()
        bindFinalResults()
        bindEmptyState()
        // The history load is requested last, after the history adapter and its observer exist.
        viewModel.refreshSearchHistory()
    }

}
