/*
 * Declares customer-service operations that other modules reach through ARouter's IProvider
 * lookup. These cover consult entry views, questions and knowledge entries, order dispatch,
 * closing and evaluation, staff cards and compensation. Most results come back through callback
 * lambdas rather than return values. The view builders return a View for the caller to place, and
 * closeOrder returns an RxJava Completable.
 */
package com.syvonix.finocustomerserviceapi

import android.app.Activity
import android.content.Context
import android.view.View
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.gson.JsonObject
import io.reactivex.Completable

interface ConsultService : IProvider {

    /**
     * The result is nullable, so callers must handle having no entrance view.
     */
    fun consultEntrance(context: Context): View?

    fun queryReplyList(context: Context, onReply: (String) -> Unit): View

    fun queryQuestionCategories(
        context: Context,
        onSelect: (String) -> Unit,
        onBack: (Int) -> Unit
    ): View

    fun addQuestion(question: String, categoryId: String, onCall: (Boolean) -> Unit)

    fun orderPush()

    fun dial(ext: String, options: String, onDial: (String?) -> Unit)

    fun injectDrawApi(activity: Activity)

    fun queryUnHandled(onQuery: (String) -> Unit)

    fun openSmartService(context: Context, roomId: String?, isCallOpenRooms: Boolean = false)

    /**
     * isOpenRooms has no default, so a caller that omits orderDetailId must pass isOpenRooms by
     * name.
     */
    fun enterConsultRoom(
        context: Context,
        orderDetailId: String? = null,
        isOpenRooms: Boolean,
        isMonitor: Boolean = false
    )

    fun sharedDiskPermission(roomId: String, onPermission: (Boolean) -> Unit)

    /**
     * The callback may receive null, so callers must handle a missing dispatch state.
     */
    fun getDispatchState(roomId: String, onState: (DispatchStateResp?) -> Unit)

    /**
     * isReferOrder has a default but sits before required parameters, so skipping it needs named
     * arguments for useExtend, from and onResult.
     */
    fun requestDispatchOrder(context: Context, roomId: String, description: String?, dispatchTarget: String, orderId: String, tags: List<String>?, isPriority: Boolean, isReferOrder: Boolean = false, useExtend: String?, from: String?, onResult: (String?) -> Unit)

    /**
     * @param orderId 订单ID
     * @param roomId 客服房间ID
     */
    fun closeOrder(orderId: String?, roomId: String, reason: String, remark: String): Completable

    fun checkDuplicate(context: Context, question: String, onQuery: (Boolean) -> Unit)//校验知识库问题是否重复

    fun createKnowledge(title: String, content: String)//创建知识库

    fun sendOnlineAddStaff(context: Context, orderStateChange: JsonObject?, roomId: String)//发送在线添加员工卡片


    /**
     * onSendBusinessCard is last, so trailing-lambda syntax binds to it, while isShowSidebar and
     * onDismiss default to null.
     */
    fun createBusinessCard(
        context: Context,
        roomId: String,
        isShowSidebar: Boolean? = null,
        onDismiss: (() -> Unit)? = null,
        onSendBusinessCard: (cardView: View?, businessCardInfo: String?) -> Unit
    )

    fun staffDetail(userId: String, onDetail: (Staff?) -> Unit)

    fun sendAccountInvitation(context: Context, roomId: String, accountDataState: JsonObject?, userId: String)

    /**
     * Compensation takes the typed CompensateStateReq, while sendAccountInvitation takes a raw
     * JsonObject.
     */
    fun compensate(roomId: String, compensateInfo: CompensateStateReq, onResult: (Boolean) -> Unit)

    fun initiateEvaluate(context: Context, orderDetailId: String?, content: String, useExtend: String?, from: String?, roomId: String?, onComplete: (Boolean) -> Unit)

    fun evaluateOrder(
        context: Context,
        orderDetailId: String,
        roomId: String,
        evaluator: String,
        content: String,
        score: Int,
        remark: String = "",
        onResult: (Boolean) -> Unit
    )
}
