/*
 * Acts as the customer-service module's ConsultService, registered with ARouter, and turns each
 * call into a request on orderApi. Requests run through asyncIO, and each result reaches the
 * caller through a callback, a returned Completable or a view built here. The current session,
 * taken from ServiceFactory, supplies the user id, and its data handler supplies the dispatch
 * state that decides whether a consult room opens. Room entry follows one chain: enterConsultRoom
 * fetches the dispatch room, enterWhenDispatched checks the stored dispatch state, and
 * enterAfterDelay navigates. Share invitations fetch the current user's staff details first, then
 * hand the result to a consumer that builds and sends the card.
 */
package com.syvonix.finocustomerservice.service.impl

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.lastKnowLocation
import com.syvonix.finochat.utils.setConsultTime
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.getDispatchRoom
import com.syvonix.finocustomerservice.api.getStaffDetails
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.api.queryQuickReplies
import com.syvonix.finocustomerservice.api.queryUnHandledOrder
import com.syvonix.finocustomerservice.dialog.SyncService
import com.syvonix.finocustomerservice.model.AddQuestionReq
import com.syvonix.finocustomerservice.model.CloseOrderReq
import com.syvonix.finocustomerservice.model.CreateKnowledgeReq
import com.syvonix.finocustomerservice.model.DialReq
import com.syvonix.finocustomerservice.model.DuplicateReq
import com.syvonix.finocustomerservice.model.EvaluateReq
import com.syvonix.finocustomerservice.model.EvaluationReq
import com.syvonix.finocustomerservice.model.Location
import com.syvonix.finocustomerservice.model.Reply
import com.syvonix.finocustomerservice.model.RequestDispatchOrderReq
import com.syvonix.finocustomerservice.model.StaffDetail
import com.syvonix.finocustomerservice.poster2.DrawTemplateImageApi
import com.syvonix.finocustomerserviceapi.CompensateStateReq
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.finocustomerserviceapi.DispatchStateResp
import com.syvonix.finocustomerserviceapi.Staff
import com.syvonix.lib.applet.client.FinAppClient
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit

/**
 * ARouter registers this class under this path, so callers get the ConsultService implementation
 * by path rather than by class.
 */
@Route(path = "/finocustomerservice/consultService")
class ConsultServiceImpl: ConsultService {

    companion object {
        /**
         * Tag used by every Log.e call in this class.
         */
        private const val TAG = "ConsultServiceImpl"
    }

    @SuppressLint("CheckResult")
    override fun consultEntrance(context: Context): View? {
        val options = ServiceFactory.getInstance().options
        if (options.appType == AppType.STAFF.value) {
            //如果是客服人员app则获取不到咨询入口
            return null
        }
        return LayoutInflater.from(context).inflate(R.layout.item_consult, null).also { view ->
            view.findViewById<Button>(R.id.bt_consult).setOnClickListener {
                val session = ServiceFactory.getInstance().sessionManager.currentSession
                // A current session must exist when the button is clicked; the non-null assertion
                // throws otherwise.
                val dataHandler = session!!.dataHandler

                val dispatchState = dataHandler.getSwanContent("dispatchState")

                // Both conditions must hold to block entry. A dispatch still running from
                // "customer-bot" shows a toast and stops. A DISPATCHING state from any other
                // source, or any other state, goes on to enterConsultRoom.
                if (dispatchState == DispatchState.DISPATCHING.name
                    && ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getSwanContent("from") == "customer-bot") {
                    Toast.makeText(context, "您有咨询消息正在处理中，请稍等...", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // No hidden message is passed, and the entry is flagged as coming from dispatch.
                enterConsultRoom(context, null, true)
                //记录最后一次点击咨询入口的时间戳
                setConsultTime(System.currentTimeMillis())
            }
        }
    }

    //当前登录用户是否有网盘权限
    override fun sharedDiskPermission(staffId: String, callback: (Boolean) -> Unit) {
        // The current session's user id is used, or an empty string when there is no session. The
        // callback gets true only when permissionRoles is non-null and non-empty, and false on any
        // error.
        orderApi.staffWorker(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
            ?: "").map { it.permissionRoles }
            .asyncIO()
            .subscribe({ roles ->
                callback.invoke(!roles.isNullOrEmpty())
            }, {
                callback.invoke(false)
            })
    }

    override fun init(context: Context) {
        // Three APIs go to the applet extension manager. Only DrawTemplateImageApi and
        // SaveImageApi go to the web extension manager as well, each with a separate instance.
        FinAppClient.INSTANCE.extensionApiManager.registerApi(OpenPersonalCardApi(context))
        FinAppClient.INSTANCE.extensionApiManager.registerApi(DrawTemplateImageApi(context))
        FinAppClient.INSTANCE.extensionApiManager.registerApi(SaveImageApi(context))

        FinAppClient.INSTANCE.extensionWebApiManager.registerApi(DrawTemplateImageApi(context))
        FinAppClient.INSTANCE.extensionWebApiManager.registerApi(SaveImageApi(context))
    }

    override fun staffDetail(staffId: String, callback: (Staff?) -> Unit) {
        // A failed request reports null.
        orderApi.getStaffDetails(staffId).asyncIO().subscribe(StaffDetailMapper(callback), StaffDetailErrorHandler(callback))
    }

    override fun checkDuplicate(
        context: Context,
        question: String,
        callback: (Boolean) -> Unit
    ) {
        // On failure the callback is not called.
        orderApi.checkDuplicate(DuplicateReq(question)).asyncIO().subscribe(DuplicateCheckHandler(callback), CheckDuplicateErrorHandler)
    }

    override fun closeOrder(orderId: String?, userId: String, roomId: String, staffId: String): Completable {
        // The response value is dropped, so the caller sees only completion or the error.
        return orderApi.closeOrder(CloseOrderReq(orderId, userId, roomId, staffId)).toCompletable()
    }

    @SuppressLint("CheckResult")
    override fun initiateEvaluate(
        context: Context,
        orderId: String?,
        roomId: String,
        retailId: String?,
        staffId: String?,
        messageId: String?,
        callback: (Boolean) -> Unit
    ) {
        // Any successful response reports true, whatever its body holds. An error is logged and
        // reports false.
        orderApi.evaluateMessage(
            EvaluationReq(
                orderId,
                roomId,
                retailId,
                staffId,
                messageId
            )
        ).asyncIO().subscribe({
            callback.invoke(true)
        }, {
            Log.e(TAG, "initiateEvaluate", it)
            callback.invoke(false)
        })
    }

    @SuppressLint("CheckResult")
    override fun createBusinessCard(
        context: Context,
        userId: String,
        hasCollectError: Boolean?,
        appletError: (() -> Unit)?,
        callback: (View?, String?) -> Unit
    ) {
        val options = ServiceFactory.getInstance().options
        // The app type picks which card is built: the customer's retail card for staff, the staff
        // card for customers.
        if (options.appType == AppType.STAFF.value) {
            // Staff app: the customer's card and level. No card, or a failure, gives (null, null).
            orderApi.getRetail(userId).asyncIO().subscribe(RetailCardHandler(callback, context, userId), RetailDetailErrorHandler(callback))
        } else {
            // When the consult card is hidden by options, (null, null) is reported straight away
            // and no request is made.
            if (ServiceFactory.getInstance().options.swan.isHideConsultCard) {
                callback.invoke(null, null)
            } else {
                // Customer app: the staff member's card, whose evaluate button is on while the order is open.
                orderApi.findStaff(
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                    userId
                ).asyncIO().subscribe(StaffDetailCardHandler(callback, context, userId, hasCollectError, appletError), RetailErrorHandler(callback))
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun enterConsultRoom(context: Context, hideMessage: String?, isFromDispatch: Boolean, swanGen: Boolean) {
        // The dialog is created before the request, so onLoading can show it when loading starts
        // and dismiss it when loading ends.
        val dialog = context.loadingDialog()
        orderApi.getDispatchRoom(
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        ).asyncIO()
            .onError {
                Log.e(TAG, "enterConsultRoom $it")
                // The server's error text is shown as a toast; the room is not entered on this
                // path.
                Toast.makeText(context, it.error, Toast.LENGTH_SHORT).show()
            }
            .onLoading({
                if (it) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            })
            .subscribe({
                // The room id from the dispatch room response goes through the dispatch-state
                // check before navigation.
                enterWhenDispatched(context, it.roomId, hideMessage, isFromDispatch, swanGen)
            }, {
                Log.e(TAG, "enterConsultRoom", it)
            })
    }

    @SuppressLint("CheckResult")
    override fun requestDispatchOrder(context: Context, retailId: String, source: String?,
                                      roomId: String, message: String,
                                      keyword: List<String>?, buyInfo: Boolean, riskSurvey: Boolean,
                                      incomeIndex: String?, incomeType: String?,
                                      callback: (String?) -> Unit) {
        // When there is no last known location, the request carries a Location whose longitude and
        // latitude are both null, and the city is null too.
        val location = lastKnowLocation(context)
        orderApi.requestDispatchOrder(
            RequestDispatchOrderReq(
                retailId,
                source,
                roomId,
                message,
                Location(
                    location?.longitude,
                    location?.latitude
                ), location?.city, keyword, from = incomeIndex, questionType = incomeType
            )
        ).asyncIO()
            .onError {
                Log.e(TAG, "requestDispatchOrder $it")
                // The onError block reports an empty string, while success reports the order id.
                // Callers can tell a failure from a created order this way.
                callback.invoke("")
            }
            .subscribe({
                callback.invoke(it.orderId)
            }, {
                Log.e(TAG, "requestDispatchOrder", it)
            })
    }

    @SuppressLint("CheckResult")
    override fun sendAccountInvitation(context: Context, type: String, ext: JsonObject?, roomId: String) {
        // "INVITE_BUY" sends a product card. Every other type goes to the open-account or
        // risk-survey branch.
        if (type == "INVITE_BUY") {
            // The first share-applet entry whose shareType is "SWAN_IM" supplies the params. If no
            // entry matches, nothing is requested or sent.
            val swanIMShare = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
                it.params().shareType == "SWAN_IM"
            }?.params()
            val risk = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
                it.params().shareType == "STAFF"
            }?.params()

            // A missing productId stays null inside extInfo but reaches the consumer as an empty
            // string.
            val productId = ext?.get("productId")?.asString
            val keyword = ext?.get("keyword")?.asString ?: ""

            // incomeIndex is read as a number and stays null when the key is absent.
            val incomeIndex = ext?.get("incomeIndex")?.asDouble
            val incomeType = ext?.get("incomeType")?.asString ?: ""

            // The mid comes from the session credentials; a missing session throws here before any
            // request is made.
            val extInfo = mapOf("shareType" to "PRODUCT_DETAIL", "mid" to ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.mid, "productId" to productId, "openType" to "DEFAULT_TEAM")

            // The product card is drawn, uploaded and sent into the room as an applet message.
            swanIMShare?.let {
                orderApi.getStaffDetails(
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                ).asyncIO().subscribe(PersonalDetailConsumer(productId ?: "", context, incomeIndex, incomeType, it, it, extInfo, roomId), InviteBuyErrorLogger)
            }
        } else {
            val swanIMShare = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
                it.params().shareType == "SWAN_IM"
            }?.params()
            val risk = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
                it.params().shareType == "STAFF"
            }?.params()
            // "INVITE_OPEN_ACCOUNT" maps to the "OPEN_ACCOUNT" share type and the account image.
            // Any other type, such as "INVITE_RISK", maps to "RISK_SURVEY" and the appraisal
            // image.
            val shareType = if (type == "INVITE_OPEN_ACCOUNT") "OPEN_ACCOUNT" else "RISK_SURVEY"
            val drawable = if (type == "INVITE_OPEN_ACCOUNT") R.drawable.tamp_chat_share_account_img else R.drawable.tamp_chat_share_appraisal_img
            val extInfo = mapOf("shareType" to shareType, "mid" to ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.mid, "openType" to "DEFAULT_TEAM")

            // The invitation card is drawn, uploaded and sent into the room as an applet message
            // that opens the share page with extInfo.
            swanIMShare?.let { wx ->
                orderApi.getStaffDetails(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId).asyncIO()
                    .subscribe(InviteDetailConsumer(type, context, drawable, wx, wx, extInfo, roomId), InviteOpenAccountErrorLogger)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun sendOnlineAddStaff(context: Context, ext: JsonObject?, roomId: String) {
        // This method hands its consumer the entry whose shareType is "STAFF", not the "SWAN_IM"
        // entry.
        val swanIMShare = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
            it.params().shareType == "SWAN_IM"
        }?.params()
        val risk = ServiceFactory.getInstance().options.swan.shareAppletParams.values.firstOrNull {
            it.params().shareType == "STAFF"
        }?.params()
        val drawable = R.drawable.kunlun_wechat_cover

        // The staff-detail request is made even without a "STAFF" entry. In that case the result
        // is dropped and nothing is sent.
        orderApi.getStaffDetails(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId).asyncIO().subscribe({
            risk?.let { wx ->
                AddMemberDetailConsumer(context, drawable, wx, wx, roomId).accept(it)
            }
        }, OnlineAddStaffErrorLogger)
    }

    @SuppressLint("CheckResult")
    private fun enterWhenDispatched(context: Context, roomId: String?, hideMessage: String?, isFromDispatch: Boolean, swanGen: Boolean) {
        // Every value read here is nullable, so a missing session or key simply leads to the else
        // branch.
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val dataHandler = session?.dataHandler

        val dispatchState = dataHandler?.getSwanContent("dispatchState")
        val orderId = dataHandler?.getSwanContent("orderId")
        val questionType = dataHandler?.getSwanContent("questionType")

        // Only a stored DISPATCHING state asks the server again. For example, a stored
        // "DISPATCHING" with a server reply of "DISPATCHED" enters the room. A failed query gives
        // null, which also differs, so it enters too. A reply that is still "DISPATCHING" does
        // nothing, with no message to the user.
        if (dispatchState == DispatchState.DISPATCHING.name) {
            // A missing order id is sent as an empty string.
            getDispatchState(orderId ?: "") {
                if (dispatchState != it?.dispatchState) {
                    enterAfterDelay(
                        roomId,
                        hideMessage,
                        isFromDispatch,
                        swanGen,
                        context
                    )
                }
            }
        } else {
            //状态不是DISPATCHING则进入
            enterAfterDelay(
                roomId,
                hideMessage,
                isFromDispatch,
                swanGen,
                context
            )
        }
    }

    // Opens the room after a short delay
    internal fun enterAfterDelay(roomId: String?, hideMessage: String?, isFromDispatch: Boolean, swanGen: Boolean, context: Context) {
        // The room activity is opened 600 ms after this call. Nothing keeps the returned
        // subscription, so the timer cannot be cancelled.
        Observable.timer(600L, TimeUnit.MILLISECONDS).subscribe {
            ARouter.getInstance().build("/finoroom/roomActivity").also { postcard ->
                postcard.withString("roomId", roomId)
                postcard.withString("pendingMessage", hideMessage)
                postcard.withBoolean("isFromDispatch", isFromDispatch)
                postcard.withBoolean("swanGen", swanGen)
                // CLEAR_TOP clears any activities that sit above an existing room activity in the
                // task, instead of stacking a second one.
                postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                postcard.navigation(context)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun evaluateOrder(
        context: Context,
        orderId: String,
        retailId: String,
        roomId: String,
        staffId: String,
        choice1: Int,
        note: String,
        callback: (Boolean) -> Unit
    ) {
        // The evaluator is the current session's user, not the retailId argument.
        orderApi.evaluateOrder(
            EvaluateReq(
                orderId, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, roomId, staffId, choice1, note
            )
        ).asyncIO()
            .subscribe({
                // The callback gets true only when errorCode is 0. A response with any other code,
                // or a transport error, reports false.
                callback.invoke(it.errorCode == 0)
            }, {
                callback.invoke(false)
                Log.e(TAG, "evaluateOrder", it)
            })
    }

    @SuppressLint("CheckResult")
    override fun queryUnHandled(callback: (String) -> Unit) {
        orderApi.queryUnHandledOrder().asyncIO()
            .subscribe({
                // A response with no order id reports an empty string. On error the failure is
                // only logged, and the callback is never called.
                callback.invoke(it.orderId ?: "")
            }, {
                Log.e(TAG, "queryUnHandled", it)
            })
    }

    override fun dial(staffId: String, retailId: String, callback: (String?) -> Unit) {
        orderApi.dial(
            DialReq(staffId, retailId)
        ).asyncIO()
            .onError {
                // An error reports an empty string, so the caller still gets an answer on failure.
                Log.e(TAG, "dial $it")
                callback.invoke("")
            }
            .subscribe(NullResultRunnable(callback), NoOpErrorConsumer)
    }

    override fun createKnowledge(question: String, roomId: String) {
        // Questions longer than 50 UTF-16 units are cut. For example, an 80-character question
        // sends its first 50 characters, and one of 50 or fewer goes unchanged.
        val newQuestion = if (question.length > 50) {
            question.substring(0, 50)
        } else {
            question
        }
        orderApi.createKnowledge(
            CreateKnowledgeReq(
                question = newQuestion,
                roomId = roomId,
                retailId = null,
                staffId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId!!
            )
        ).asyncIO()
            .subscribe({
            }, {
                // The response is ignored, and a failure is only logged, so the caller never
                // learns the outcome.
                Log.e(TAG, "createKnowledge", it)
            })
    }

    @SuppressLint("CheckResult")
    override fun queryReplyList(context: Context, callback: (String) -> Unit): View {
        // The view is returned at once, and the list fills when queryQuickReplies answers.
        val view = LayoutInflater.from(context).inflate(R.layout.list_quick_reply, null)
        val rv: RecyclerView = view.findViewById(R.id.rv_quick_reply)
        val adapter = QuickReplyAdapter(context, callback)
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(dividerItemDecoration(context))
        rv.adapter = adapter
        // A Reply posted on RxBus (a reply just added) goes on top of the list shown.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Listens from the start, as the list may be used before it is shown; let go on detach.
            private var disposable: Disposable? = listen()

            private fun listen(): Disposable = RxBus.asObservable()
                .filter(ReplyPredicate)
                .cast(Reply::class.java)
                .subscribe(ReplyHandler(context, adapter, rv))

            override fun onViewAttachedToWindow(v: View) {
                // A new subscription is made only after a detach has disposed the old one. This
                // way the subscription made at construction is never doubled on the first attach.
                if (disposable == null) disposable = listen()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Clearing the field lets the next attach subscribe again.
                disposable?.dispose()
                disposable = null
            }
        })
        orderApi.queryQuickReplies().asyncIO().subscribe(QuickRepliesHandler(adapter), QuickRepliesErrorHandler)
        return view
    }

    @SuppressLint("CheckResult")
    override fun queryQuestionCategories(context: Context, callback: (String) -> Unit, dataCallback: (Int) -> Unit): View {
        val view = LayoutInflater.from(context).inflate(R.layout.list_business_type, null)
        val rv: RecyclerView = view.findViewById(R.id.rv_types)
        // The holder is shared with ItemClickHandler before the adapter exists. The click handler
        // can then reach the adapter that is assigned to element right after.
        val adapter = Ref.ObjectRef<BaseAdapter<String>>()
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(dividerItemDecoration(context))
        adapter.element = BaseAdapter<String>().apply {
            // One row type is registered, using the item_business_type layout, with no extra
            // argument in the fourth slot.
            item(R.layout.item_business_type, ViewHolderCreator, BusinessTextBinder, null, ItemClickHandler(context, adapter, callback))
        }
        rv.adapter = adapter.element
        // A failed load reports 0 and leaves the list empty.
        orderApi.questionTypes().asyncIO().subscribe(CategoriesHandler(adapter, dataCallback), QuestionCategoriesErrorHandler(dataCallback))
        return view
    }

    @SuppressLint("CheckResult")
    override fun addQuestion(orderId: String, question: String, callback: (Boolean) -> Unit) {
        // The dispatch mode from the swan options is sent with every added question. Any success
        // reports true and any error reports false.
        orderApi.addQuestion(AddQuestionReq(ServiceFactory.getInstance().options.swan.dispatchMode, orderId, question)).asyncIO().subscribe({
            callback.invoke(true)
        }, { callback.invoke(false) })
    }

    override fun getDispatchState(orderId: String, callback: (DispatchStateResp?) -> Unit) {
        orderApi.getDispatchState(orderId).asyncIO()
            .subscribe({
                // The response is passed through unchanged. On failure the callback gets null,
                // which enterWhenDispatched treats as a changed state.
                callback.invoke(it)
            }, {
                Log.e(TAG, "getDispatchState", it)
                callback.invoke(null)
            })
    }

    override fun orderPush() {
        // The application context is used, so the sync service does not hold on to an activity.
        SyncService.init(ServiceFactory.getInstance().sessionManager.applicationContext)
    }

    override fun compensate(
        orderId: String,
        req: CompensateStateReq,
        callback: (Boolean) -> Unit
    ) {
        // The outcome is reported through the callback only; nothing is returned to the caller.
        orderApi.compensateDispatchState(orderId, req).asyncIO()
            .subscribe(CompensateSuccessRunnable(callback), CompensateErrorHandler(callback))
    }

    override fun openSmartService(context: Context, question: String?, dispatch: Boolean) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession

        // The first room summary whose topic names the "smart" bot type is opened. If no such room
        // exists, nothing happens, and a missing session throws.
        session!!.dataHandler.store.summaries.find {
            RoomTopic(it.roomTopic).getSwanBotType() == "smart"
        }?.also { roomSummary ->
            ARouter.getInstance().build("/finoroom/roomActivity").also {
                // Unlike enterAfterDelay, this opens the room at once and sets no swanGen flag.
                it.withString("roomId", roomSummary.roomId)
                it.withString("pendingMessage", question)
                it.withBoolean("isFromDispatch", dispatch)
                it.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.navigation(context)
            }
        }
    }

    override fun injectDrawApi(activity: Activity) {
        // The activity's theme is applied before the draw API is registered. The API gets the
        // activity as its context and is added only to the applet extension manager, not the web
        // one.
        ThemeKit.INSTANCE.apply(activity)
        FinAppClient.INSTANCE.extensionApiManager.registerApi(DrawTemplateImageApi(activity))
    }
}
