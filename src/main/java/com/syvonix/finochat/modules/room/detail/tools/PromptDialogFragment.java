/*
 * Shows a modal prompt with a title, a scrollable message, and cancel and confirm buttons, all
 * configured through the argument keys declared at the top. onCreateView looks up the views and
 * wires the click streams, and onStart applies the arguments, so texts and colors are set again on
 * each start. Either button dismisses the dialog and then reports the choice to the callback
 * registered through setEventCallback.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import org.jetbrains.anko.DimensionsKt;

public class PromptDialogFragment extends BaseDialogFragment {
    public static final String ARG_KEY_TITLE = "ARG_KEY_TITLE";//String
    /**
     * Read with getInt and applied in pixel units, so the caller must store a size already
     * converted to pixels.
     */
    public static final String ARG_KEY_TITLE_TEXT_SIZE = "ARG_KEY_TITLE_TEXT_SIZE";//optional,Dimension(px),default dip(18)
    public static final String ARG_KEY_TITLE_TEXT_MAX_LINES = "ARG_KEY_TITLE_TEXT_MAX_LINES";//optional,int,default 1
    public static final String ARG_KEY_MESSAGE = "ARG_KEY_MESSAGE";//optional,String
    public static final String ARG_KEY_CANCEL = "ARG_KEY_CANCEL";//optional,String,default getString(R.string.cancel)
    public static final String ARG_KEY_CONFIRM = "ARG_KEY_CONFIRM";//optional,String,default getString(R.string.confirm)
    /**
     * Holds a color resource ID, not a color value; zero or absent keeps the layout's confirm
     * color.
     */
    public static final String ARG_KEY_CONFIRM_TEXT_COLOR = "ARG_KEY_CONFIRM_TEXT_COLOR";//optional,ColorRes

    private TextView mTxtTitle;
    private TextView mTxtMessage;
    private TextView mTxtCancel;
    private TextView mTxtConfirm;
    private PromptDialogFragment.EventCallback mEventCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_prompt, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dims the screen behind the dialog to a factor of 0.2.
            layoutParams.dimAmount = 0.2f;
            window.setAttributes(layoutParams);
        }
        initData();
    }

    @SuppressLint("CheckResult")
    private void initView(View view) {
        mTxtTitle = view.findViewById(R.id.tv_title);
        mTxtMessage = view.findViewById(R.id.tv_message);
        mTxtMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTxtCancel = view.findViewById(R.id.tv_cancel);
        mTxtConfirm = view.findViewById(R.id.tv_confirm);

        // throttleFirst passes only the first click in each one-second window, so a double tap
        // cannot dismiss and call back twice; bindToLifecycle ties the subscription to the
        // fragment lifecycle supplied by the base class.
        RxView.clicks(mTxtCancel).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // Dismissal comes before the callback, so the callback runs while the dialog
                    // is already closing; false means cancel and true means confirm.
                    dismiss();
                    EventCallback callback = mEventCallback;
                    if (callback != null) {
                        callback.onClose(false);
                    }
                });
        RxView.clicks(mTxtConfirm).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    dismiss();
                    EventCallback callback = mEventCallback;
                    if (callback != null) {
                        callback.onClose(true);
                    }
                });
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to the title view's context when the fragment has none.
            Context context = getContext() != null ? getContext() : mTxtTitle.getContext();
            mTxtTitle.setText(arguments.getString(ARG_KEY_TITLE));
            // The default is 18 dp converted to pixels, e.g. 36 px at density 2.0.
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, arguments.getInt(ARG_KEY_TITLE_TEXT_SIZE, DimensionsKt.dip(getContext(), 18)));
            mTxtTitle.setMaxLines(arguments.getInt(ARG_KEY_TITLE_TEXT_MAX_LINES, 1));

            mTxtMessage.setText(arguments.getString(ARG_KEY_MESSAGE));

            String cancel = arguments.getString(ARG_KEY_CANCEL);
            // A missing cancel or confirm string falls back to the cancel and confirm string
            // resources.
            mTxtCancel.setText(cancel == null ? context.getString(R.string.cancel) : cancel);

            String confirm = arguments.getString(ARG_KEY_CONFIRM);
            mTxtConfirm.setText(confirm == null ? context.getString(R.string.confirm) : confirm);

            {
                // getInt returns 0 for an absent key, which the check below treats as no color
                // set.
                int resId = arguments.getInt(ARG_KEY_CONFIRM_TEXT_COLOR);
                if (resId != 0) {
                    mTxtConfirm.setTextColor(ContextCompat.getColor(context, resId));
                }
            }

        }
    }

    public void setEventCallback(EventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    public interface EventCallback {
        void onClose(boolean isConfirm);
    }
}
