/*
 * Lets the user pick organizations by drilling down through group levels, each shown by a
 * NoticeOrganizationFragment keyed by "EXTRA_GROUP_ID". Selections made in the incoming intent
 * seed the shared view model's selectedGroups. Choosing a group pushes a new level onto the back
 * stack, and each change to the selection updates the confirm button and summary text. Confirming
 * returns the selection under the same extra key it was read from. A search fragment can be laid
 * over fl_search, and it is scoped to the group of the last listed fragment.
 */
package com.syvonix.finowork.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel as NoticeGroupViewModel
import com.syvonix.finowork.notice.viewmodel.addItem
import kotlinx.android.synthetic.main.activity_organization.*

class OrganizationActivity : BaseActivity() {

    companion object OrganizationActivityCompanion

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(NoticeGroupViewModel::class.java)
    }

    private val organizations by lazy {
        intent.getParcelableArrayListExtra<NoticeOrganization>("EXTRA_ORGANIZATIONS")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_organization)
        initToolBar(tb_organization)

        //添加根Fragment
        val rootFragment = supportFragmentManager.findFragmentByTag("root")
        supportFragmentManager.beginTransaction()
            .apply {
                // After recreation the manager has already restored the "root" fragment, so it is
                // only shown here and not added a second time.
                if (rootFragment == null) {
                    add(R.id.container,
                        NoticeOrganizationFragment().apply {
                            val bundle = Bundle()
                            bundle.putString("EXTRA_GROUP_ID", "root")
                            arguments = bundle
                        },
                        "root")
                } else {
                    show(rootFragment)
                }
            }.commit()

        // The preselected organizations pass through addItem, so the selection observer below
        // reflects them.
        organizations.forEach {
            viewModel.selectedGroups.addItem(it)
        }

        // Each selected group replaces the container with its own level, tagged parentId plus
        // name. Adding it to the back stack lets Back return to the parent level.
        observe(viewModel.selectedGroup) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.container,
                NoticeOrganizationFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("EXTRA_GROUP_ID", it.id)
                    arguments = bundle
                },
                it.parentId + it.name)
            transaction.addToBackStack(null)
            transaction.commit()
        }

        observe(viewModel.selectedGroups) {
            if (it.isNotEmpty()) {
                // Names are joined with commas, so ["A","B","C"] gives "A,B,C". The non-empty
                // check keeps reduce from running on an empty list.
                val content = it.map { it.name }.reduce { acc, item -> "$acc,$item" }
                bt_confirm.isEnabled = true
                // The button shows the count, so three selected groups gives "确定(3)".
                bt_confirm.text = "确定(${it.size})"
                tv_selected_desc.text = "已选择：" + content
            } else {
                // When nothing is selected the button is disabled, so an empty result cannot be
                // confirmed.
                bt_confirm.text = "确定"
                bt_confirm.isEnabled = false
                tv_selected_desc.text = ""
            }
        }

        bt_confirm.setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "EXTRA_ORGANIZATIONS",
                ArrayList<NoticeOrganization>().apply {
                    // A null selection value yields an empty list in the result.
                    viewModel.selectedGroups.value?.forEach {
                        add(it)
                    }
                })
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        ll_search.setOnClickListener {
            // The group id of the last fragment in the manager's list is handed to search as its
            // parent id.
            val parentId = supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1].arguments?.getString("EXTRA_GROUP_ID")
            val transaction = supportFragmentManager.beginTransaction()
            // The search fragment is tagged with its class name. The first tap adds it with the
            // current parentId and puts it on the back stack. Later taps only show the existing
            // instance, so its parent id stays the one it was created with.
            val fragment = supportFragmentManager.findFragmentByTag(SearchOrganizationFragment::class.java.name)
            if (fragment == null) {
                transaction.add(R.id.fl_search,
                        SearchOrganizationFragment().apply {
                            arguments = Bundle().apply {
                                putString("EXTRA_PARENT_ID", parentId)
                            }
                        },
                        SearchOrganizationFragment::class.java.name)
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                transaction.show(fragment!!)
                transaction.commit()
            }
        }
    }
}
