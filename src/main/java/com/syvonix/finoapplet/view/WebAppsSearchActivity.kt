/*
 * Runs a web-app search screen with three panels in one place: search history, live suggestions
 * while typing, and final results after the keyboard's search action. Each input event sets which
 * panel is visible and passes the text to WebAppSearchViewModel. The view model keeps
 * lastSearchText, the history and the result LiveData that every list observes. Tapping a history
 * entry or a suggestion fills the box and fires the search action, so it follows the same path as
 * a keyboard submit. Tapping an app opens its homepage in WebViewActivity, with the app passed
 * along as JSON.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.model.FinStoreApp
import com.syvonix.finoapplet.search.WebAppSearchViewModel
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.utils.Utils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.setActionBar
import com.syvonix.utility.views.ClearableEditText

import com.jakewharton.rxbinding2.widget.textChanges

import kotlinx.android.synthetic.main.fino_applet_activity_web_apps_search.*
import kotlinx.android.synthetic.main.fino_applet_item_applet_search_result.view.*
import kotlinx.android.synthetic.main.fino_applet_item_search_fuzzy_applet.view.*
import kotlinx.android.synthetic.main.fino_applet_item_search_fuzzy_string.view.*
import kotlinx.android.synthetic.main.fino_applet_item_search_history.view.*

@Route(path = "/finoapplet/webAppsSearchActivity")
class WebAppsSearchActivity : BaseActivity() {

    // Created lazily on first use, after the activity exists. ViewModelProviders scopes it to this
    // activity, so the state survives configuration changes.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(WebAppSearchViewModel::class.java)
    }

    @SuppressLint("CheckResult")
    private fun bindSearchInput() {
        // RxBinding's textChanges emits the current text as soon as it subscribes, so an empty box
        // shows the history panel on first launch.
        edt_search.textChanges().subscribe {
            // Stored before the branch so every adapter's highlightText call uses the text now in
            // the box, including an empty one.
            viewModel.lastSearchText = it.toString()
            // Clearing the box returns to history and runs no search.
            if (it.isEmpty()) {
                ll_history.visibility = View.VISIBLE
                rl_temp_search_result.visibility = View.INVISIBLE
                rl_final_search_result.visibility = View.INVISIBLE
                edt_search.setClearIconEnable(true)
                return@subscribe
            }

            // Any non-empty text, even whitespace, runs a live search and shows the suggestion
            // panel.
            ll_history.visibility = View.INVISIBLE
            rl_temp_search_result.visibility = View.VISIBLE
            rl_final_search_result.visibility = View.INVISIBLE

            edt_search.setClearIconEnable(true)

            // Passes true here, and false on a keyboard submit.
            viewModel.search(true, "$it")
        }

        // Handles only the keyboard search action and ignores other IME actions.
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = edt_search.text?.toString()
                // Blank input leaves the panels as they are.
                if (text.isNullOrBlank()) return@setOnEditorActionListener false

                ll_history.visibility = View.INVISIBLE
                rl_temp_search_result.visibility = View.INVISIBLE
                rl_final_search_result.visibility = View.VISIBLE

                // The clear icon is turned off while final results show, and the next text change
                // turns it back on.
                edt_search.setClearIconEnable(false)

                // Saved before the search runs, so a query that finds nothing is still kept in
                // history.
                viewModel.addToHistory(text)

                viewModel.search(false, text)
            }
            // Returns false in every case, so the system's default editor action still runs.
            false
        }

        edt_search.requestFocus()
    }

    // Uses GONE, so the empty label takes no space while results are shown.
    private fun observeEmptyState() {
        observe(viewModel.noResults) {
            tv_empty.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun setupFinalResults() {
        observe(viewModel.searchedOtherApps) { data ->
            ll_my_web_apps_final_search_result.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Zero margin here, while the history and suggestion lists use the default divider.
        rv_my_web_apps_final_search_result.addItemDecoration(dividerItemDecoration(rv_my_web_apps_final_search_result.context, margin = 0))

        // Both final-result lists bind the same row layout and click handler; only their LiveData
        // sources differ. This one is fed by searchedOtherApps.
        rv_my_web_apps_final_search_result.setAdapter(BaseListAdapter(DiffItemCallback<FinStoreApp>()).apply {
            item(R.layout.fino_applet_item_applet_search_result, ::ViewHolder, { finStoreApp, _ ->
                Glide.with(itemView.search_result_applet_icon).load(finStoreApp.logo.orEmpty()).apply(ImageOptions.chatPreviewOptions).into(itemView.search_result_applet_icon)
                // The name is highlighted against whatever lastSearchText holds at bind time.
                itemView.search_result_applet_name.text = highlightText(finStoreApp.name, viewModel.lastSearchText, attrColor(R.attr.TP_color_normal))
                itemView.search_result_applet_tag.text = finStoreApp.appClass
                itemView.search_result_applet_description.text = finStoreApp.coreDescription
            }, onItemClick = { finStoreApp, _ ->
                WebViewActivity.start(this@WebAppsSearchActivity, finStoreApp.customData?.homepage.orEmpty(), webApp = gson.toJson(finStoreApp))
            })
            // An empty emission is not submitted, so old rows stay in the adapter. The observer
            // above hides their container instead.
            observe(viewModel.searchedOtherApps) { data -> if (data.isNotEmpty()) submitList(ArrayList(data)) }
        })

        // Shows the second final-result section only when otherApps has entries.
        observe(viewModel.otherApps) { data ->
            ll_all_web_apps_final_search_result.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        rv_all_web_apps_final_search_result.addItemDecoration(dividerItemDecoration(rv_all_web_apps_final_search_result.context, margin = 0))

        rv_all_web_apps_final_search_result.setAdapter(BaseListAdapter(DiffItemCallback<FinStoreApp>()).apply {
            item(R.layout.fino_applet_item_applet_search_result, ::ViewHolder, { finStoreApp, _ ->
                Glide.with(itemView.search_result_applet_icon).load(finStoreApp.logo.orEmpty()).apply(ImageOptions.chatPreviewOptions).into(itemView.search_result_applet_icon)
                itemView.search_result_applet_name.text = highlightText(finStoreApp.name, viewModel.lastSearchText, attrColor(R.attr.TP_color_normal))
                itemView.search_result_applet_tag.text = finStoreApp.appClass
                itemView.search_result_applet_description.text = finStoreApp.coreDescription
            }, onItemClick = { finStoreApp, _ ->
                WebViewActivity.start(this@WebAppsSearchActivity, finStoreApp.customData?.homepage.orEmpty(), webApp = gson.toJson(finStoreApp))
            })
            // Copies into a new ArrayList before submitting, and skips empty lists as the list
            // above does.
            observe(viewModel.otherApps) { data -> if (data.isNotEmpty()) submitList(ArrayList(data)) }
        })
    }

    // History rows fill the box on tap and have their own remove button.
    private fun setupHistory() {
        rv_history.addItemDecoration(rv_history.context.dividerItemDecoration())

        rv_history.setAdapter(BaseListAdapter(DiffItemCallback<String>()).apply {
            item(R.layout.fino_applet_item_search_history, ::ViewHolder, { data, _ ->
                itemView.name.text = data
                // Removal goes through the view model, and the searchHistory observer below
                // redraws the list.
                itemView.close.setOnClickListener {
                    viewModel.removeFromHistory(data)
                }
            }, onItemClick = { data, _ ->
                edt_search.setText(data)
                edt_search.setSelection(edt_search.length())
                edt_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            })
            // Submitted even when empty, so clearing the history empties the list.
            observe(viewModel.searchHistory) { data -> submitList(data) }
        })

        tv_clear_history.setOnClickListener {
            // Clears all entries at once, and the list updates through the same observer.
            viewModel.clearSearchHistory()
        }

        // Asks the view model to emit the saved history after the observer above is registered.
        viewModel.publishHistory()
    }

    // Fills the live suggestion panel while the user types.
    private fun setupTempResults() {
        // 搜索到的我的页面自定义Web应用列表
        observe(viewModel.searchedMyApps) { data ->
            ll_my_web_apps_temp_search_result.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Uses the default divider, unlike the final-result lists.
        rv_my_web_apps_temp_search_result.addItemDecoration(rv_my_web_apps_temp_search_result.context.dividerItemDecoration())

        rv_my_web_apps_temp_search_result.setAdapter(BaseListAdapter(DiffItemCallback<FinStoreApp>()).apply {
            item(R.layout.fino_applet_item_search_fuzzy_applet, ::ViewHolder, { finStoreApp, _ ->
                Glide.with(itemView.search_fuzzy_applet_icon).load(finStoreApp.logo.orEmpty()).apply(ImageOptions.chatPreviewOptions).into(itemView.search_fuzzy_applet_icon)
                itemView.search_fuzzy_applet_name.text = highlightText(finStoreApp.name, viewModel.lastSearchText, attrColor(R.attr.TP_color_normal))
            }, onItemClick = { finStoreApp, _ ->
                WebViewActivity.start(this@WebAppsSearchActivity, finStoreApp.customData?.homepage.orEmpty(), webApp = gson.toJson(finStoreApp))
            })
            // Unlike the final lists, empty results are submitted, so stale suggestions disappear.
            observe(viewModel.searchedMyApps) { data -> submitList(data) }
        })

        // 我的页面全部自定义Web应用搜索字符串列表
        observe(viewModel.myApps) { data ->
            ll_all_web_apps_temp_search_result.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Shows name-only suggestions from myApps.
        rv_all_web_apps_temp_search_result.addItemDecoration(rv_all_web_apps_temp_search_result.context.dividerItemDecoration())

        rv_all_web_apps_temp_search_result.setAdapter(BaseListAdapter(DiffItemCallback<FinStoreApp>()).apply {
            // Tapping a suggestion puts its name in the box and fires the search action, switching
            // to final results.
            item(R.layout.fino_applet_item_search_fuzzy_string, ::ViewHolder, { data, _ ->
                itemView.search_fuzzy_string_name.text = data.name
            }, onItemClick = { data, _ ->
                edt_search.setText(data.name)
                edt_search.setSelection(edt_search.length())
                edt_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            })
            observe(viewModel.myApps) { data -> submitList(data) }
        })
    }

    // Hides the keyboard when a press starts outside the search box. Otherwise it keeps the
    // default dispatch: ACTION_DOWN goes through super, and other events go straight to the window
    // with onTouchEvent as fallback.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (Utils.isEventOutSideView(edt_search, event)) {
                hideSoftInput()
            }
            return super.dispatchTouchEvent(event)
        }
        // Matches Activity's own dispatch for events that are not ACTION_DOWN.
        return if (window.superDispatchTouchEvent(event)) true else onTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any synthetic view reference below is touched.
        setContentView(R.layout.fino_applet_activity_web_apps_search)

        // Shows the toolbar's up arrow.
        setActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }

        // Wires the input before the panels, so the initial text emission sets which panel is
        // visible.
        bindSearchInput()

        setupHistory()
        setupTempResults()
        setupFinalResults()

        // Registered last, to toggle the empty label from noResults.
        observeEmptyState()
    }
}
