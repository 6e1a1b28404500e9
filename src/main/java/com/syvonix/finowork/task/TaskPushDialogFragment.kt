/*
 * Shows a pending-task reminder as a top-aligned dialog built from the "taskPush" argument. It
 * reuses a notice layout and relabels its views for the task. The "later" button opens a
 * bottom-sheet menu. Its first two items ask taskApi to delay the reminder, and the third only
 * dismisses. The other button opens TaskDetailActivity for the task's id and closes the dialog.
 */
package com.syvonix.finowork.task

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.modules.base.BaseDialogFragment
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finowork.R
import com.syvonix.finowork.api.taskApi
import com.syvonix.finowork.model.TaskDelayReq
import com.syvonix.finowork.model.TaskPush
import org.jetbrains.anko.startActivity

class TaskPushDialogFragment : BaseDialogFragment() {

    companion object {
        private const val TAG = "TaskPushDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme id of 0 keeps the default dialog theme and only drops the title area.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The views are filled in onViewCreated, not here.
        return inflater.inflate(R.layout.activity_notice_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // dismiss() calls in the click handlers.
        dialog?.setCancelable(false)
        dialog?.window?.setGravity(Gravity.TOP)
        // If there is no window, the default size is kept.
        val params = dialog?.window?.attributes ?: return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the parcelable, no view is filled and no click listener is attached.
        val taskPush = arguments?.getParcelable<TaskPush>("taskPush") ?: return

        requireView().findViewById<ImageView>(R.id.ic_notice).setImageResource(R.drawable.sdk_task_banner_task)
        requireView().findViewById<TextView>(R.id.title).setText("任务")
        requireView().findViewById<TextView>(R.id.creator).setText(taskPush.creator.name)
        requireView().findViewById<TextView>(R.id.notice_content).setText("你有一个未完成的任务")
        requireView().findViewById<TextView>(R.id.time).setVisibility(View.VISIBLE)
        // The end time is formatted with the year-month-day pattern, and the deadline suffix is
        // appended.
        requireView().findViewById<TextView>(R.id.time).setText(taskPush.endTime.formatDate(
                YMDPattern = true).plus("截止"))
        requireView().findViewById<Button>(R.id.bt_process_later).setOnClickListener {
            // Bottom sheet menu: remind in one or two hours, ignore, cancel
            val menuBuilder = com.kennyc.bottomsheet.BottomSheet.Builder(context)
            menuBuilder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 1, "一个小时后提醒我", 0))
            menuBuilder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 2, "两个小时后提醒我", 0))
            menuBuilder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 3, "忽略", 0))
            menuBuilder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 4, "取消", 0))
            menuBuilder.setListener(SimpleBottomSheetListener(null, { _, item, _ ->
                when (item.itemId) {
                    // The item id is also the number of hours to delay
                    1, 2 -> {
                        // The !! throws if there is no current session when a delay item is
                        // chosen.
                        ServiceFactory.getInstance().sessionManager.currentSession!!.let {
                            // The reminder time is now plus itemId hours in milliseconds. For item
                            // 2 this is now + 2 * 3600000 = now + 7,200,000 ms.
                            taskApi
                                    .delayTask(TaskDelayReq(taskPush.id, it.myUserId, System.currentTimeMillis() + item.itemId * 3600000))
                                    .asyncIO()
                                    .onError {
                                        // This handler shows the error text from the response and
                                        // closes the dialog.
                                        Toast.makeText(requireActivity(), it.error, Toast.LENGTH_SHORT).show()
                                        dismiss()
                                    }
                                    .subscribe({
                                        Toast.makeText(requireActivity(), "已设置稍后提醒", Toast.LENGTH_SHORT).show()
                                        dismiss()
                                    }, { Toast.makeText(requireActivity(), "设置失败", Toast.LENGTH_SHORT).show()
                                        Log.e(TAG, "delay", it)
                                    })
                        }
                    }
                    // Ignoring only closes the dialog, with no server call. Item 4 matches no
                    // branch, so only the sheet closes.
                    3 -> {
                        Toast.makeText(requireActivity(), "已忽略", Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                }
            }))
            menuBuilder.show()
        }
        // The layout's receipt button is reused as the "view details" button.
        requireView().findViewById<Button>(R.id.bt_send_receipt).setText("查看详情")
        requireView().findViewById<Button>(R.id.bt_send_receipt).setOnClickListener {
            // The task id is passed as the "taskId" extra. dismiss() runs even when the context is
            // null and no activity starts.
            context?.startActivity<TaskDetailActivity>("taskId" to taskPush.id)
            dismiss()
        }
    }
}
