package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.friendadding.adapter.FriendSearchAdapter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * The contact picker's search: staff found by the typed text, ticked into the picker's selection
 * (members already in the room can't be ticked). It hands the whole selection back under the keys
 * SelectorActivity reads; "finish" also asks the picker to submit it. Sending a card (status
 * 0x201) takes the first tap.
 */
class ContactsSearcherActivity : BaseActivity(), ContactsCallback {

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int, joined: ArrayList<String>, ids: ArrayList<String>,
                  names: ArrayList<String>, strangerSelectable: Boolean, status: Int) {
            activity.startActivityForResult(Intent(activity, ContactsSearcherActivity::class.java)
                .putStringArrayListExtra("EXTRA_JOINED", joined)
                .putStringArrayListExtra("EXTRA_IDS", ids)
                .putStringArrayListExtra("EXTRA_NAMES", names)
                .putExtra("EXTRA_STRANGER_SELECTABLE", strangerSelectable)
                .putExtra("EXTRA_STATUS", status), requestCode)
        }
    }

    private val joined by lazy { intent.getStringArrayListExtra("EXTRA_JOINED") ?: arrayListOf() }
    private val ids by lazy { intent.getStringArrayListExtra("EXTRA_IDS") ?: arrayListOf() }
    private val names by lazy { intent.getStringArrayListExtra("EXTRA_NAMES") ?: arrayListOf() }
    private val status by lazy { intent.getIntExtra("EXTRA_STATUS", 0) }
    private lateinit var adapter: FriendSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_contacts_searcher)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        adapter = FriendSearchAdapter(this, 258)
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@ContactsSearcherActivity)
            adapter = this@ContactsSearcherActivity.adapter
        }
        findViewById<TextView>(R.id.finish).setOnClickListener { finishWith(true) }
        RxTextView.textChanges(findViewById<EditText>(R.id.et_search))
            .skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .map { it.toString().trim() }
            .filter { it.isNotEmpty() }
            .switchMap { key ->
                ContactsApiProvider.getApi().searchStaff(key)
                    .doOnError { Log.e("ContactsSearcherActivity", "search", it) }
                    .onErrorResumeNext(Observable.empty())
            }
            .compose(bindToLifecycle())
            .asyncIO()
            .subscribe({ adapter.setFriends(it) }, { Log.e("ContactsSearcherActivity", "search", it) })
    }

    override fun onBackPressed() = finishWith(false)

    private fun finishWith(finished: Boolean) {
        setResult(Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_IDS", ids)
            .putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", names)
            .putExtra("FORWARD_MULTI_FINISHED_SELECTING", finished))
        finish()
    }

    override fun isMeSelectable() = false

    override fun isStrangerSelectable() = intent.getBooleanExtra("EXTRA_STRANGER_SELECTABLE", true)

    override fun membersJoined(): List<String> = joined

    override fun candidatesList(): List<String> = ids

    override fun selectStatus() = 2

    override fun onClicked(id: String, name: String) {
        ids.add(id)
        names.add(name)
        if (status == 0x201) finishWith(true)
    }

    override fun onRemoved(roomId: String) {
        val i = ids.indexOf(roomId)
        if (i >= 0) {
            ids.removeAt(i)
            names.removeAt(i)
        }
    }

    override fun pushFragment(fragment: Fragment) {}
}
