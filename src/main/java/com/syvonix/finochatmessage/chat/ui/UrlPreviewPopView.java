/*
 * Collapsible link-preview bar that shows a title and a domain and animates its height between 0
 * and 75dp over 150 ms. Setters store the preview fields. Only title and domain are also pushed
 * into the inflated text views; the others are just held for callers. The close icon triggers the
 * same hide animation as hide().
 */
package com.syvonix.finochatmessage.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.anko.DimensionsKt;

public class UrlPreviewPopView extends RelativeLayout {

    private TextView titleView;

    private TextView domainView;

    private String body;

    private String description;

    private String domain;

    private String image;

    private String title;

    private String url;

    /**
     * Holds the running hide animation so show can cancel it before expanding.
     */
    private ValueAnimator hideAnimator;

    public UrlPreviewPopView(Context context) {
        super(context);
        initView();
    }

    public UrlPreviewPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UrlPreviewPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ValueAnimator createHeightAnimator(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(animator -> applyAnimatedHeight(animator));
        return valueAnimator;
    }

    /**
     * Writes each animated value into the layout height, which requires the parent to give this
     * view RelativeLayout params.
     */
    private void applyAnimatedHeight(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.height = value;
        setLayoutParams(layoutParams);
    }

    private void onCloseClicked(View view) {
        this.hide();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.view_pop_url_preview, this);
        titleView = rootView.findViewById(R.id.tv_title);
        domainView = rootView.findViewById(R.id.tv_domain);
        ImageView ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> onCloseClicked(view));
    }

    /**
     * Collapses from the current height to 0. The view becomes GONE only when the animation ends,
     * including when the animation is cancelled.
     */
    public void hide() {
        ValueAnimator animator = createHeightAnimator(getHeight(), 0);
        hideAnimator = animator;
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Returns early when the view is already visible. Otherwise it grows from 0 to 75dp.
     */
    public void show() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        int visibility = getVisibility();
        // A running hide is cancelled above and ends GONE, so show animates the view open again.
        if (visibility == View.VISIBLE) return;
        setVisibility(View.VISIBLE);
        // The target height is fixed at 75dp whatever the content is.
        ValueAnimator animator = createHeightAnimator(0, DimensionsKt.dip(getContext(), 75));
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public String getBody() {
        return body;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The text view is updated only once initView has found it. The field is stored either way.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        if (domainView != null)
            domainView.setText(domain);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null)
            titleView.setText(title);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
