/*
 * Floating window that shows a thumbnail of a screenshot, opens the feedback page with that image
 * when tapped, and removes itself after two seconds otherwise. show loads the image, attaches
 * mContentView to this view, adds this view to the window manager inherited from FloatingWindow
 * and starts the timer; hide disposes that timer and detaches everything. The content view is
 * inflated once in the constructor and reused across calls, so show and hide must stay paired to
 * keep it attached to exactly one parent.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
* 截屏弹出的window
* */
public final class FeedBackFloatingView extends FloatingWindow {
    private final LayoutInflater mInflater;
    private final View mContentView;
    private final ImageView mImageView;
    private final List<String> mRecentImages;

    private Disposable mDispose;

    public FeedBackFloatingView(@NotNull Context context) {
        this(context, null);
    }

    public FeedBackFloatingView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBackFloatingView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        mInflater = LayoutInflater.from(context);
        mContentView = mInflater.inflate(R.layout.fc_view_floating_feedback_window, this, false);

        View contentView = mContentView;
        Intrinsics.checkExpressionValueIsNotNull(contentView, "mContentView");

        mImageView = contentView.findViewById(R.id.img);
        mRecentImages = new ArrayList<>();
    }

    public final void hide() {
        if (mDispose != null) {
            // Disposing first stops a pending two-second timer from calling hide again after this
            // removal.
            mDispose.dispose();
        }

        getMWindowManager().removeView(this);
        // Removing mContentView lets the next show add it again without it still having a parent.
        this.removeAllViews();
    }

    public final void show(@Nullable final String imagePath) {
        // A null path is ignored: nothing is shown, and no listener or timer changes.
        if (imagePath == null) {
            return;
        }

        mRecentImages.add(imagePath);
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "this.context");
        // The image is loaded through the application context, so the request is tied to the app
        // rather than to this view's context.
        Glide.with(context.getApplicationContext()).load(new File(imagePath)).into(mImageView);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinoChatOption options = ServiceFactory.getInstance().getOptions();
                Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
                // The trimmed API base gets the feedback path and a withScreenShot=true query
                // appended; the image path is passed to startFeedback separately rather than in
                // the URL.
                String url = options.getApiURLTrimmed() + "/complaint/report/h5/#/feedback?withScreenShot=true";
                WebViewActivity.Companion companion = WebViewActivity.Companion;
                Context viewContext = FeedBackFloatingView.this.getContext();
                Intrinsics.checkExpressionValueIsNotNull(viewContext, "context");
                companion.startFeedback(viewContext, url, imagePath);
                // This hide disposes the pending timer, so the timed hide will not later try to
                // remove a view that was already removed.
                FeedBackFloatingView.this.hide();
            }
        });
        // A window still showing from an earlier call is hidden first, so mContentView has no parent.
        if (mContentView.getParent() != null) {
            hide();
        }
        this.addView(mContentView);
        this.getMWindowManager().addView(this, getMWindowParams());
        // hide automatically after two seconds
        mDispose = Observable.just(0).delay(2L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public final void accept(Integer it) {
                FeedBackFloatingView.this.hide();
            }
        });

    }

}
