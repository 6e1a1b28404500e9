/*
 * Offers a menu action on text messages that turns the message body into a knowledge question for
 * the customer-service editor. The item is shown only when the license reports the swan feature,
 * the room topic's customer service has type "dispatch", the app runs as staff and the
 * add-knowledge config switch is on. On selection, the body is trimmed, checked for duplicates
 * through ConsultService, and then either a toast is shown or the editor screen is opened with
 * room, retail, order and question extras.
 */
package com.syvonix.finochatmessage.chat.listener

import android.widget.Toast
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finocustomerserviceapi.ConsultService
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message

class AddKnowledgeOption(event: Event, message: Message) : MsgOption(event, message) {
    private val addKnowledgeMenuId = R.id.add_knowledge
    /**
     * Read once from the room topic when the option is built; if it is null, the "dispatch"
     * comparison in isEnabled fails and the item stays hidden.
     */
    private val custService = getRoomTopicProperty(room).custService

    override fun getMenuId(): Int = addKnowledgeMenuId

    override fun isEnabled(): Boolean {
        // 天鹅版本、派单类型的客服房间、员工端，且添加知识菜单开关为开时，显示
        val finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        return finoLicenseService.feature.isSwan
                && custService?.type == "dispatch"
                && ServiceFactory.getInstance().options.appType == AppType.STAFF.value
                && ServiceFactory.getInstance().options.appConfig.chat.addKnowledgeMenu
    }

    override fun isTypeSupport(type: String): Boolean = (type == Message.MSGTYPE_TEXT)

    override fun process() {
        var question = message.body
        // Example: a 350-character body keeps characters 0 to 199, while a 200-character body is
        // left unchanged; the duplicate check and the editor both get this same trimmed text.
        if (question.length > 200) {  // 问题最多取前200个字符
            question = question.substring(0, 200)
        }
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ConsultService::class.java).checkDuplicate(context, question) {
            // Only an explicit true counts as a duplicate, so a false or null result opens the
            // editor.
            if (it == true) {
                Toast.makeText(context, context.getString(R.string.same_question_exists), Toast.LENGTH_SHORT).show()
            } else {
                val path = "/finocustomerservice/editorSelectActivity"
                // The custService!! assumes the conditions from isEnabled held, since a null
                // custService would have hidden the item; a missing orderId is sent as an empty
                // string.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path)
                    .withString("roomId", room.roomId)
                    .withString("retailId", custService!!.retailId)
                    .withString("orderId", custService.orderId ?: "")
                    .withString("question", question)
                    .navigation(context)
            }
        }
    }
}
