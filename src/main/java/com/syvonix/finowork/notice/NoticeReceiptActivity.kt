package com.syvonix.finowork.notice

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeUser

/** Who of a notice's receivers has read it and who not yet (NoticeDetailActivity's receiver row). */
class NoticeReceiptActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_receipt)
        initToolBar(findViewById(R.id.toolbar), "接收人")
        show(R.id.tv_unread, R.id.rv_unread, "未读", intent.getParcelableArrayListExtra("EXTRA_RECEIVER_UNREAD"))
        show(R.id.tv_read, R.id.rv_read, "已读", intent.getParcelableArrayListExtra("EXTRA_RECEIVER_READ"))
    }

    private fun show(titleId: Int, listId: Int, title: String, users: List<NoticeUser>?) {
        findViewById<TextView>(titleId).text = "$title(${users.orEmpty().size})"
        findViewById<RecyclerView>(listId).adapter = BaseAdapter<NoticeUser>().apply {
            item(R.layout.item_user, { holder, user, _ ->
                val avatar = holder.itemView.findViewById<ImageView>(R.id.avatar)
                ImageLoaders.userAvatarLoader().loadByUserId(avatar.context, user.fcid, avatar)
                holder.itemView.findViewById<TextView>(R.id.username).text = user.name
            })
            setData(users.orEmpty())
        }
    }
}
