/*
 * Watches the chat input and shows matching knowledge-base questions in a suggestion list; picking
 * one either sends it to the room or hands it to a consult service. The init pipeline filters,
 * throttles and maps text changes to strings, and each string starts a search that first disposes
 * the previous request. Results reach showKnowledge, which asks MembersListController to show the
 * KNOWLEDGE prompt and sets up its RecyclerView. That setup stores the adapter in knowledgeAdapter
 * before the list is filled. Every search writes searchString, and showKnowledge reads it
 * afterwards, so a search must run before any results are shown.
 */
package com.syvonix.finochatmessage.capture

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.FundSearchService
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels
import com.syvonix.finochatmessage.model.knowledge.Source
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.item_stock.view.*
import org.gallarel.androidsdk.util.Log

class KnowledgeHelper(
    private val roomActivity: RoomActivity,
    private val promptManager: MembersListController,
    private val mEditText: EditText
) {

    private lateinit var knowledgeAdapter: BaseAdapter<String>
    private lateinit var searchString: String
    private var searchDisposable: Disposable? = null

    init {
        // Edits are ignored while isHistoryLoaded is true or the session's dispatchState is
        // DISPATCHING. throttleLast passes only the newest text in each 100 ms window, so typing
        // "fu" then "fund" within one window searches only "fund". The subscription ends with the
        // activity's lifecycle.
        RxTextView.textChanges(mEditText)
                .skipInitialValue()
                .filter { !roomActivity.isHistoryLoaded }
                .filter(SessionDispatchFilter)
                .throttleLast(100L, TimeUnit.MILLISECONDS)
                .bindToLifecycle(roomActivity)
                .map(TextToStringMapper)
                .asyncIO()
                .subscribe(Consumer { searchString -> searchKnowledge(searchString) }, SearchErrorLogger)
    }

    /**
     * Colors only the first occurrence of keyword; for text "fund fees" and keyword "fee",
     * characters 5 to 8 are colored. If keyword is absent, the text is left unchanged.
     */
    private fun highlightKeyword(text: TextView, keyword: String) {
        val textContent = text.text
        val highlightSpan = ForegroundColorSpan(Color.parseColor("#4285f4"))
        val highlightContent: SpannableStringBuilder = SpannableStringBuilder(textContent.toString())
        val index = textContent.indexOf(keyword, startIndex = 0)
        if (index < 0) return

        highlightContent.setSpan(
                highlightSpan,
                index,
                index + keyword.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text.text = highlightContent
    }

    private fun searchKnowledge( searchString: String) {
        this.searchString = searchString
        // Disposing the earlier request stops a slower, older response from overwriting the list
        // for newer text.
        searchDisposable?.dispose()
        searchDisposable = RetrofitUtil.retrofit().create(FundSearchService::class.java)
                .searchKnowledge("全部", searchString, 4, 1)
                .map(SourceQuestionMapper)
                .onErrorReturn(EmptyListOnError)
                .asyncIO()
                .subscribe(Consumer { knowledge -> showKnowledge(knowledge) }, KnowledgeErrorLogger)
    }

    private fun showKnowledge(knowledge: List<String>?) {
        Log.e("KnowledgeHelper", "showKnowledge")
        if (knowledge == null) {
            return
        } else if (knowledge.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.KNOWLEDGE)
            return
        }
        // The lambda gets the prompt's RecyclerView and gives it a layout manager, a divider
        // decoration and a new adapter. The code below relies on this lambda having run, so that
        // knowledgeAdapter is initialized.
        promptManager.showFor(
                MembersListController.PromptType.KNOWLEDGE,
                { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(roomActivity)
                    recyclerView.addItemDecoration(DividerItemDecoration(roomActivity, DividerItemDecoration.VERTICAL).apply {
                        setDrawable(ContextCompat.getDrawable(roomActivity, R.drawable.list_divider)!!)
                    })

                    val adapter = BaseAdapter<String>().apply {
                        item(R.layout.item_stock, { view -> BaseAdapter.ViewHolder(view) }, { data, _ ->
                            itemView.text.text = data
                            val text = itemView.text
                            // Highlights the input text as it reads at bind time, not the string
                            // that was searched.
                            highlightKeyword(text, mEditText.text.toString())
                        }, onItemClick = { data, _ ->
                            val roomDirectoryData = getRoomTopicProperty(roomActivity.getRoom())

                            val isDispatcher =
                                    roomDirectoryData.custService?.type == "dispatch"
                            if (isDispatcher) {
                                // Rooms whose topic marks the customer-service type as dispatch
                                // pass the question to ConsultService, found through ARouter,
                                // instead of posting it.
                                val service = ARouter.getInstance().navigation(ConsultService::class.java)
                                service.openSmartService(
                                        itemView.context,
                                        data,
                                        true
                                )
                            } else {
                                // After either branch the input is cleared, which can emit a new
                                // text change and an empty search. The list is then hidden.
                                roomActivity.sendMessage(data)
                            }
                            mEditText.text.clear()
                            recyclerView.visibility = View.GONE
                        })
                    }
                    recyclerView.adapter = adapter
                    knowledgeAdapter = adapter
                }
        )
        // An empty query clears the list even if the server returned items, so erasing the input
        // leaves no stale suggestions.
        if (searchString.isEmpty()) {
            knowledgeAdapter.clear()
            return
        }

        knowledgeAdapter.setData(knowledge)
    }

    fun hideKnowledge() {
        promptManager.hideIfShowing(MembersListController.PromptType.KNOWLEDGE)
    }

    companion object {

    }

    private object SessionDispatchFilter : Predicate<CharSequence> {
        override fun test(t: CharSequence): Boolean {
            // With no current session this is null, which differs from DISPATCHING, so the text
            // passes through.
            val dispatchState = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("dispatchState")
            return dispatchState != DispatchState.DISPATCHING.name
        }
    }

    private object EmptyListOnError : Function<Throwable, List<String>> {
        override fun apply(throwable: Throwable): List<String> {
            return emptyList()
        }
    }

    private object KnowledgeErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("KnowledgeHelper", throwable.localizedMessage)
        }
    }

    private object SearchErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("KnowledgeHelper", throwable.localizedMessage ?: "it is null")
        }
    }

    private object TextToStringMapper : Function<CharSequence, String> {
        override fun apply(it: CharSequence): String {
            return it.toString()
        }
    }

    private object SourceQuestionMapper : Function<KnowledgeWithGroupModels, List<String>> {
        override fun apply(response: KnowledgeWithGroupModels): List<String> {
            val result = response.result
            val sources = result.source
            val dataList = mutableListOf<String>()
            // A null source list yields an empty list, which hides the prompt. Otherwise each
            // source adds its standardQuestion in order.
            sources?.forEach { source: Source ->
                dataList.add(source.standardQuestion)
            }
            return dataList
        }
    }
}
