/*
 * Lets the user choose notice receivers as individual users or as organizations, and hands the
 * choice back to the caller as two parcelable lists. The starting selection comes from the
 * launching intent and is shown in two lists, whose check boxes remove entries from receivers and
 * organizations or add them back. Choices made through the contact selector service or
 * OrganizationActivity return through onActivityResult, which replaces one list and empties the
 * other, so after a picker returns only one kind has entries. The confirm menu, the by-self row
 * and the to-all row each set RESULT_OK with both lists and then finish, and to-all also sets
 * EXTRA_TO_ALL.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.components.recyclerview.item
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.api.createPermissionApi
import com.syvonix.finowork.model.FanPermission
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.model.NoticeUser
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_notice_selector.*
import kotlinx.android.synthetic.main.item_notice_contact.view.*
import org.jetbrains.anko.startActivityForResult

class NoticeSelectorActivity : BaseActivity() {
    /**
     * The adapters are null until onCreate builds them, which is why onActivityResult reaches them
     * through safe calls.
     */
    private var userAdapter: BaseAdapter<NoticeUser>? = null
    private var organizationAdapter: BaseAdapter<NoticeOrganization>? = null
    /**
     * These hold the last contact picker result as two parallel lists, where the name at an index
     * belongs to the id at the same index.
     */
    private var selectedUserIds = arrayListOf<String>()
    private var selectedUserNames = arrayListOf<String>()

    /**
     * This is the working selection: it is written into every result and passed to the pickers as
     * the current choice.
     */
    private var receivers = arrayListOf<NoticeUser>()
    private var organizations = arrayListOf<NoticeOrganization>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A canceled picker returns early, so the current selection stays as it was.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_CONTACTS -> {
                selectedUserIds = data?.getStringArrayListExtra("EXTRA_RESULT_LIST")!!
                selectedUserNames = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")!!
                // One NoticeUser is built per returned id, taking the name at the same index and
                // an avatar URL derived from the id; for ids [a, b] and names [A, B] the list
                // becomes two users.
                receivers = selectedUserIds.mapIndexed { index, s ->
                    NoticeUser(selectedUserIds[index],selectedUserNames[index],ImageLoaders.userAvatarLoader().getUrl(selectedUserIds[index]))
                } as ArrayList<NoticeUser>
                tv_contacts_selected.text = "已选择接收人 (${receivers.size}人)"
                userAdapter?.setData(receivers)
                // The organization list is refreshed too, so its rows match the organizations
                // list. That list is cleared once the contact picker returns a selection.
                organizations.clear()
                organizationAdapter?.setData(organizations)
            }

            REQUEST_CODE_ORGANIZATION -> {
                // The organization picker was handed the current organizations under this same
                // key, and its returned list replaces them.
                organizations = data?.getParcelableArrayListExtra<NoticeOrganization>("EXTRA_ORGANIZATIONS")!!
                tv_contacts_selected.text = "已选择接收人 (${organizations.size}组)"
                organizationAdapter?.setData(organizations)
                // The user list is redrawn from receivers, which is cleared once the organization
                // picker returns a selection.
                receivers.clear()
                userAdapter?.setData(receivers)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_selector)
        initToolBar(tb_notice_selector)

        rl_from_contacts.setOnClickListener {
            // 不添加自己
            // The current user is dropped from a copy of receivers before the picker opens, so a
            // previous "by self" choice is not passed in as a preselection.
            val pickerReceivers = ArrayList(receivers)
            val iterator = pickerReceivers.iterator()
            while (iterator.hasNext()) {
                val user = iterator.next()
                if(user.fcid == ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId){
                    iterator.remove()
                }
            }
            // Ids and names are both taken from the same filtered copy, so they stay aligned by
            // index as the picker expects.
            val userIds = pickerReceivers.map { it.fcid }.toMutableList() as ArrayList<String>
            val userNames = pickerReceivers.map { it.name }.toMutableList() as ArrayList<String>
            val contactService: SelectorService= ARouter.getInstance().navigation(SelectorService::class.java)
            // The picker's answer comes back in onActivityResult under REQUEST_CODE_CONTACTS.
            contactService.selectForResult(this@NoticeSelectorActivity, userIds, userNames, REQUEST_CODE_CONTACTS,true )
        }

        // The by-organization row is shown only when the current user's fanPermission equals 1 and
        // is hidden for any other value; errors go to LogErrorConsumer and leave the row's
        // visibility unchanged. The id sent is empty when there is no session.
        onDestroyDisposer += createPermissionApi()
            .getStaffPermission(ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId ?:"")
            .asyncIO()
            .subscribe(Consumer<FanPermission> {
                if (it.fanPermission==1){
                    rl_by_organization.visibility = View.VISIBLE
                }else{
                    rl_by_organization.visibility = View.GONE
                }
            }, LogErrorConsumer)

        rl_by_organization.setOnClickListener {
            // The current organizations go along as EXTRA_ORGANIZATIONS, and the answer returns
            // under REQUEST_CODE_ORGANIZATION.
            startActivityForResult<OrganizationActivity>(REQUEST_CODE_ORGANIZATION, "EXTRA_ORGANIZATIONS" to organizations)
        }
        rl_by_self.setOnClickListener {
            receivers.clear()
            organizations.clear()
            // The selection becomes only the current user, whose name falls back to an empty
            // string when displayname is null.
            receivers.add(NoticeUser(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId,ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUser.displayname ?: "",ImageLoaders.userAvatarLoader().getUrl(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId)))
            // The result is returned at once, with no need to press confirm.
            this.setResult(Activity.RESULT_OK, Intent().apply {
                putParcelableArrayListExtra(EXTRA_RECEIVERS, receivers)
                putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
            })
            finish()
        }
        // The row shows only if the caller did not pass false for EXTRA_TO_ALL (a missing extra
        // counts as true) and the app configuration allows sendToAll.
        rl_to_all.visibility =
            if (intent.getBooleanExtra(EXTRA_TO_ALL, true) &&
                ServiceFactory.getInstance().options.appConfig.work.sendToAll) {
                View.VISIBLE
            } else {
                View.GONE
            }
        rl_to_all.setOnClickListener {
            receivers.clear()
            organizations.clear()
            // Both lists are sent empty, so the caller must rely on EXTRA_TO_ALL to tell
            // "everyone" apart from "nobody".
            this.setResult(Activity.RESULT_OK, Intent().apply {
                putParcelableArrayListExtra(EXTRA_RECEIVERS, receivers)
                putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
                putExtra(EXTRA_TO_ALL, true)
            })
            finish()
        }
        // These are read after the listeners are attached; the listeners read the fields only when
        // clicked, so they see these values.
        receivers = intent.getParcelableArrayListExtra(EXTRA_RECEIVERS)
        organizations = intent.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS")
        // Users take precedence in the label: with 2 receivers and 3 organizations it shows the 2
        // people, and the group count appears only when receivers is empty.
        if (receivers.isNotEmpty()) {
            tv_contacts_selected.text = "已选择接收人 (${receivers.size}人)"

        } else if (organizations.isEmpty()) {
            tv_contacts_selected.text = ""
        }else {
            tv_contacts_selected.text = "已选择接收人 (${organizations.size}组)"
        }

        rv_contacts.run {
            layoutManager = LinearLayoutManager(this@NoticeSelectorActivity)
            addItemDecoration(dividerItemDecoration(this@NoticeSelectorActivity))
            userAdapter = BaseAdapter<NoticeUser>().apply {
                // Clicking a row flips its check box and then adds the user to receivers or
                // removes it, after which the label is recounted; unchecking one of 3 users shows
                // (2人).
                item(
                    R.layout.item_notice_contact,
                    UserViewHolderFactory,
                    UserItemBinder,
                    onItemClick = { user, _ ->
                        itemView.contacts_check_box.isChecked = !itemView.contacts_check_box.isChecked
                        if (itemView.contacts_check_box.isChecked) {
                            receivers.add(user)
                        } else {
                            receivers.remove(user)
                        }
                        tv_contacts_selected.text = "已选择接收人 (${receivers.size}人)"
                    }
                )
            }
            adapter = userAdapter
            userAdapter?.setData(receivers)
        }

        rv_organizations.run {
            layoutManager = LinearLayoutManager(this@NoticeSelectorActivity)
            addItemDecoration(dividerItemDecoration(this@NoticeSelectorActivity))
            organizationAdapter = BaseAdapter<NoticeOrganization>().apply {
                // Organization rows toggle the same way against organizations, and the label shows
                // the group count.
                item(
                    R.layout.item_notice_contact,
                    OrganizationViewHolderFactory,
                    OrganizationItemBinder,
                    onItemClick = { organization, _ ->
                        itemView.contacts_check_box.isChecked = !itemView.contacts_check_box.isChecked
                        if (itemView.contacts_check_box.isChecked) {
                            organizations.add(organization)
                        } else {
                            organizations.remove(organization)
                        }
                        tv_contacts_selected.text = "已选择接收人 (${organizations.size}组)"
                    }
                )
            }
            adapter = organizationAdapter
            organizationAdapter?.setData(organizations)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.finowork_menu_confirm, menu)
        // Confirm returns both lists as they stand, even when they are empty.
        onDestroyDisposer += menu.findItem(R.id.confirm).noMoreClick().subscribe {
            setResult(Activity.RESULT_OK, Intent().apply {
                putParcelableArrayListExtra(EXTRA_RECEIVERS, receivers)
                putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
            })
            finish()
        }
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        const val EXTRA_RECEIVERS = "EXTRA_RECEIVERS"
        /**
         * The two request codes differ, which lets onActivityResult tell which picker answered.
         */
        const val REQUEST_CODE_CONTACTS = 256
        const val REQUEST_CODE_ORGANIZATION = 512
        const val EXTRA_TO_ALL = "EXTRA_TO_ALL"
    }

    /**
     * Failures from the permission request are logged with their localized message under this
     * activity's tag.
     */
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("NoticeSelectorActivity", t.localizedMessage)
        }
    }


    /**
     * This wraps the inflated user row view in a plain ViewHolder.
     */
    private object UserViewHolderFactory : (View) -> ViewHolder {
        override fun invoke(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }
    }

    // Selected items are always shown checked
    private object UserItemBinder : (ViewHolder, NoticeUser, Int) -> Unit {
        override fun invoke(holder: ViewHolder, data: NoticeUser, position: Int) {
            holder.itemView.contacts_check_box.isChecked = true
            holder.itemView.contacts_avatar.apply {
                // The avatar is loaded from the user's fcid straight into this image view.
                val fcid = data.fcid
                ImageLoaders.userAvatarLoader().loadByUserId(context, fcid, this)
            }
            holder.itemView.contacts_name.text = data.name
        }
    }

    /**
     * This wraps the inflated organization row view in a plain ViewHolder, just as the user
     * factory does.
     */
    private object OrganizationViewHolderFactory : (View) -> ViewHolder {
        override fun invoke(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }
    }

    /**
     * Organization rows reuse the contact row layout but show only the name, with the avatar view
     * hidden and the box checked.
     */
    private object OrganizationItemBinder : (ViewHolder, NoticeOrganization, Int) -> Unit {
        override fun invoke(holder: ViewHolder, data: NoticeOrganization, position: Int) {
            holder.itemView.contacts_check_box.isChecked = true
            holder.itemView.contacts_name.text = data.name
            holder.itemView.contacts_avatar.visibility = View.GONE
        }
    }
}
