/*
 * Suggests funds when the user types "*" and a keyword in a customer-service room, and sends a buy
 * invitation for the fund that is picked. Text changes pass the history flag, the app-config and
 * room-topic check, and a "*" check. The text after the first "*" then goes to a fuzzy fund
 * search. Up to four results appear in the FUND prompt; tapping one sends the invitation, clears
 * the input and closes the prompt.
 */
package com.syvonix.finochatmessage.capture

import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.api.FundSearchServiceKt.createFundSearchService
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.Fund
import com.syvonix.finochatmessage.model.FundSearchReq
import com.syvonix.finochatmessage.model.FundSearchRsp
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finochatmessage.R
import com.jakewharton.rxbinding2.widget.textChanges
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.gallarel.androidsdk.data.Room

/**
 * 基金搜索提醒
 */
class FundSuggester(
    private val promptManager: MembersListController,
    private val roomActivity: RoomActivity,
    private val editText: EditText,
    private val room: Room
) {




    /**
     * Index of the first "*" and the text after it, both overwritten by parseKeyword on each
     * search.
     */
    private var starIndex = 0
    private var fundKeyword = ""

    init {
        editText.textChanges()
            .skipInitialValue()
            .filter{
                !roomActivity.isHistoryLoaded
            }
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .bindToLifecycle(roomActivity)
            .filter {
                // Search runs only when the fund menu is enabled and the room topic's
                // customer-service type is "dispatch"; otherwise the change is dropped before any
                // request.
                ServiceFactory.getInstance().options.appConfig.run {
                    if (roomMenu.fund) {
                        val topic = room.getRoomTopicProperty()
                        topic.custService?.type == "dispatch"
                    } else {
                        false
                    }
                }

            }
            .map(CharSequenceToString)
            .filter ( StarKeywordFilter )
            .map { parseKeyword(it) }
            .flatMap (FundSearchMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only the first four funds of a response are shown; an empty list closes the
                // prompt.
                val contents = it.content.take(4)
                showFunds(contents)
            }
    }

    private fun parseKeyword(keyword: String): String {
        // The keyword is everything after the first "*": "buy *abc" gives index 4 and "abc", and a
        // bare "*" gives an empty keyword that is still searched. The "" branch is not reached
        // from the stream, because StarKeywordFilter already requires a "*".
        starIndex = keyword.indexOf("*")
        if (starIndex >= 0) {
            fundKeyword = keyword.substring(starIndex + 1)
            return fundKeyword
        }
        return ""
    }

    private fun showFunds(funds: List<Fund>?) {
        // A null or empty list closes the prompt.
        if (funds.isNullOrEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.FUND)
            return
        }
        promptManager.showFor(MembersListController.PromptType.FUND) { it.apply {
            layoutManager = LinearLayoutManager(roomActivity)
            addItemDecoration(
                dividerItemDecoration(
                    roomActivity
                )
            )
            val adapter = BaseListAdapter(DiffItemCallback<Fund>())
            adapter
                .item(
                    R.layout.item_stock,
                    { item, position ->
                        itemView.findViewById<TextView>(R.id.text)
                            .text = "${item.code} ${item.keyword}"

                        itemView.findViewById<TextView>(R.id.text)
                            .setOnClickListener {
                                // If no ConsultService is found, no invitation is sent, but the
                                // input is still cleared and the prompt closed.
                                val service = ARouter.getInstance().navigation(ConsultService::class.java)
                                // The fund goes to the shared gson instance, becomes a JSON
                                // object, and is sent with the room id as an "INVITE_BUY"
                                // invitation.
                                service?.sendAccountInvitation(
                                    roomActivity,
                                    "INVITE_BUY",
                                    gson.toJsonTree(item, Fund::class.java).asJsonObject,
                                    room.roomId
                                )
                                editText.text.clear()
                                promptManager.hideIfShowing(MembersListController.PromptType.FUND)
                            }
                    })


            adapter.submitList(funds)
            this.adapter = adapter
            this.adapter = adapter
        } }
    }


    private object StarKeywordFilter : io.reactivex.functions.Predicate<String> {
        override fun test(keyword: String): Boolean {
            return keyword.indexOf("*") >= 0
        }

    }

    private object FundSearchMapper : Function<String, Observable<FundSearchRsp>> {
        override fun apply(t: String): Observable<FundSearchRsp> {
            val service = createFundSearchService()
            // A current session is required; the !! throws if there is none.
            val mid =
                ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.mid
            // A failed request gives an empty response, so a network error closes the prompt
            // instead of ending the text-change stream.
            return service
                .fuzzySearch(
                    mid,
                    FundSearchReq(t, "all")
                ).toObservable()
                .onErrorReturnItem(FundSearchRsp(emptyList()))

        }

    }

    private object CharSequenceToString: Function<CharSequence, String> {
        override fun apply(t: CharSequence): String {
            return t.toString()
        }
    }

}
