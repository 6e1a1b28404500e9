package com.syvonix.finochatmessage.chat.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.PlaceholderOption
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.jetbrains.anko.AlertBuilder

class RoomActivity : Activity() {

    /**
     * Fades the audio tip out over 1 s, then removes it from layout so the hidden tip no longer
     * takes up space.
     */
    class AudioTipHider(private val activity: RoomActivity) : () -> Unit {

        class HideTipRunnable(private val layout: RelativeLayout) : Runnable {
            override fun run() {
                // Runs only after the alpha animation ends, so the fade-out stays visible before
                // the view is removed.
                layout.visibility = View.GONE
            }
        }

        override fun invoke() {
            val tipView = activity.findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
            tipView.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .withEndAction(HideTipRunnable(tipView))
        }
    }

    class AudioTipShower(
            private val activity: RoomActivity,
            private val handset: Boolean,
            private val hider: AudioTipHider
    ) : () -> Unit {

        /**
         * Sets the icon and text for either output, but only handset playback shows the tip.
         * Handset timing: 1 s fade-in, 3.5 s hold, 1 s fade-out, about 5.5 s in all.
         */
        override fun invoke() {
            val imageRes: Int
            val textRes: Int
            if (handset) {
                textRes = R.string.fc_is_playing_with_handset
                imageRes = R.drawable.fc_ic_voice_earpiece
            } else {
                textRes = R.string.fc_is_playing_with_speaker
                imageRes = R.drawable.fc_ic_voice_speaker
            }
            activity.findViewById<ImageView>(R.id.ivAudioPlayingTip).setImageResource(imageRes)
            activity.findViewById<TextView>(R.id.tvAudioPlayingTip).setText(textRes)
            // Speaker playback only updates the icon and text. The tip's visibility and alpha stay
            // as they were.
            if (!handset) {
                return
            }

            val tipView = activity.findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
            // The hider leaves the tip GONE, so it must be made visible again before fading in, or
            // the alpha change would show nothing.
            tipView.visibility = View.VISIBLE
            tipView.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .withEndAction(DelayedHideRunnable(tipView, this))
        }

        // Fades the tip out again 3.5 s after the fade-in has finished.
        class DelayedHideRunnable(private val layout: RelativeLayout, private val shower: AudioTipShower) : Runnable {
            override fun run() {
                layout.postDelayed({shower.hider.invoke()}, 3500)
            }
        }
    }

    object CloseSuccessLogger : Action {
        override fun run() {
            Log.i("RoomActivity", "关单成功")
        }
    }

    object EvaluateErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RoomActivity", "request initiateEvaluate", t)
        }
    }

    object EmptyDialogClickListener : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {}
    }

    object ErrorMessageLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            val msg: String = t.localizedMessage
            Log.e("RoomActivity", msg)
        }
    }

    /**
     * Lets only PlaceholderOption items through. Everything else is dropped.
     */
    object ListenerMessageFilter : Predicate<Any> {
        override fun test(t: Any): Boolean {
            return t is PlaceholderOption
        }
    }

    class ForwardMenuListener {

        /**
         * Notice only: the user can dismiss it, and nothing is forwarded.
         */
        object ForwardNoticeBuilder : (AlertBuilder<DialogInterface>) -> Unit {

            object DismissDialogListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，语音或其他特殊消息不支持逐条转发"
                    positiveButton("我知道了", DismissDialogListener)
                }
            }
        }

        /**
         * Same message as the notice, but lets the user go on forwarding the captured list.
         */
        class ForwardConfirmBuilder(private val activity: RoomActivity, private val list: ArrayList<*>) : (AlertBuilder<DialogInterface>) -> Unit {

            inner class ForwardIgnoreListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    // If no IForwardManager is registered, navigation returns null and nothing is
                    // sent.
                    ARouter.getInstance().navigation(IForwardManager::class.java)?.sendForward(activity, ForwardBatch(list, activity.roomId))
                }
            }

            object CancelDialogListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，语音或其他特殊消息不支持逐条转发"
                    positiveButton("忽略并继续", ForwardIgnoreListener())
                    negativeButton("取消", CancelDialogListener)
                }
            }
        }

        /**
         * Notice only: the user can dismiss it, and nothing is merged or forwarded.
         */
        object MergeNoticeBuilder : (AlertBuilder<DialogInterface>) -> Unit {

            object DismissNoticeListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，聊天记录、语音或其他特殊消息不支持合并转发"
                    positiveButton("我知道了", DismissNoticeListener)
                }
            }
        }

        class MergeConfirmBuilder(private val activity: RoomActivity, private val list: ArrayList<*>) : (AlertBuilder<DialogInterface>) -> Unit {

            /**
             * Inner class, so it reads the enclosing builder's activity and list when the button
             * is pressed.
             */
            inner class MergeSendListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    activity.forwardEvents(list)
                }
            }

            object MergeCancelListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，聊天记录、语音或其他特殊消息不支持合并转发"
                    positiveButton("忽略并继续", MergeSendListener())
                    negativeButton("取消", MergeCancelListener)
                }
            }
        }

    }

}
