/*
 * Hosts a stack of organization fragments in one container. loadInitialFragment either adopts
 * fragments restored after recreation or builds the first one from the EXTRA_ID, EXTRA_TYPE and
 * EXTRA_NAME extras. pushFragment hides the top fragment and adds a new one. Back and the home
 * button pop one level until a single fragment remains, then finish. The toolbar title follows the
 * top fragment's EXTRA_BUNDLE_NAME argument. Apart from the two selectable flags, the selection
 * callbacks return empty lists or 0, or do nothing.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log

@Route(path = "/finocontacts/OrganizationActivity")
class OrganizationActivity : BaseActivity(), ContactsCallback {

    /**
     * start passes only EXTRA_ID, so the name falls back to its default and the type is null.
     * startBot adds EXTRA_BOT_TYPE, which is forwarded only when the id is "-1".
     */
    companion object LAUNCHER {
        fun start(context: Context, id: String) {
            context.startActivity(
                Intent(context, OrganizationActivity::class.java)
                    .putExtra("EXTRA_ID", id)
            )
        }

        fun startWithType(context: Context, id: String, type: String, name: String) {
            context.startActivity(
                Intent(context, OrganizationActivity::class.java)
                    .putExtra("EXTRA_ID", id)
                    .putExtra("EXTRA_TYPE", type)
                    .putExtra("EXTRA_NAME", name)
            )
        }

        fun startBot(context: Context, id: String, type: String, name: String) {
            context.startActivity(
                Intent(context, OrganizationActivity::class.java)
                    .putExtra("EXTRA_ID", id)
                    .putExtra("EXTRA_TYPE", type)
                    .putExtra("EXTRA_NAME", name)
                    .putExtra("EXTRA_BOT_TYPE", "friend")
            )
        }
    }

    /**
     * The list mirrors the fragments added to R.id.container, bottom first; its last element is
     * the visible fragment.
     */
    private val fragmentStack = ArrayList<Fragment>(4)

    private var strangerSelectable = true
    private var meSelectable = true
    private var botType: String? = null

    /**
     * Needs at least two entries. With three, index 2 is removed and index 1 is shown and supplies
     * the title. The list shrinks at once, while the transaction runs after commit.
     */
    private fun popFragment() {
        val fragmentIndex = fragmentStack.size - 1
        val fragment = fragmentStack[fragmentIndex - 1]
        updateTitle(fragment)
        supportFragmentManager.beginTransaction().apply {
            show(fragment)
            remove(fragmentStack[fragmentIndex])
        }.commit()
        fragmentStack.removeAt(fragmentIndex)
    }

    /**
     * Needs at least one fragment already on the stack, because after the add it hides index
     * size-2. With one existing entry, the size becomes 2 and index 0 is hidden.
     */
    override fun pushFragment(fragment: Fragment) {
        updateTitle(fragment)
        fragmentStack.add(fragment)
        supportFragmentManager.beginTransaction().run {
            hide(fragmentStack[fragmentStack.size - 2])
            add(R.id.container, fragment)
        }.commit()
    }

    /**
     * A null fragment or missing arguments only logs. A missing EXTRA_BUNDLE_NAME leaves the
     * current title unchanged.
     */
    private fun updateTitle(fragment: Fragment?) {
        if (fragment == null || fragment.arguments == null) {
            Log.e(
                "OrganizationActivity",
                "fragment or its argument is null."
            )
            return
        }
        val title = fragment.arguments?.getString("EXTRA_BUNDLE_NAME", null)
        supportActionBar?.run {
            title?.let { setTitle(title) }
        }
    }

    private fun clearAndFinish() {
        fragmentStack.clear()
        finish()
    }

    /**
     * The list is never popped below one entry; from one entry, back finishes the activity.
     */
    override fun onBackPressed() {
        if (fragmentStack.size > 1) {
            popFragment()
        } else {
            clearAndFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_organization)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        loadInitialFragment()
    }

    private fun loadInitialFragment() {
        val parentId: String? = intent.getStringExtra("EXTRA_ID")
        var name = intent.getStringExtra("EXTRA_NAME")
        if (name == null) name = "组织"
        val type = intent.getStringExtra("EXTRA_TYPE")
        // None of the launcher methods set these flags, so they stay true unless another caller's
        // intent sets them.
        strangerSelectable =
            intent.getBooleanExtra("EXTRA_IS_STRANGER_SELECTABLE", true)
        meSelectable = intent.getBooleanExtra("EXTRA_IS_ME_SELECTABLE", true)
        botType = intent.getStringExtra("EXTRA_BOT_TYPE")

        // After recreation the fragment manager has already restored the stack in add order.
        val restored = supportFragmentManager.fragments.filter { it.id == R.id.container }
        // Adopting the restored fragments avoids adding a second initial fragment on top of them
        // after recreation.
        if (restored.isNotEmpty()) {
            fragmentStack.addAll(restored)
            updateTitle(restored.last())
            return
        }

        // A null parentId falls to the id-based branch, and only the "-1" branch receives botType.
        val fragment = when (parentId) {
            "com.syvonix.ExternalContacts.REQ" ->
                OrganizationFragment.newExternalInstance(strangerSelectable)
            "-1" ->
                OrganizationFragment.newInstanceForType(type, name, strangerSelectable, botType = botType)
            else ->
                OrganizationFragment.newInstanceWithId(parentId, type, name, strangerSelectable)
        }

        updateTitle(fragment)
        fragmentStack.add(fragment)
        supportFragmentManager.beginTransaction().apply {
            add(R.id.container, fragment)
        }.commit()
    }

    override fun onClicked(userId: String, userName: String) {
    }

    override fun isStrangerSelectable(): Boolean {
        return strangerSelectable
    }

    override fun isMeSelectable(): Boolean {
        return meSelectable
    }

    override fun candidatesList(): List<String> {
        return emptyList()
    }

    override fun membersJoined(): List<String> {
        return emptyList()
    }

    override fun selectStatus(): Int {
        return 0
    }

    override fun onRemoved(userId: String) {
    }

    /**
     * The toolbar home button goes through onBackPressed, so it pops one level exactly like the
     * back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
