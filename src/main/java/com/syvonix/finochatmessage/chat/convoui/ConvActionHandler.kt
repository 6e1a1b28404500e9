/*
 * Turns taps on interactive chat ("convo") message elements into actions: sending plain text or
 * structured replies through MessageSendService, opening a web view, filling the input box with a
 * slash command, sending an HTTP request, or calling the customer-service module that ARouter
 * locates. In handleButton, the "reply" branch both sends the reply and passes the reply value and
 * payload to dispatchExtraAction, which can queue an order for a human agent or open the
 * leave-message screen. handleRadioButton turns rating replies into an evaluation of a service
 * order. The handler holds no state; it reads everything from its arguments or from
 * ServiceFactory's current session and options, and several branches expect a current session to
 * exist.
 */
package com.syvonix.finochatmessage.chat.convoui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.rest.RetrofitGlideUtil
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.model.convo.assist.AssistItem
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout
import com.syvonix.finochatmessage.model.convo.widget.CommandParams
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams
import com.syvonix.finochatmessage.model.convo.widget.ReplyParams
import com.syvonix.finochatmessage.model.convo.widget.RequestParams
import com.syvonix.finochatmessage.model.convo.widget.TextParams
import com.syvonix.finochatmessage.model.convo.widget.UrlParams
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.finocustomerserviceapi.ConsultService
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.gallarel.androidsdk.data.Room
import java.io.IOException

/**
 * Callers pass the tapped element along with its room or message; no call depends on an earlier
 * one, so the entry points can run in any order.
 */
object ConvActionHandler {

    /**
     * 处理特殊action
     * [context]:上下文
     * [room]:当前房间
     * [action]:执行的动作
     * [extra]:扩展参数，见交互消息的定义
     */
    private fun dispatchExtraAction(context: Context, room: Room, action: String, extra: JsonObject?, messageSendService: MessageSendService) {
        // Here action is the reply value from handleButton, so any other value, including "",
        // falls through to the do-nothing branch.
        when (action) {
            "switchCustomerService" -> {
                //引导转人工
                val consultService =
                        ARouter.getInstance().navigation(ConsultService::class.java)
                //检查是否有排队
                consultService.queryUnHandled {
                    //查询结果
                    if (it.isEmpty()) {
                        // Only a JSON primitive is read; a missing field, a null extra, or an
                        // object or array value all give "" and never throw.
                        val question = extra?.get("question")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                        // Wraps the question as text-message content with msgtype "m.text". The
                        // same JSON string is sent with the order request and later added as the
                        // order's question.
                        val message = mapOf("msgtype" to "m.text", "body" to question).toJson()

                        //未排队 发起排队

                        val userId =
                                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId

                        // In dispatch mode "A" no staff member is named, so staffId is null; in
                        // any other mode it comes from the room topic's custService and is null if
                        // the topic has none.
                        val staffId = if (ServiceFactory
                                        .getInstance()
                                        .options
                                        .swan
                                        .dispatchMode != "A") {
                            //非A模式时从房间主题中取员工id
                            getRoomTopicProperty(room).custService?.staffId
                        } else {
                            null
                        }

                        // Uses the same primitive-only read as question, so the fallback is again
                        // "".
                        val questionType =
                                extra?.get("questionType")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

                        //开始请求排队
                        consultService.requestDispatchOrder(context, userId, staffId,
                                room.roomId, message, null, true, true, "customer-bot", questionType) {
                            // The callback gets the new order id, or null. On null nothing more
                            // happens: no orderId is stored and no question is added. On success
                            // the id is stored first, then the question is added.
                            if (it != null) {
                                //设置orderId
                                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContentSilent(
                                        "orderId",
                                        it)
                                //工单初始化成功，此时才添加问题
                                val consultService =
                                        ARouter.getInstance().navigation(ConsultService::class.java)
                                // The completion callback logs the message whatever argument it
                                // receives.
                                consultService.addQuestion(it, message) {
                                    Log.e("RoomActivity", "add $message ok")
                                }
                            }

                        }
                    } else {
                        // A non-empty result means an unhandled order already exists, so the user
                        // only sees a hint and no second order is requested.
                        val toast =
                                Toast.makeText(context, context.getString(R.string.waiting_order_hint), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
            "leaveMsg" -> {
                //留言
                ARouter.getInstance()
                        .build("/finocustomerservice/leaveMessageActivity")
                        .withString("roomId", room.roomId)
                        .withString("customId", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                        .navigation()
            }
            else -> {
                //忽略
            }
        }
    }

    /**
     * Chooses the branch from widget.params.action; an action not listed below does nothing.
     */
    fun handleWidgetAction(context: Context, message: ConvoMessage, widget: Widget, messageSendService: MessageSendService) {
        val isHead = widget.type == "header"
        val isFooter = widget.type == "footer"
        // Any type other than "header" or "footer" counts as body, including a null type; for
        // example, type "item" gives isBody true.
        val isBody = !isHead && !isFooter
        when (widget.params.action) {
            "sendMessage" -> {
                //在这个场景下，是发送文本
                messageSendService.sendTextMessage(widget.title)
            }
            "sendConvReply" -> {
                // This branch needs widget.type to be non-null, because the !! throws otherwise;
                // the action string itself is passed on to the reply.
                messageSendService.sendConvoReply(message, widget.title, widget.type!!, widget.params.action, isBody)
            }
            "href" -> {
                // A missing or empty href does nothing.
                if (widget.params?.href?.isNotEmpty() == true) {
                    // The session's token goes only to the app's own server.
                    val url = if (widget.params.href.startsWith("${ServiceFactory.getInstance().options.apiURLTrimmed}/")) {
                        // A match needs the API URL followed by "/", so apiURLTrimmed +
                        // "/page?id=1" becomes ".../page?id=1&jwt=" plus the authorization; hrefs
                        // on other hosts open unchanged.
                        widget.params.href + "&jwt=" + ServiceFactory.getInstance()
                                .sessionManager.currentSession?.credentials?.authorization
                    } else {
                        widget.params.href
                    }
                    WebViewActivity.start(context, url)
                }
            }
        }
    }

    /**
     * 处理快捷查询中的选项
     * [context]:上下文
     * [room]:当前房间
     * [message]:消息，收到的convo消息
     * [item]:点击的项目
     */
    fun handleAssistItem(context: Context, room: Room, message: ConvoMessage, item: AssistItem, messageSendService: MessageSendService) {
        //不做处理
    }

    /**
     * 处理按钮点击
     * [context]:上下文
     * [room]:当前房间
     * [message]:消息，收到的convo消息
     * [layout]:行信息
     * [button]:点击的按钮
     * [service]:发送消息
     * [roomEditor]:房间输入框，用于发送命令
     */
    @SuppressLint("SetTextI18n")
    fun handleButton(
            context: Context,
            room: Room,
            message: ConvoMessage,
            layout: ConvoLayout,
            button: ConvButton,
            service: MessageSendService,
            roomEditor: EditTextProvider
    ) {
        //convo协议：返回按钮
        when (button.params?.action) {
            "openurl" -> {
                // params is non-null here because its action matched, but a params object of
                // another class would make the cast throw; a missing value opens "".
                val params = button.params as UrlParams?
                //打开一个webview
                WebViewActivity.start(context, params?.value ?: "")
            }
            "sendtext" -> {
                val params = button.params as TextParams?
                service.sendTextMessage(params?.value ?: "")
            }
            "reply" -> {
                // Only table rows supply text; for any other layout the reply gets null text.
                val table = layout as? ConvTableLayout
                val params = button.params as ReplyParams?
                service.sendConvoReply(
                        message,
                        button.title ?: "",
                        "ui",
                        table?.params?.text,
                        params?.value,
                        params?.payload,
                        params?.hide ?: true
                )
                // Runs after the reply is sent and only passes the payload on if it is a JSON
                // object, otherwise null.
                dispatchExtraAction(
                        context,
                        room,
                        params?.value ?: "",
                        params?.payload?.takeIf { it.isJsonObject }?.asJsonObject,
                        service
                )
            }
            "command" -> {
                //就是把一段文本填入到发送输入框中
                val params = button.params as CommandParams
                // For example, value "weather" with payload ["beijing","today"] gives "/weather
                // beijing today". A null payload gives "/weather", and an empty list gives
                // "/weather " because the prefix is still added.
                roomEditor.editText2.setText("/" + params.value + (params.payload?.joinToString(" ", " ")
                        ?: ""))

                //将光标设置到命令的最后
                roomEditor.editText2.setSelection(roomEditor.editText2.text.length)
            }
            "request" -> {
                // This cast is non-null, so a "request" button without RequestParams throws here,
                // outside the try block.
                val params = button.params as RequestParams
                val builder = okhttp3.Request.Builder()
                try {
                    // A missing url becomes "", and OkHttp rejects that or any other malformed URL
                    // with IllegalArgumentException, which the catch below handles.
                    builder.url(params.url ?: "")
                    val method = params.method ?: "GET"
                    // The body is the JSON text of data; with no data the request has no body.
                    val body = params.data?.toString()
                            ?.toRequestBody("application/json".toMediaTypeOrNull())
                    // OkHttp throws IllegalArgumentException for a GET or HEAD with a body, or for
                    // a method such as POST without one. For example, method "POST" with no data
                    // is logged and nothing is sent.
                    builder.method(method, body)
                    val request = builder.build()
                    // RetrofitUtil's client adds the session's tokens to every request, so it serves
                    // only the app's own server; RetrofitGlideUtil's adds none for other hosts.
                    val client = if (params.url?.startsWith("${ServiceFactory.getInstance().options.apiURLTrimmed}/") == true) {
                        RetrofitUtil.client()
                    } else {
                        RetrofitGlideUtil.client()
                    }
                    // The call runs asynchronously; its result is only logged and never reaches
                    // the UI.
                    client.newCall(request).enqueue(ButtonRequestCallback())
                } catch (e: IllegalArgumentException) {
                    // Catches only bad URL, method or body combinations; no request is sent in
                    // that case.
                    Log.e("ConvActionHandler", "handleButtonAction,invalid request", e)
                }
            }
        }
    }

    /**
     * 处理单选按钮点击
     * [context]:上下文
     * [room]:当前房间
     * [message]:消息，收到的convo消息
     * [layout]:行信息
     * [button]:点击的按钮
     * [messageSendService]:发送消息
     * [roomEditor]:房间输入框，用于发送命令
     */
    @SuppressLint("SetTextI18n")
    fun handleRadioButton(
            context: Context,
            room: Room,
            message: ConvoMessage,
            layout: ConvoLayout,
            button: ConvRadioButton,
            messageSendService: MessageSendService,
            roomEditor: EditTextProvider
    ) {
        //convo协议：返回按钮
        when (button.params?.action) {
            "reply" -> {
                // Each payload field below is read only if it is a JSON primitive; otherwise it is
                // null.
                val params = button.params as RadioButtonReplyParams?
                val payload = params?.payload?.takeIf { it.isJsonObject }?.asJsonObject

                val isBot = payload?.get("isBot")?.takeIf { it.isJsonPrimitive }?.asBoolean
                val cuiType = payload?.get("cuiType")?.takeIf { it.isJsonPrimitive }?.asString
                val orderId = payload?.get("orderId")?.takeIf { it.isJsonPrimitive }?.asString
                val permission = payload?.get("permission")?.takeIf { it.isJsonPrimitive }?.asString

                // Only evaluate replies with isBot explicitly false go ahead; a missing isBot, bot
                // replies and other cuiTypes are ignored.
                if (isBot == false && cuiType == "evaluate") {
                    val appType = ServiceFactory.getInstance().options.appType
                    // For example, appType "customer" and permission "staff" show the hint and
                    // stop. A null permission, a case-insensitive match, or appType "all" go
                    // ahead.
                    if (permission != null && !appType.equals(permission, true) && appType != "all") {//没有权限
                        val toast = Toast.makeText(context, context.getString(R.string.evaluate_self_hint), Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }
                    //开始评价
                    val consultService =
                            ARouter.getInstance().navigation(ConsultService::class.java)

                    val roomId = room.roomId

                    // The staff id comes from the room topic, or "" if there is none, and is used
                    // for both calls below.
                    val staffId = RoomTopic(room.topic).custService?.staffId ?: ""

                    // Starts the evaluation with the radio value as the score, defaulting to "3";
                    // EvaluateCallback only logs the result.
                    consultService.initiateEvaluate(context, orderId, roomId, staffId, params?.value
                            ?: "3", message.msgid, EvaluateCallback)

                    // The order is then rated on the same tap, with orderId (or "") as realName
                    // and the staff id as systemCode.
                    val realName = orderId ?: ""
                    val customerId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                    val systemCode =  staffId
                    val score = params?.value
                    // The same radio value is turned into an Int, defaulting to 3; for example,
                    // value "5" gives score 5.
                    consultService.evaluateOrder(context, realName, customerId, roomId, systemCode, score?.toInt()
                            ?: 3) {
                        Log.i("ConvActionHandler", "评价工单" + it)
                    }
                }
            }
        }
    }

    /**
     * A single shared function object that is passed as the callback of initiateEvaluate.
     */
    object EvaluateCallback : (Boolean) -> Unit {
        val TAG = "ConvActionHandler"
        override operator fun invoke(p1: Boolean) {
            Log.i(TAG, "发起评价" + p1)
        }

    }

    /**
     * A new instance is created for each button request; it only logs the outcome.
     */
    private class ButtonRequestCallback : okhttp3.Callback {


        /**
         * Logs the request URL with the network error; the user is not told.
         */
        override fun onFailure(call: Call, e: IOException) {
            Log.e("ConvActionHandler", "handleButtonAction," + call.request().url, e)
        }

        override fun onResponse(call: Call, response: Response) {
            // string() reads the whole body and closes it, only so it can be logged.
            Log.d("ConvActionHandler", "handleButtonAction,onResponse:" + response.body?.string())
        }

    }
}
