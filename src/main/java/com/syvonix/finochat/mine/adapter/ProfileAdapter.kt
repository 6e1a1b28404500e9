package com.syvonix.finochat.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.model.ProfileItem
import com.syvonix.finochat.mine.model.ProfileViewHolder

/** The profile list of PersonalDetailActivity: one ProfileViewHolder a row. */
class ProfileAdapter(private val context: Context) : RecyclerView.Adapter<ProfileViewHolder>() {
    private var items: List<ProfileItem> = emptyList()

    fun setItems(items: List<ProfileItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder =
        ProfileViewHolder(LayoutInflater.from(context).inflate(R.layout.finomine_item_profile, parent, false))

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) = holder.onBind(items[position])

    override fun getItemCount(): Int = items.size
}
