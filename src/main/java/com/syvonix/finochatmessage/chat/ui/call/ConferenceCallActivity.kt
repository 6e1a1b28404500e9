package com.syvonix.finochatmessage.chat.ui.call

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R

/**
 * Stand-in for the group call screen: this build has no media engine (Jitsi), so the screen only
 * shows the conference (the "widgetId" extra: the room's widget) and who is in it, and hangs up.
 */
@Route(path = RouterMap.VIDEOCHAT_GROUP_ACTIVITY)
class ConferenceCallActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widget = intent.getSerializableExtra("widgetId") as? Widget ?: return finish()
        val joined = widget.getWidgetContent().data?.get("joinedMembers") as? List<*> ?: emptyList<Any>()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = getString(R.string.fc_ongoing_group_conference_people_number, joined.size)
            })
            addView(Button(context).apply {
                id = R.id.rlHangUp
                setText(R.string.fc_hang_up)
                setOnClickListener {
                    ServiceFactory.getInstance().callsManager?.hangUpJitSiCall(widget.roomId)
                    finish()
                }
            })
        })
    }
}
