package com.syvonix.finochat.finocontacts.friendadding.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FriendViewHolder
import com.syvonix.finochat.model.contact.FriendAdding

/**
 * The users a staff search found. The mode goes to each row (257 opens the profile, 258 selects);
 * selection reports to the activity when it is a ContactsCallback.
 */
class FriendSearchAdapter(private val activity: Activity, private val mode: Int) :
    RecyclerView.Adapter<FriendViewHolder>() {

    private val friends = ArrayList<FriendAdding>()

    fun setFriends(list: List<FriendAdding>) {
        friends.clear()
        friends.addAll(list)
        notifyDataSetChanged()
    }

    fun clearFriends() {
        val size = friends.size
        friends.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.finocontacts_item_add_friend_search, parent, false)
        return FriendViewHolder(view, mode, activity as? ContactsCallback)
    }

    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) = holder.onBind(friends[position])

    override fun getItemCount() = friends.size
}
