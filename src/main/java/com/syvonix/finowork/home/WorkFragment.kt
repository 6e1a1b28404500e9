package com.syvonix.finowork.home

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.IBadgeManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.api.TaskApi
import com.syvonix.finowork.api.createNoticeApi
import com.syvonix.finowork.api.createTaskApi
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finowork.task.TaskActivity
import com.syvonix.utility.views.BadgeView
import org.jetbrains.anko.support.v4.startActivity

/**
 * The home's work tab: notices, tasks and to-dos (each as the app config's work switches allow),
 * notices and tasks with their unread counts from the badge manager. Its route
 * (/finowork/workFragment) is its @Route.
 */
@Route(path = RouterMap.WORK_WORK_FRAGMENT)
class WorkFragment : BaseFragment(), IBadgeManager.OnBadgeCountUpdateListener {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The work provider starts the notice and task pushes' listener when it is first had.
        ARouter.getInstance().build(RouterMap.WORK_API).navigation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, container, bundle)
        return inflater.inflate(R.layout.fragment_work, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val work = ServiceFactory.getInstance().options.appConfig.work
        view.findViewById<View>(R.id.work_notice).apply {
            visibility = if (work.notice) View.VISIBLE else View.GONE
            setOnClickListener { ARouter.getInstance().build(RouterMap.WORK_NOTICE_ACTIVITY).navigation(context) }
        }
        view.findViewById<View>(R.id.work_task).apply {
            visibility = if (work.task) View.VISIBLE else View.GONE
            setOnClickListener { startActivity<TaskActivity>() }
        }
        view.findViewById<View>(R.id.work_todo).apply {
            visibility = if (work.todo) View.VISIBLE else View.GONE
            setOnClickListener { ARouter.getInstance().build(RouterMap.WORK_TODO_LIST_ACTIVITY).navigation(context) }
        }
        FinoChatClient.getInstance().badgeManager.addBadgeCountUpdateListener(this)
    }

    override fun onResume() {
        super.onResume()
        val badges = FinoChatClient.getInstance().badgeManager
        val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
        onDestroyDisposer += createNoticeApi().getUnreadNoticeCount(me).asyncIO()
                .subscribe({ badges.setUnReadNoticeCount(it.unread) }, { Log.e("WorkFragment", "unreadNotice", it) })
        onDestroyDisposer += TaskApi.TaskApiDefaults.unreadTask(createTaskApi(), null, 1, null)
                .asyncIO()
                .subscribe({ badges.setUnReadTaskCount(it.unread) },
                        { Log.e("WorkFragment", "unreadTask", it) })
    }

    override fun onBadgeCountUpdate(badgeManager: IBadgeManager) {
        val view = view ?: return
        view.findViewById<BadgeView>(R.id.notice_badge).setNumber(badgeManager.unReadNoticeCount)
        view.findViewById<BadgeView>(R.id.task_badge).setNumber(badgeManager.unReadTaskCount)
    }

    override fun onDestroyView() {
        FinoChatClient.getInstance().badgeManager.removeBadgeCountUpdateListener(this)
        super.onDestroyView()
    }
}
