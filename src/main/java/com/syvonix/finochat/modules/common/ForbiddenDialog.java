/*
 * Shows a one-button message dialog whose text and confirm colour come from the fragment
 * arguments. onCreateView inflates the layout, and initView binds the two text views and
 * subscribes to confirm clicks. onStart then dims the background to 0.4 and calls initData to fill
 * in the text, so the arguments are applied again on every start. A confirm click dismisses the
 * dialog and, if setEventCallback was called, reports onClose(true).
 */
package com.syvonix.finochat.modules.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.sdkcommon.R;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ForbiddenDialog extends BaseDialogFragment {

    @NotNull
    public static final String ARG_KEY_MESSAGE = "ARG_KEY_MESSAGE";

    @NotNull
    public static final String ARG_KEY_CONFIRM = "ARG_KEY_CONFIRM";

    @NotNull
    public static final String ARG_KEY_CONFIRM_TEXT_COLOR = "ARG_KEY_CONFIRM_TEXT_COLOR";

    public static final Companion Companion = new Companion(null);

    private TextView mTxtConfirm;

    private TextView mMessage;

    private EventCallback mEventCallback;

    /**
     * Lazily created map from view id to view, filled by _$_findCachedViewById and emptied in
     * onDestroyView.
     */
    private HashMap _$_findViewCache;

    private final void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Context context = getContext();
            // When arguments exist but no context is attached, this throws a NullPointerException
            // instead of skipping.
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            if (mMessage != null) {
                // If ARG_KEY_MESSAGE is missing, a fixed placeholder string is shown instead.
                mMessage.setText(arguments.getString(ARG_KEY_MESSAGE, "空提示"));
            }
            if (mTxtConfirm != null) {
                mTxtConfirm.setText(context.getString(R.string.confirm));
                // The value is a colour resource id that ContextCompat resolves, not a raw colour;
                // getInt returns 0 when the key is absent, and 0 keeps the layout's colour.
                int confirmTextColor = arguments.getInt(ARG_KEY_CONFIRM_TEXT_COLOR);
                if (confirmTextColor != 0) {
                    mTxtConfirm.setTextColor(ContextCompat.getColor(context, confirmTextColor));
                }
            }
        }
    }

    private final void initView(View contentView) {
        mTxtConfirm = contentView.findViewById(R.id.tv_confirm);
        mMessage = contentView.findViewById(R.id.tv_message);
        // The layout must contain tv_confirm or this throws, while a missing tv_message is
        // tolerated because initData null-checks it.
        if (mTxtConfirm == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // bindToLifecycle ties the subscription to the fragment lifecycle, and throttleFirst
        // passes only the first click in each one-second window, so taps at 0 ms and 400 ms
        // dismiss once.
        RxView.clicks(mTxtConfirm)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object click) {
                        // The dialog is dismissed before the callback runs.
                        dismiss();
                        if (mEventCallback != null) {
                            EventCallback callback = mEventCallback;
                            if (callback != null)
                                callback.onClose(true);
                        }
                    }
                });
    }

    private void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    private View _$_findCachedViewById(int paramInt) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A lookup that found null is stored, but get cannot tell it apart from a missing entry,
        // so it is looked up again next time.
        View localView = (View) this._$_findViewCache.get(Integer.valueOf(paramInt));
        if (localView == null) {
            View localView1 = getView();
            // Before the view exists or after it is destroyed, nothing is looked up or cached.
            if (localView1 == null) {
                return null;
            }
            localView = localView1.findViewById(paramInt);
            this._$_findViewCache.put(Integer.valueOf(paramInt), localView);
        }
        return localView;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Dropping the title must happen before the dialog shows its content, hence here
            // rather than in onStart.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View contentView = inflater.inflate(R.layout.dialog_fragment_adviser, container, false);

        Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
        initView(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        // If there is no dialog window, dimming is skipped but initData still fills in the text.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.4F;
            window.setAttributes(attributes);
        }
        initData();
    }

    public final void setEventCallback(@NotNull EventCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        mEventCallback = callback;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * The confirm path passes true.
     */
    public interface EventCallback {
        void onClose(boolean flag);
    }
}
