/*
 * Watches the message input for a currency sign and shows matching stocks in the prompt area.
 * Tapping a row replaces the typed query with the chosen stock. The init block builds an Rx chain
 * over text changes that parses the text after the sign, searches through StockService, and hands
 * the results to showStockSuggestions on the main thread. parseStockQuery writes cursorPosition
 * and query as side effects, and the row binder and click handler read them later. Those fields
 * therefore reflect the most recent parsed text.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.model.db.Stock
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.repository.stock.StockService
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.widget.textChanges
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class StockSuggestion(
    private val promptManager: MembersListController,
    private val roomActivity: RoomActivity,
    private val mEditText: EditText
) {
    /**
     * A single StockService instance is used both for searching and for counting taps.
     */
    private val stockService = StockService()
    /**
     * Index of the currency sign in the latest parsed text, or -1 if there is none. The click
     * handler replaces the input from this index to the end.
     */
    private var cursorPosition = 0
    /**
     * Text after the sign, without the sign. It stays unchanged when a new text has no sign.
     */
    private var query: String? = null

    init {
        // skipInitialValue ignores the text present at subscription. throttleLast passes at most
        // the latest text per 100 ms window. bindToLifecycle ties the chain to the activity
        // lifecycle. StockEnabledPredicate then drops every change while the config flag is off.
        mEditText.textChanges()
            .skipInitialValue()
            .filter {
                // Changes pass only while roomActivity.isHistoryLoaded is false.
                !roomActivity.isHistoryLoaded
            }
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .bindToLifecycle(roomActivity)
            .filter(StockEnabledPredicate)
            .map(CharSequenceToString)
            .map(this::parseStockQuery)
            .map {
                // Searches with the string from parseStockQuery, which is "$" plus the query, or
                // empty when no sign was typed.
                stockService.searchStocks(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only stocks whose code is exactly 6 characters long are kept. An empty result
                // hides the prompt.
                showStockSuggestions(it.filter { stock -> stock.code.length == 6 })
            }
    }

    /**
     * Example: "buy $600" gives index 4, query "600" and the result "$600". "hello" gives index -1
     * and "". A trailing "$" gives an empty query, calls StockManager.checkInit and returns "$".
     */
    private fun parseStockQuery(query: String): String {
        // Finds the first occurrence of any of the listed signs and returns its index, or -1 if
        // none is found.
        val index = query.indexOfAny(listOf("$", "$", "＄", "¥", "￥"))
        cursorPosition = index
        return if (index >= 0) {
            this.query = query.substring(index + 1)
            if (TextUtils.isEmpty(this.query)) {
                StockManager.checkInit()
            }
            "$${this.query}"
        } else {
            ""
        }
    }

    /**
     * A null or empty list hides an open STOCK prompt instead of showing an empty one.
     */
    private fun showStockSuggestions(stocks: List<Stock>?) {
        if (stocks.isNullOrEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.STOCK)
            return
        }

        // Each call sets up the prompt's RecyclerView with a new layout manager, divider
        // decoration and adapter.
        promptManager.showFor(MembersListController.PromptType.STOCK) { it.apply {
            val recyclerView = this
            recyclerView.layoutManager = LinearLayoutManager(roomActivity)
            recyclerView.addItemDecoration(roomActivity.dividerItemDecoration())
            val adapter = BaseListAdapter<Stock>(DiffItemCallback<Stock>())
            adapter.item(R.layout.item_stock, { stock, _ ->
                val color = roomActivity.attrColor(R.attr.TP_color_normal)
                val text = "${stock.code} ${stock.name}"

                // The highlight start is found by searching the code first (offset 0), then the
                // name, then the pinyin prefix. The last two are offset by code length + 1 to skip
                // "code ". Example: code "600519" with query "519" gives 3, and a name match at 2
                // gives 2 + 7 = 9.
                var index = stock.code.indexOf(query!!)
                var startFrom = 0
                if (index < 0) {
                    index = stock.name.indexOf(query!!)
                    startFrom = stock.code.length + 1
                }
                if (index < 0) {
                    index = stock.pinyinPrefix.indexOf(query!!)
                    startFrom = stock.code.length + 1
                }
                index += startFrom

                // The colored span starts at index, and its range end is index plus the query's
                // length.
                itemView.findViewById<TextView>(R.id.text)
                    .setText(
                        SpannableContext().span(
                            ForegroundColorSpan(color),
                            text,
                            index..index + query!!.length
                        )
                    )

                // A tap counts a hit for the stock, then replaces everything from the sign to the
                // end of the input and hides the prompt.
                itemView.findViewById<TextView>(R.id.text).setOnClickListener {
                    stockService.increaseHitCount(stock.code)

                    // The replacement is "$" plus the row's shown text, which is "code name".
                    mEditText.text
                        .replace(
                            cursorPosition,
                            mEditText.text.length,
                            "$${itemView.findViewById<TextView>(R.id.text).text}"
                        )
                    promptManager.hideIfShowing(MembersListController.PromptType.STOCK)
                }
            })

            adapter.submitList(stocks)
            recyclerView.adapter = adapter
            recyclerView.adapter = adapter
        } }
    }
}
