/*
 * Feeds an animated expandable contacts list: each ContactGroupWrapper in groups becomes a header
 * row, and its children are friends, organization branches and users, or fixed entries depending
 * on groupType. setGroups replaces the list, and getGroupView and getRealChildView pick a layout,
 * reuse a recycled view when they can, and hand off to bind helpers that reset row state before
 * setting it. What a tap does depends on mode: browse opens profiles or organization screens,
 * while the select modes report picks through the ContactsCallback the activity must implement. In
 * multi-select, bindMember decides per user whether the row can be picked.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsNewFriendHolder
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsNewFriendWrapper
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.AnimatedExpandableListView
import androidx.core.view.isVisible
import org.jetbrains.anko.dip

// mode：0 浏览，1 单选，2 多选
class ContactsListAdapter(private val activity: Activity, private val mode: Int)
    : AnimatedExpandableListView.AnimatedExpandableListAdapter() {

    /**
     * Start inset of 10dp, converted to pixels, applied to a header's bottom line for GroupFix and
     * GROUP_NEW_FRIEND_DEF headers.
     */
    private val marginStart: Int = activity.dip(10)
    private val layoutInflater: LayoutInflater = activity.layoutInflater
    /**
     * Backing list for every position lookup; it is replaced as a whole in setGroups and indexed
     * directly by groupPosition.
     */
    private val groups = mutableListOf<ContactGroupWrapper>()

    /**
     * Resolved once from the theme attribute TP_color_normal; its state list tints only the
     * GroupContact header icon.
     */
    @ColorInt
    private val normalColor = activity.attrColor(R.attr.TP_color_normal)
    private val normalColorStateList = ColorStateList.valueOf(normalColor)

    /**
     * Assigned only in init when the activity implements ContactsCallback; a lateinit property has
     * no fallback, so any path that reads it otherwise throws.
     */
    private lateinit var mCallback: ContactsCallback
    private var strangerSelectable = true
    private var meSelectable = true
    /**
     * Friend ids from the local contacts table, filled only when strangers can't be selected; in
     * multi-select, ids outside this list are disabled.
     */
    private val lockedIds = mutableListOf<String>()
    /**
     * Ids passed in by the callback; a multi-select row starts checked when its id is in this
     * list, and null counts as an empty list.
     */
    private var candidates: List<String>? = null

    /**
     * Both colors are resolved on first use and then reused for every bound row; the grey one
     * marks users not yet activated.
     */
    private val availableColor: Int by lazy {
        ContextCompat.getColor(activity, R.color.color_3c3c3c)
    }

    private val unavailableColor: Int by lazy {
        ContextCompat.getColor(activity, R.color.color_c3c5c4)
    }

    /**
     * Reads the selection rules from the callback once, so later changes on the callback side
     * aren't seen until a new adapter is built.
     */
    init {
        if (activity is ContactsCallback) {
            mCallback = activity
            candidates = mCallback.candidatesList();
            val unchecked =
                ContextCompat.getDrawable(activity, R.drawable.ic_checkbox_uncheckable);
            strangerSelectable = mCallback.isStrangerSelectable();
            meSelectable = mCallback.isMeSelectable();
            if (!strangerSelectable) {
                lockedIds.addAll(DbService.getLocalContacts().map { it.toFcid }.toList())
            }
        }
    }

    internal fun getActivity(): Activity = activity

    /**
     * Throws if the activity does not implement ContactsCallback, because mCallback is then never
     * assigned.
     */
    internal fun getCallback(): ContactsCallback = mCallback

    internal fun isStrangerSelectable(): Boolean = strangerSelectable

    internal fun isMeSelectable(): Boolean = meSelectable

    /**
     * Loads a drawable resource id as an avatar with the room avatar options, so a wrapper's resId
     * goes through Glide the same way a url does.
     */
    private fun loadAvatar(context: Context, res: Int?, imageView: ImageView) {
        Glide.with(context)
            .asDrawable()
            .load(res)
            .apply(ImageOptions.roomAvatarOptions)
            .into(imageView)
    }

    private fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .apply(ImageOptions.roomAvatarOptions)
            .into(imageView)
    }

    /**
     * Decides whether a multi-select row can be picked. Empty ids, and non-friends when strangers
     * are locked out, end disabled and unchecked. The current user, when not selectable, is
     * disabled without changing the check state. Members who already joined get the toggle but a
     * disabled header and checkbox. Everyone else is enabled and checked if their id is in
     * candidates.
     */
    private fun bindMember(header: View, holder: ContactsViewHolder, uid: String, name: String) {
        holder.checkBox.visibility = View.VISIBLE
        // Example: with strangerSelectable false and lockedIds holding a and b, uid c takes this
        // branch and can't be picked.
        if (TextUtils.isEmpty(uid) || (!strangerSelectable && !lockedIds.contains(uid))) {
            header.isEnabled = false
            header.setOnClickListener(null)
            holder.checkBox.isChecked = false
        } else {
            // The current session is asserted present; the early return skips the final checkbox
            // line because the checkbox was already disabled here.
            if (!meSelectable && uid == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) {
                header.isEnabled = false
                header.setOnClickListener(null)
                holder.checkBox.isEnabled = false
                return
            }
            // Joined members still get the toggle but fall through to the checkbox disable at the
            // end, with the header disabled.
            if ((mCallback.membersJoined().contains(uid))) {
                header.isEnabled = false
                bindCheckToggle(holder, uid, name)
            } else {
                header.isEnabled = true
                bindCheckToggle(holder, uid, name)
                holder.checkBox.isEnabled = true
                // Sets the check state from candidates on every bind, so a recycled row doesn't
                // keep another user's state.
                holder.checkBox.isChecked = candidates?.contains(uid) ?: false
                return
            }
        }
        holder.checkBox.isEnabled = false
    }

    /**
     * Toggles the row's checkbox on tap and reports the change: unchecking calls onRemoved, and
     * checking calls onClicked with the name.
     */
    private fun bindCheckToggle(holder: ContactsViewHolder, uid: String, name: String) {
        holder.itemView.setOnClickListener {
            if (holder.checkBox.isChecked) {
                holder.checkBox.isChecked = false
                mCallback.onRemoved(uid)
            } else {
                holder.checkBox.isChecked = true
                mCallback.onClicked(uid, name)
            }
        }
    }

    /**
     * Header views are recycled across group types, so submenu, checkbox, mark text, margin, tint
     * and divider are reset before each type sets its own values.
     */
    private fun bindGroupHeader(holder: ContactsViewHolder, groupPosition: Int, isExpanded: Boolean) {
        val wrapper = groups[groupPosition]
        val type = wrapper.groupType
        holder.submenu.visibility = View.GONE
        holder.checkBox.visibility = View.GONE
        holder.externalMark?.text = ""

        val alwaysShow = type == "GroupFix"

        val showAlways: Boolean = ServiceFactory.getInstance().options.appConfig.contact.newChat

        // The divider is hidden only for a GroupFix header when the app config enables
        // contact.newChat; every other case shows it.
        holder.divider.visibility = if (alwaysShow && showAlways) View.GONE else View.VISIBLE

        val layoutParams = holder.lineBottom.layoutParams as ViewGroup.MarginLayoutParams
        // Reset first so a recycled GroupFix or new-friend header doesn't leave its inset on a
        // header of another type.
        layoutParams.marginStart = 0

        when (type) {
            "GroupContact" -> {
                // The bottom line shows only while the group is expanded and holds at least one
                // friend; collapsed or with zero contacts, it is hidden.
                holder.lineBottom.visibility = if (isExpanded && (wrapper.contacts?.size ?: 0) != 0) View.VISIBLE else View.GONE
                holder.name.text = "我的好友"
                // Only this header tints its bundled icon; the other branches clear the tint so a
                // recycled view doesn't keep it.
                ImageViewCompat.setImageTintList(holder.avatar, normalColorStateList)
                loadAvatar(activity, R.drawable.sdk_contacts_ic_myfriend, holder.avatar)
            }
            "GroupDynamic" -> {
                holder.lineBottom.visibility = if (isExpanded && (wrapper.items?.count ?: 0) != 0) View.VISIBLE else View.GONE
                holder.name.text = wrapper.groupDynamic.name
                val subMenu = wrapper.groupDynamic.submenu
                // The submenu link appears only in browse mode, and only when both its name and
                // its url are non-blank.
                if (mode == 0 && subMenu?.name.isNullOrBlank().not() && subMenu?.url.isNullOrBlank().not()) {
                    holder.submenu.visibility = View.VISIBLE
                    holder.submenu.text = subMenu?.name
                    holder.submenu.setOnClickListener(
                        SubMenuClickListener(
                            subMenu!!,
                            this,
                            isExpanded,
                            wrapper
                        )
                    )
                } else {
                    holder.submenu.visibility = View.GONE
                }
                ImageViewCompat.setImageTintList(holder.avatar, null)
                loadAvatar(activity, wrapper.groupDynamic.icon, holder.avatar)
            }
            "GroupFix" -> {
                layoutParams.marginStart = marginStart
                // Unlike the other types, this line shows when the group has no items and hides
                // when it has some.
                holder.lineBottom.visibility =
                    if ((wrapper.items?.count ?: 0) == 0) View.VISIBLE else View.GONE
                holder.name.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatar, null)
                loadAvatar(activity, wrapper.resId, holder.avatar)
            }
            "GroupInject" -> {
                holder.lineBottom.visibility = View.GONE
                holder.name.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatar, null)
                // A non-blank icon url is used first; otherwise the bundled resId is loaded.
                if (!wrapper.groupDynamic.icon.isNullOrBlank()) {
                    loadAvatar(activity, wrapper.groupDynamic.icon, holder.avatar)
                } else {
                    loadAvatar(activity, wrapper.resId, holder.avatar)
                }
            }
            "GroupExtContact" -> {
                holder.name.text = "外部联系人"
                ImageViewCompat.setImageTintList(holder.avatar, null)
                loadAvatar(activity, R.drawable.sdk_contacts_other, holder.avatar)
            }
            "GROUP_NEW_FRIEND_DEF" -> {
                layoutParams.marginStart = marginStart
                holder.lineBottom.visibility = View.VISIBLE
                holder.name.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatar, null)
                loadAvatar(activity, wrapper.resId, holder.avatar)
            }
            "GroupCreateByTags" -> {
                holder.lineBottom.visibility = View.GONE
                holder.name.text = wrapper.groupDynamic.name
                ImageViewCompat.setImageTintList(holder.avatar, null)
                loadAvatar(activity, wrapper.resId, holder.avatar)
            }
            else -> {
                // no op
            }
        }
    }

    /**
     * Binds the branch at childPosition; what a tap does depends on the branch's onclick value and
     * on mode.
     */
    private fun bindBranch(result: BranchesList, holder: ContactsViewHolder, childPosition: Int) {
        val branch = result.branches[childPosition]

        val name = branch.name

        holder.name.setTextColor(availableColor)
        holder.name.text = name
        holder.checkBox.visibility = View.GONE
        loadAvatar(activity, branch.icon, holder.avatar)
        holder.itemView.isEnabled = true

        // fold and window open an organization screen in browse mode and push a fragment in the
        // select modes; href opens a web page only in browse mode and shows a toast otherwise.
        when (branch.onclick) {
            "fold", "window" -> {
                val id = branch.id
                val type = branch.type
                holder.itemView.setOnClickListener(if (mode == 0) {
                    OrganizationClickListener(
                        id,
                        type,
                        name,
                        this,
                        branch,
                        holder
                    )
                } else {
                    ContactsFragmentClickListener(
                        id,
                        type,
                        name,
                        this,
                        branch,
                        holder
                    )
                })
            }
            "href" -> {
                val onClickListener = if (mode == 0) {
                    View.OnClickListener {
                        WebViewActivity.start(activity, branch.url)
                    }
                } else {
                    View.OnClickListener {
                        val toast = Toast.makeText(activity, "不支持选择操作", Toast.LENGTH_SHORT).apply { show() }
                    }
                }
                holder.itemView.setOnClickListener(onClickListener)
            }
            else -> {
                // no op
            }
        }
    }

    /**
     * Users come after branches in a GroupDynamic group, so the user index subtracts the branch
     * count; with 3 branches, childPosition 5 maps to users[2].
     */
    private fun bindUser(
        result: BranchesList,
        holder: ContactsViewHolder,
        header: View,
        childPosition: Int
    ) {
        val user = result.users[childPosition - result.branches.size]
        // state 为 -10000 表示用户尚未激活，置灰显示
        val color = if (user.state == -10000L) {
            unavailableColor
        } else {
            availableColor
        }
        val contactDisplayName = RemarkManager.globalDisplayName(
            user.fcid,
            user.name
        )

        // If globalDisplayName returns the bare fcid, no better name was found, so the user's own
        // name is shown instead.
        if (contactDisplayName == user.fcid) {
            holder.name.text = user.name
        } else {
            holder.name.text = contactDisplayName
        }

        holder.name.setTextColor(color)
        ImageLoaders.userAvatarLoader().loadByUserId(activity, user.fcid, holder.avatar)

        // Inactive users show a toast on tap in every mode; in multi-select they also show an
        // unchecked checkbox and skip bindMember.
        when (mode) {
            0 -> {
                holder.checkBox.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    if (user.state == -10000L) {
                        Toast.makeText(activity, "用户尚未激活", Toast.LENGTH_SHORT).show()
                    } else {
                        BaseInfoActivity.start(activity, user.fcid, user.name, user.state, roomId = user.roomId)
                    }
                }
            }
            1 -> {
                holder.checkBox.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    if (user.state == -10000L) {
                        Toast.makeText(activity, "用户尚未激活", Toast.LENGTH_SHORT).show()
                    } else if (TextUtils.isEmpty(user.fcid).not()) {
                        mCallback.onClicked(user.fcid, user.name)
                    }
                }
            }
            2 -> {
                if (user.state == -10000L) {
                    holder.itemView.setOnClickListener {
                        Toast.makeText(activity, "用户尚未激活", Toast.LENGTH_SHORT).show()
                    }
                    holder.checkBox.visibility = View.VISIBLE
                    holder.checkBox.isChecked = false
                } else {
                    // header is the child row view passed in from getRealChildView.
                    bindMember(header, holder, user.fcid, user.name)
                }
            }
        }
    }

    /**
     * A null collection is ignored and the current groups stay; otherwise the list is replaced and
     * the view refreshed.
     */
    fun setGroups(groups: Collection<ContactGroupWrapper>?) {
        if (groups == null) {
            return
        }

        this.groups.clear()
        this.groups.addAll(groups)
        notifyDataSetChanged()
    }

    /**
     * Follows the child order used in getRealChildView: GroupDynamic lists branches first, then
     * users; GroupCreateByTags returns the group itself; unknown types return 0.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return when (groups[groupPosition].groupType) {
            "GroupContact" -> groups[groupPosition].contacts!![childPosition]
            "GroupDynamic" -> {
                val items = groups[groupPosition].items!!
                // childPosition <= size - 1 is the same test as childPosition < branches.size.
                if (childPosition <= items.branches.size - 1) {
                    items.branches[childPosition]
                } else {
                    items.users[childPosition - items.branches.size]
                }
            }
            "GroupFix" -> (groups[groupPosition].`object` as List<*>)[childPosition] as ContactGroupWrapper
            "GroupCreateByTags" -> groups[groupPosition]
            else -> 0
        }
    }

    /**
     * Ids are just positions and hasStableIds returns false, so an id changes whenever the data
     * shifts.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupTypeCount(): Int {
        return 2
    }

    /**
     * The new-friend header is always inflated fresh. Other headers reuse convertView only when
     * its tag holds a ContactsViewHolder, because a recycled new-friend header would fail that
     * cast.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val wrapper = groups[groupPosition]
        if (wrapper.groupType == "GROUP_NEW_FRIEND_TRUE") {
            val inflatedView = layoutInflater.inflate(R.layout.finocontacts_item_contacts_new_friend_header, parent, false)
            val newFriendHolder = ContactsNewFriendHolder(inflatedView)
            // A wrapper of type GROUP_NEW_FRIEND_TRUE must be a ContactsNewFriendWrapper, or this
            // cast throws.
            val newFriendWrapper = wrapper as ContactsNewFriendWrapper
            newFriendHolder.onBind(newFriendWrapper.summary, newFriendWrapper.badgeCount)
            return inflatedView!!
        }
        var holder: ContactsViewHolder
        var inflatedView = convertView
        if (inflatedView == null || inflatedView.getTag() !is ContactsViewHolder) {
            inflatedView = layoutInflater.inflate(R.layout.finocontacts_item_contacts_header, parent, false)
            holder = ContactsViewHolder(inflatedView)
        } else {
            holder = inflatedView.getTag() as ContactsViewHolder
        }

        bindGroupHeader(holder, groupPosition, isExpanded)

        return inflatedView!!
    }

    /**
     * All child rows share one layout; the tag of convertView is cast without a check, so every
     * view that reaches here must come from that layout.
     */
    override fun getRealChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean,
        convertView: View?, parent: ViewGroup?
    ): View {
        val view: View
        val viewHolder: ContactsViewHolder

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.finocontacts_item_contacts, parent, false)
            viewHolder = ContactsViewHolder(view)
        } else {
            view = convertView
            viewHolder = convertView.tag as ContactsViewHolder
        }

        val wrapper = groups[groupPosition]
        // The bottom separator is hidden only on a group's last child.
        viewHolder.lineBottom.visibility = if (isLastChild.not()) View.VISIBLE else View.GONE
        val headerCapital = viewHolder.headerCapital
        // Recycled rows are reset here: the capital letter header is hidden and the external mark
        // cleared, and only GroupContact may show them again.
        if (headerCapital != null) {
            headerCapital.isVisible = false
        }
        viewHolder.externalMark?.text = ""
        when (wrapper.groupType) {
            "GroupDynamic" -> {
                val result = wrapper.items!!
                if (childPosition <= result.branches.size - 1) {
                    bindBranch(result, viewHolder, childPosition)
                } else {
                    bindUser(result, viewHolder, view, childPosition)
                }
            }
            "GroupContact" -> {
                val friend = wrapper.contacts!![childPosition]
                ImageLoaders.userAvatarLoader()
                    .loadByUserId(activity, friend.toFcid, viewHolder.avatar)
                val displayName = RemarkManager.globalDisplayName(friend.toFcid, friend.remark)
                viewHolder.name.setTextColor(availableColor)
                viewHolder.name.text = displayName
                viewHolder.botMark(friend.toFcid)
                viewHolder.externalMark(friend.toFcid)
                // The letter header appears only when the friend has a non-blank chara value.
                if (headerCapital != null && !friend.chara.isNullOrBlank()) {
                    headerCapital.visibility = View.VISIBLE
                    headerCapital.text = friend.chara
                }
                when (mode) {
                    0 -> {
                        viewHolder.checkBox.visibility = View.GONE
                        viewHolder.itemView.setOnClickListener {
                            BaseInfoActivity.start(activity, friend.toFcid, friend.getRemark())
                        }
                    }
                    1 -> {
                        viewHolder.checkBox.visibility = View.GONE
                        viewHolder.itemView.setOnClickListener(
                            FriendClickListener(displayName, this, friend, viewHolder, view)
                        )
                    }
                    2 -> {
                        bindMember(view, viewHolder, friend.toFcid, friend.remark)
                    }
                }
            }
            "GroupFix" -> {
                // GroupFix children are ContactGroupWrapper entries stored in the group's object
                // list, the same list that getRealChildrenCount sizes.
                val subWrapper = (wrapper.`object` as List<*>)[childPosition] as ContactGroupWrapper

                viewHolder.name.setTextColor(availableColor)
                viewHolder.name.text = subWrapper.groupDynamic.name
                viewHolder.checkBox.visibility = View.GONE
                viewHolder.itemView.isEnabled = true

                // The mybots entry starts the bot list with id "-1"; other entries use the
                // wrapper's own listener and its resId icon.
                if (subWrapper.groupDynamic.type == "mybots") {
                    viewHolder.itemView.setOnClickListener {
                        OrganizationActivity.LAUNCHER.startBot(
                            this.activity,
                            "-1",
                            "mybots",
                            subWrapper.groupDynamic.name
                        )
                    }
                    ImageViewCompat.setImageTintList(viewHolder.avatar, null)
                    loadAvatar(activity, subWrapper.groupDynamic.icon, viewHolder.avatar)
                } else {
                    ImageViewCompat.setImageTintList(viewHolder.avatar, null)
                    loadAvatar(viewHolder.avatar.context, subWrapper.resId, viewHolder.avatar)
                    viewHolder.itemView.setOnClickListener(subWrapper.listener)
                }
            }
            else -> {
            }
        }

        return view
    }


    /**
     * Counts children for each type; null data counts as 0, and any type not listed here,
     * GroupCreateByTags included, has no children.
     */
    override fun getRealChildrenCount(groupPosition: Int): Int = when (groups[groupPosition].groupType) {
        "GroupContact" -> groups[groupPosition].contacts?.size ?: 0
        "GroupDynamic" -> groups[groupPosition].items?.count ?: 0
        "GroupFix" -> groups[groupPosition].`object`?.let { (it as List<*>).size } ?: 0
        else -> 0
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child is reported selectable; what a tap does is set by the listeners attached in the
     * bind helpers.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    companion object
}
