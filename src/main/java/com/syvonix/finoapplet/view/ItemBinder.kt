/*
 * Binds one drawer grid cell according to its wrapper type and is passed to BaseAdapter.item in
 * AppsDrawerView together with ViewHolderFactory. App cells show the name and load the logo with
 * Glide, while add and more cells hide the name and show a fixed icon.
 */
package com.syvonix.finoapplet.view

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finoapplet.R
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.makeramen.roundedimageview.RoundedImageView

object ItemBinder : ((BaseAdapter.ViewHolder, AppsDrawerView.FinStoreAppWrapper, Int) -> Unit) {
    override fun invoke(holder: BaseAdapter.ViewHolder, item: AppsDrawerView.FinStoreAppWrapper, position: Int) {
        when (item.type) {
            // 普通Item
            0 -> {
                val app = item.app!!
                // Visibility is set on every bind because cells are reused, so a cell that last
                // showed an add or more icon would otherwise keep its name hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_name).text = app.name
                val ivIcon = holder.itemView.findViewById<RoundedImageView>(R.id.iv_icon)
                // A null logo is replaced with an empty string before loading.
                val logoUrl = app.logo ?: ""
                // The default avatar is shown while loading, after a failed load and for a null
                // model.
                val maskImgOptions = RequestOptions().placeholder(R.drawable.fc_default_applet_avatar).error(
                        R.drawable.fc_default_applet_avatar).fallback(R.drawable.fc_default_applet_avatar).encodeQuality(70)
                        .autoClone()
                Glide.with(ivIcon)
                        .load(logoUrl)
                        .apply(maskImgOptions)
                        .into(ivIcon)
            }
            // 添加应用Item
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                holder.itemView.findViewById<RoundedImageView>(R.id.iv_icon).apply {
                    setImageResource(R.drawable.fino_applet_add)
                }
            }
            // 更多Item
            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                holder.itemView.findViewById<RoundedImageView>(R.id.iv_icon).apply {
                    setImageResource(R.drawable.fino_applet_more)
                }
            }
        }
    }
}
