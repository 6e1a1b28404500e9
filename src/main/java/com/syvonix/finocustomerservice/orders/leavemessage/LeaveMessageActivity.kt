package com.syvonix.finocustomerservice.orders.leavemessage

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.LeaveMsgReq

/**
 * A customer leaves a message for the service (a question, a phone number and an optional email)
 * when no staff can take the room ("roomId") now; "customId" is the customer's user id. The
 * message becomes a leave-message order that a staff answers later.
 */
@Route(path = "/finocustomerservice/leaveMessageActivity")
class LeaveMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_message)
        initToolBar(findViewById<Toolbar>(R.id.tb_leave_message), getString(R.string.csstaff_leave_message))
        findViewById<Button>(R.id.bt_leave_message).setOnClickListener { submit() }
    }

    private fun submit() {
        val question = findViewById<EditText>(R.id.et_leave_question).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_leave_phone).text.toString().trim()
        val email = findViewById<EditText>(R.id.et_leave_email).text.toString().trim()
        if (question.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, R.string.input_content_empty_hint, Toast.LENGTH_SHORT).show()
            return
        }
        val req = LeaveMsgReq(question, intent.getStringExtra("roomId") ?: "", intent.getStringExtra("customId") ?: "",
            phone, null, if (email.isEmpty()) null else email)
        onDestroyDisposer.add(providePosterApi().leaveMessage(req).asyncIO().subscribe({
            Toast.makeText(this, R.string.csstaff_leave_message_ok, Toast.LENGTH_SHORT).show()
            finish()
        }, {
            Log.e("LeaveMessageActivity", "leaveMessage", it)
            Toast.makeText(this, it.localizedMessage ?: "", Toast.LENGTH_SHORT).show()
        }))
    }
}
