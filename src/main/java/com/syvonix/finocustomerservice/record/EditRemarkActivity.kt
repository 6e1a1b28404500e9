/*
 * Lets the user edit the note of a work order passed in the intent under "order" and save it to
 * the server from the "complete" menu item. Leaving with unsaved text brings up a confirm dialog.
 * A save that succeeds updates the in-memory order, shows a toast, broadcasts a WorkOrderEvent on
 * RxBus and closes the screen. Failures go to AddNoteErrorHandler.INSTANCE.
 */
package com.syvonix.finocustomerservice.record

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.getItems
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.OrderNoteReq
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import kotlinx.android.synthetic.main.activity_edit_remark.*
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

class EditRemarkActivity : BaseActivity() {

    /**
     * Read lazily on first use, so the intent must carry a WorkOrder under "order" by the time
     * onCreate runs.
     */
    private val order: WorkOrder by lazy { intent.getParcelableExtra<Parcelable>("order") as WorkOrder }


    override fun onBackPressed() {
        // A null note counts as empty, so empty text on a note-less order leaves without a prompt.
        if (remark.text.toString() != (order.note ?: "")) {
            alert(Appcompat) {
                titleResource = R.string.exit_edit_notice
                // Empty handler: the dialog just closes and editing goes on.
                negativeButton(R.string.continue_edit) {
                }
                positiveButton(R.string.exit) {
                    super.onBackPressed()
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_remark)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        remark.setText(order.note)
        // Puts the cursor after the existing text, or at 0 when there is no note.
        remark.setSelection(order.note?.length ?: 0)
        remark.requestFocus()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        menu.getItems().forEach { item ->
            item.noMoreClick().subscribe(Consumer<Any?> {
                // Every inflated item is subscribed, but only the complete item does anything.
                if (item.itemId == R.id.complete) {
                    // Captured at tap time so that order.note gets the text that was sent, not
                    // later edits made while the request runs.
                    val note = remark.text.toString()
                    asyncIO(providePosterApi().addOrderNote(OrderNoteReq(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, order.orderId, remark.text.toString()), order.orderId)).subscribe(Action {
                        order.note = note
                        Toast.makeText(this@EditRemarkActivity, getString(R.string.swan_edit_ok), Toast.LENGTH_SHORT).show()
                        // Lets other subscribers refresh their copy of this order.
                        RxBus.post(WorkOrderEvent(order))
                        finish()
                    }, AddNoteErrorHandler.INSTANCE)
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }
}
