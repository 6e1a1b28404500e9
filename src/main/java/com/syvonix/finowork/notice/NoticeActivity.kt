/*
 * Shows a paged list of work notices with a filter menu, a create button, pull-to-refresh and
 * infinite scroll, all backed by NoticeViewModel. User actions (filter choice, refresh, scrolling
 * near the end, a NoticeRefreshEvent on RxBus) call viewModel.loadNotices, and observers of the
 * view model's filter, refreshing, notices, hasMoreData and lastError values push the results back
 * into the views. The notices and hasMoreData observers use the endless-scroll listener, which is
 * assigned only after they are registered, so it must be set before any of them first runs.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.router.RouterMap
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.showCheckedPopMenu
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.view.clearDarkBackground
import com.syvonix.finochat.components.view.darkenBackground
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.finowork.R
import com.syvonix.finowork.model.Notice
import com.syvonix.finowork.model.NoticeRefreshEvent
import com.syvonix.finowork.model.NoticeStatus
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.BadgeView
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_notice.*
import kotlinx.android.synthetic.main.layout_notice_create_option.view.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

@Route(path = RouterMap.WORK_NOTICE_ACTIVITY)
class NoticeActivity : BaseActivity() {
    /**
     * Created lazily through ViewModelProviders scoped to this activity, so the same instance
     * survives configuration changes and is shared by every observer below.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(NoticeViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val options = ServiceFactory.getInstance().options
        val appConfig = options.appConfig
        // The screen title comes from the app configuration rather than from a fixed string
        // resource.
        title = appConfig.work.workCircleName

        l_filter.setOnClickListener {
            // The filter arrow turns 180 degrees while the menu is open and goes back to 0 in the
            // dismiss listener.
            ic_filter.animate().rotation(180f).start()
            // The third argument is the checked index, which defaults to 0 (the first label) when
            // filter has no value yet; picking the second label sets filter to 1 and reloads.
            showCheckedPopMenu(
                l_filter,
                listOf("全部", "我发出的", "我收到的"),
                viewModel.filter.value ?: 0,
                {
                    viewModel.filter.value = it
                    viewModel.loadNotices()
                },
                PopupWindow.OnDismissListener {
                    ic_filter.animate().rotation(0f).start()
                }
            )
        }

        observe(viewModel.filter) {
            // The filter value is an index into the same three labels used by the menu, so it must
            // stay within 0 to 2 or this lookup throws.
            filter.text = listOf("全部", "我发出的", "我收到的")[it]
        }


        fab_add_notice.setOnClickListener {
            val sAppConfig = ServiceFactory.getInstance().options.appConfig
            // When noticeShare is off, the button opens the create screen directly as a "notice";
            // otherwise it shows a popup offering "notice" or "share".
            if (!sAppConfig.work.noticeShare) {
                startActivity<NoticeCreateActivity>("fanType" to "notice")
            } else {
                // While the popup is open the button turns grey with a close icon; the dismiss
                // listener restores the themed tint and the add icon.
                fab_add_notice.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#bbc0c7"))
                fab_add_notice.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.notice_ic_closed)?.tint(Color.WHITE))
                val popView = View.inflate(this, R.layout.layout_notice_create_option, null)
                val optionPopupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                // Each option starts the create screen with its type and then dismisses the popup,
                // which also runs the restore logic in the dismiss listener.
                fun startCreate(type: String) {
                    startActivity<NoticeCreateActivity>("fanType" to type)
                    optionPopupWindow.dismiss()
                }
                popView.notice.setOnClickListener { startCreate("notice") }
                popView.share.setOnClickListener { startCreate("share") }
                // A background is set so that outside touches dismiss the popup on all API levels.
                optionPopupWindow.setBackgroundDrawable(ColorDrawable())
                optionPopupWindow.isOutsideTouchable = true
                optionPopupWindow.setOnDismissListener {
                    window?.clearDarkBackground()
                    fab_add_notice.backgroundTintList = ColorStateList.valueOf(attrColor(this, R.attr.TP_color_normal))
                    fab_add_notice.setImageResource(R.drawable.notice_ic_add)

                }
                optionPopupWindow.showAsDropDown(fab_add_notice, -dip(37), -dip(180), 0)
                // Dims the window behind the popup; clearDarkBackground in the dismiss listener
                // undoes it.
                window?.darkenBackground(0.9f)
            }
        }

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadNotices()
        }
        swipeRefreshLayout.setColorSchemeColors(attrColor(this, R.attr.TP_color_normal))

        observe(viewModel.refreshing) {
            swipeRefreshLayout.isRefreshing = it
        }

        val recyclerView: RecyclerView = findViewById(R.id.recyclerview)
        // Wraps the list so it can switch between the empty placeholder and the normal list
        // content.
        val emptyStateAdapter = StatusLayoutManager.Builder(recyclerView)
            .setEmptyLayout(emptyLayout(this, R.drawable.notice_ic_blank, "暂无相关通知"))
            .build()
        with(recyclerView) {
            addItemDecoration(SpaceItemDecoration(context.dip(7)))
        }
        // Rows are diffed with DiffItemCallback. A click opens the detail screen with the notice
        // id, creator, status and unread reply count, then sets the local unread count to 0 and
        // redraws that row so its badge hides.
        val adapter = BaseListAdapter<Notice>(DiffItemCallback<Notice>()).apply {
            item(R.layout.item_notice, { data: Notice, position: Int ->
                itemView.findViewById<ImageView>(R.id.ic_notice).setImageResource(if (data.fanType == "share") R.drawable.notice_ic_list_share else R.drawable.notice_ic_list_notice)
                // The unread dot appears only when status equals the name of NoticeStatus.unread.
                itemView.findViewById<View>(R.id.badge).visibility = if (data.status == NoticeStatus.unread.name) (View.VISIBLE) else (View.GONE)

                itemView.findViewById<TextView>(R.id.notice_content).text = data.content.message
                val attachmentView = itemView.findViewById<FrameLayout>(R.id.attachment)
                NoticeAttachmentBinder.bindAttachment(this@NoticeActivity, attachmentView, data.file)

                // The creator is shown as the fixed self label when its fcid matches the current
                // session's user id; with no session the creator's name is used.
                itemView.findViewById<TextView>(R.id.username).text = if (data.creator.fcid == ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId) "我" else data.creator.name
                itemView.findViewById<TextView>(R.id.username).setOnClickListener {
                    ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                        .toActivity(this@NoticeActivity, data.creator.fcid, data.creator.name)
                }
                itemView.findViewById<TextView>(R.id.date).text = formatDate(data.createTime, false, false, false, true, true, false, false, false, false, true)
                itemView.findViewById<TextView>(R.id.feed).text = "${data.totalReplyCount}条动态"
                // The reply badge is hidden when the unread reply count is 0 or less.
                itemView.findViewById<BadgeView>(R.id.feed_badge).visibility = if (data.unreadReplyCount > 0) (View.VISIBLE) else (View.GONE)
                itemView.findViewById<BadgeView>(R.id.feed_badge).setNumber(data.unreadReplyCount)

            }, clickTo = { data: Notice, position: Int ->
                startActivity<NoticeDetailActivity>("noticeId" to data.id, "EXTRA_CREATOR" to data.creator.fcid, "EXTRA_STATUS" to data.status, "unreadReplyCount" to data.unreadReplyCount)
                data.unreadReplyCount = 0
                notifyItemChanged(position);
            })
        }

        // Declared before the observers that use it but assigned further down.
        lateinit var endless: EndlessRecyclerViewScrollListener

        observe(viewModel.notices) {
            // Page 1 means a fresh load (initial, refresh, filter change or event), so the empty
            // state is chosen, paging is reset and the list scrolls back to the top 100 ms later.
            if (viewModel.page == 1) {
                if (it.isEmpty()) emptyStateAdapter.showEmptyLayout() else emptyStateAdapter.showSuccessLayout()
                endless.resetState()

                recyclerView.postDelayed({
                    recyclerview.smoothScrollToPosition(0)
                }, 100)
            }
            adapter.submitList(it)
        }

        // Tells the scroll listener whether more pages may be requested.
        observe(viewModel.hasMoreData) {
            endless.setHasMoreData(it)
        }

        recyclerView.adapter = adapter
        // The listener's page value is passed on plus one; for example, a callback with page 1
        // requests page 2.
        endless = EndlessRecyclerViewScrollListener(recyclerView.layoutManager!!, { page, _, _ ->
            viewModel.loadNotices(page + 1)
        })
        recyclerView.addOnScrollListener(endless)

        // Any load error shows a toast and the empty layout, even if rows from earlier pages are
        // still loaded.
        observe(viewModel.lastError) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show()
            emptyStateAdapter.showEmptyLayout()
        }

        // Initial load with loadNotices' default arguments.
        viewModel.loadNotices()

        // Any NoticeRefreshEvent posted on RxBus reloads the list on the main thread; the
        // subscription is kept in onDestroyDisposer.
        onDestroyDisposer += RxBus.asObservable()
            .filter { it is NoticeRefreshEvent }
            .cast(NoticeRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                viewModel.loadNotices()
            }
    }
}
