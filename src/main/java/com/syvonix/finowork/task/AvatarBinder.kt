/*
 * Loads a user's avatar by user id into a list row's room_member_avatar ImageView, through the
 * shared user-avatar loader.
 */
package com.syvonix.finowork.task

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finowork.R

object AvatarBinder : (RecyclerView.ViewHolder, String, Int) -> Unit {
    fun bindAvatar(holder: RecyclerView.ViewHolder, data: String, position: Int) {
        holder.itemView.apply {
            findViewById<ImageView>(R.id.room_member_avatar).let {
                ImageLoaders.userAvatarLoader().loadByUserId(it.context, data, it)
            }
        }
    }

    /**
     * Lets the object itself be passed wherever a binder function is expected; the position
     * argument goes unused.
     */
    override fun invoke(p1: RecyclerView.ViewHolder, p2: String, p3: Int) = bindAvatar(p1, p2, p3)

}
