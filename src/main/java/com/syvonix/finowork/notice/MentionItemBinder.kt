/*
 * Binds one row of the mention list: the "@all" entry shows a fixed drawable as its avatar, any
 * other entry has its avatar loaded from its user id, and each row's name text is the entry's
 * name.
 */
package com.syvonix.finowork.notice

import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finowork.R
import com.syvonix.finowork.model.AtUser
import kotlinx.android.synthetic.main.item_user.view.avatar
import kotlinx.android.synthetic.main.item_user.view.username

internal object MentionItemBinder : (RecyclerView.ViewHolder, AtUser, Int) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, data: AtUser, position: Int) {
        if (data.fcid == "@all") {
            holder.itemView.avatar.setImageResource(R.drawable.fc_ic_at_all)
        } else {
            ImageLoaders.userAvatarLoader().loadByUserId(holder.itemView.avatar.context, data.fcid, holder.itemView.avatar)
        }
        holder.itemView.username.text = data.name
    }
}
