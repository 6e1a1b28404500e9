/*
 * Detects stock mentions in text and rewrites them, using two regexes built from a fetched stock
 * list. init loads the stocks through StockService and builds one pattern for marked "$code name"
 * tokens and another for a bare code or name. Until a pattern exists, the lookup methods report
 * nothing and call init themselves. findStocks resolves marked tokens to Stock rows through the
 * DAO, and can also return them as StockMark spans in a Maybe, with results cached per
 * caller-supplied key. replaceStock turns bare codes or names into the marked form, which the
 * first pattern then matches.
 */
package com.syvonix.finochat.repository.stock

import android.util.LruCache
import com.syvonix.finochat.components.text.isNumeric
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.db.Stock
import com.syvonix.finochat.model.db.StockDao
import com.syvonix.finochat.utils.Log
import io.reactivex.Maybe
import java.util.regex.Pattern

object StockManager {

    private const val LOG_TAG = "StockManager"

    /**
     * Built by init from every fetched stock; null until the fetch succeeds.
     */
    private var stockRegex: Regex? = null

    private var replaceRegex: Regex? = null

    @Volatile
    private var initialling: Boolean = false

    private val stockService = StockService()

    /**
     * Holds results for at most 20 keys, evicting the least recently used.
     */
    private val stockCache = LruCache<String, List<StockMark>>(20)

    fun checkInit() {
        if (stockRegex == null) {
            init()
        }
    }

    fun find(str: CharSequence): Boolean {
        // With no regex yet, this call reports no match while init is started for later calls.
        return stockRegex?.containsMatchIn(str) ?: run {
            init()
            false
        }
    }

    fun findStocks(str: CharSequence): Set<Stock> {
        return stockRegex?.findAll(str)?.map {
            // Characters 1 to 6 skip the leading '$' and give the six characters passed to load as
            // the code.
            stockService.stockDao.load(it.value.substring(1, 7))
        }?.toSet() ?: emptySet()
    }

    fun findStocks(cacheKey: String, str: CharSequence): Maybe<List<StockMark>> {
        // A cached key returns its marks without rescanning. Only non-empty results are stored
        // (see below), so text without stocks is rescanned each time.
        return stockCache.get(cacheKey)?.let {
            Maybe.just(it)
        } ?: stockRegex?.let {
            // Each mark's end is range.last + 1, giving an exclusive end index.
            Maybe.create<List<StockMark>> { emitter ->
                val marks = it.findAll(str).map { matchResult ->
                    StockMark(
                        stockService.stockDao.load(matchResult.value.substring(1, 7)),
                        matchResult.range.first, matchResult.range.last + 1
                    )
                }.toList()
                if (marks.isNotEmpty()) {
                    stockCache.put(cacheKey, marks)
                    emitter.onSuccess(marks)
                } else {
                    emitter.onComplete()
                }
            }
        } ?: run {
            init()
            Maybe.empty<List<StockMark>>()
        }
    }

    @Synchronized
    fun init() {
        // With the plugin feature off, no regex is ever built, so find keeps returning false and
        // keeps calling init.
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature()
        if (!feature.isKeyboardStockPlugin) {
            return
        }
        // The flag is cleared only in the error and completion callbacks, so calls made while a
        // fetch is pending return here.
        if (initialling) {
            Log.w(LOG_TAG, "already initialing")
            return
        }
        Log.d(LOG_TAG, "start init")
        initialling = true
        stockService.fetchStock().subscribe({
            // Matches marked stocks such as "$<code> <name>"
            val sb = StringBuilder("\\\$(")
            it.forEach { stock ->
                val str = "${Pattern.quote(stock.code)} ${Pattern.quote(stock.name)}|"
                sb.append(str)
            }
            // Removes the '|' left after the last alternative.
            sb.deleteCharAt(sb.length - 1)
            stockRegex = sb.append(")").toString().toRegex()

            // Matches a bare stock code or name
            val replaceSb = StringBuilder()
            it.forEach { stock ->
                val str = "${Pattern.quote(stock.code)}|${Pattern.quote(stock.name)}|"
                replaceSb.append(str)
            }
            replaceSb.deleteCharAt(replaceSb.length - 1)
            replaceRegex = replaceSb.toString().toRegex()
            Log.d(LOG_TAG, "init success")
        }, {
            Log.e(LOG_TAG, "init:", it)
            initialling = false
        }, {
            Log.d(LOG_TAG, "init complete")
            initialling = false
        })
    }

    fun replaceStock(str: CharSequence): CharSequence {
        // Returns the input unchanged until init has built replaceRegex.
        return replaceRegex?.replace(str) { result ->
            if (result.value.isNumeric()) {
                // Neighbouring characters, or null at the text's start or end.
                val prev: Char? = if (result.range.first > 0) {
                    str[result.range.first - 1]
                } else {
                    null
                }
                val next: Char? = if (result.range.last < str.length - 1) {
                    str[result.range.last + 1]
                } else {
                    null
                }
                // A code that is part of a longer number or already marked stays as is
                if (prev != null && prev.isDigit() || next != null && next.isDigit()) {
                    return@replace result.value
                }
                if (prev != null && prev == '$') {
                    return@replace result.value
                }
            }
            // unique() gives null when no row has this code or name, and the text is then kept.
            val stock = stockService.stockDao.queryBuilder().whereOr(
                StockDao.Properties.Code.eq(result.value),
                StockDao.Properties.Name.eq(result.value)
            ).unique()
            stock?.let {
                // A name already preceded by its code stays as is
                if (!result.value.isNumeric() && result.range.first >= 7) {
                    val code =
                        str.subSequence(result.range.first - 7, result.range.first).toString()
                    if (code.trim() == it.code) {
                        return@replace result.value
                    }
                }
                // Produces the same "$code name" form that stockRegex matches.
                return@replace "$${it.code} ${it.name}"
            }
            return@replace result.value
        } ?: str
    }
}
