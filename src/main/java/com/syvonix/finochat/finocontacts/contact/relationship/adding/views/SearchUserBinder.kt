/*
 * Fills one search result row from a FederationSearchUser, and BaseListAdapter.item takes it as
 * the row binder because it is a function object. The avatar is loaded by the user's id, the name
 * and mobile are set as text, and the organization line is filled by externalMark from the same
 * id.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationSearchUser
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.utils.externalMark
import com.makeramen.roundedimageview.RoundedImageView

internal object SearchUserBinder : (RecyclerView.ViewHolder, FederationSearchUser, Int) -> Unit {

    override fun invoke(holder: RecyclerView.ViewHolder, data: FederationSearchUser, position: Int) {
        with(holder) {
            // Views are looked up with findViewById on every bind, since the plain ViewHolder
            // keeps no references to them.
            itemView.findViewById<RoundedImageView>(R.id.rivAvatar).let {
                ImageLoaders.userAvatarLoader().loadByUserId(it.context, data.id, it)
            }

            itemView.findViewById<TextView>(R.id.tvName).text = data.name
            itemView.findViewById<TextView>(R.id.tvOrganization).externalMark(data.id)
            itemView.findViewById<TextView>(R.id.tvPhone).text = data.mobile
        }
    }
}
