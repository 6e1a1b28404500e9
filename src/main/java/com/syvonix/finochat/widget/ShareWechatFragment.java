/*
 * Shows a bottom sheet with two share rows and a cancel button. The constructor flags decide which
 * rows are visible, and the constructor callbacks run when a row is tapped. The layout is inflated
 * in onCreateView and wired in onViewCreated. Each row tap first dismisses the sheet and then
 * invokes its callback if one was given, while cancel only dismisses.
 */
package com.syvonix.finochat.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShareWechatFragment extends BottomSheetDialogFragment {
    /**
     * When true, the friends row is shown. When false, the row is GONE and takes no space.
     */
    private final boolean session;
    /**
     * Controls the circle row in the same way.
     */
    private final boolean timeline;
    /**
     * Either callback may be null, in which case tapping its row only closes the sheet.
     */
    private final Function0<Unit> onShareToWeChatFriends;
    private final Function0<Unit> onShareToWeChatCircle;

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_wechat, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // A sheet recreated by the system has lost its flags and callbacks, so it is closed.
        if (savedInstanceState != null) {
            this.dismiss();
            return;
        }
        RelativeLayout layout = (RelativeLayout)this.getView().findViewById(R.id.rl_wechat_friends);
        // 0 and 8 are View.VISIBLE and View.GONE.
        layout.setVisibility(this.session ? 0 : 8);
        ((RelativeLayout)this.getView().findViewById(R.id.rl_wechat_friends)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The dismissal is requested before the callback runs, so it happens even if the
                // callback throws or opens another screen.
                ShareWechatFragment.this.dismiss();
                Function0<Unit> callback = ShareWechatFragment.this.onShareToWeChatFriends;
                if (callback != null) {
                    callback.invoke();
                }

            }
        });
        layout = (RelativeLayout)this.getView().findViewById(R.id.rl_wechat_circle);
        byte circleVisibility;
        if (this.timeline) {
            circleVisibility = 0;
        } else {
            circleVisibility = 8;
        }

        layout.setVisibility(circleVisibility);
        ((RelativeLayout)this.getView().findViewById(R.id.rl_wechat_circle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareWechatFragment.this.dismiss();
                Function0<Unit> callback = ShareWechatFragment.this.onShareToWeChatCircle;
                if (callback != null) {
                    callback.invoke();
                }

            }
        });
        ((TextView)this.getView().findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareWechatFragment.this.dismiss();
            }
        });
    }

    public ShareWechatFragment(boolean session, boolean timeline, @Nullable Function0<Unit> onShareToWeChatFriends, @Nullable Function0<Unit> onShareToWeChatCircle) {
        this.session = session;
        this.timeline = timeline;
        this.onShareToWeChatFriends = onShareToWeChatFriends;
        this.onShareToWeChatCircle = onShareToWeChatCircle;
    }

    // Applies the default values for the arguments flagged in defaultsMask
    public ShareWechatFragment(boolean session, boolean timeline, Function0 onShareToWeChatFriends, Function0 onShareToWeChatCircle, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? false : session,
                (defaultsMask & 2) != 0 ? true : timeline,
                (defaultsMask & 4) != 0 ? null : onShareToWeChatFriends,
                (defaultsMask & 8) != 0 ? null : onShareToWeChatCircle);
    }

    public ShareWechatFragment() {
        // Mask 15 sets all four bits, so the false passed for timeline is replaced by true. A
        // sheet built this way shows only the circle row and has no callbacks.
        this(false, false, (Function0)null, (Function0)null, 15, (DefaultConstructorMarker)null);
    }
}
