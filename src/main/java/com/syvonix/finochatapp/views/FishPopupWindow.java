/*
 * Shows a full-width popup over a blurred snapshot of a given root view, with a rotating flash
 * icon and four shortcut icons (transmit, view point, product, activity), each with a label. The
 * constructor lazily binds the views from one inflated layout, wires each icon to open a page of
 * the "adviser_zone" applet with the current user's id and log a statistics event, and then runs
 * enter. enter turns the flash icon to 45 degrees, then fades each icon in while moving it 92 dp
 * up and sideways to sit over its label, storing those sideways offsets in the diff fields. hide
 * runs the reverse: it removes the labels, fades and returns the icons, turns the flash back, and
 * only then dismisses.
 */
package com.syvonix.finochatapp.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.swan.Employee;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.R;
import com.syvonix.finochatapp.utils.BulrBitmap;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

/**
 * The popup never shows itself; the caller must show it after constructing it, and every view it
 * animates comes from the one inflated content view.
 */
public final class FishPopupWindow extends PopupWindow {
    /**
     * Each view reference resolves on its first getter call: fish$delegate inflates popup_fish
     * without a parent, and every other delegate looks up an id inside that inflated view, so they
     * all depend on fish$delegate.
     */
    private final Lazy fish$delegate;
    private final Lazy tv_transmit$delegate;
    private final Lazy tv_view_point$delegate;
    private final Lazy tv_product$delegate;
    private final Lazy tv_activity$delegate;
    private final Lazy iv_flash$delegate;
    private final Lazy iv_transmit$delegate;
    private final Lazy iv_view_point$delegate;
    private final Lazy iv_product$delegate;
    private final Lazy iv_activity$delegate;
    /**
     * Horizontal distances in pixels between each icon's current x and the x over its label, set
     * in enter and negated as the icon's translationX target; hide does not read them and animates
     * translationX straight back to 0.
     */
    private float diffTransmit;
    private float diffView;
    private float diffProduct;
    private float diffActivity;

    public final float getDiffActivity() {
        return diffActivity;
    }

    public final void setDiffActivity(float f) {
        diffActivity = f;
    }

    public final float getDiffProduct() {
        return diffProduct;
    }

    public final void setDiffProduct(float f) {
        diffProduct = f;
    }

    public final float getDiffTransmit() {
        return diffTransmit;
    }

    public final void setDiffTransmit(float f) {
        diffTransmit = f;
    }

    public final float getDiffView() {
        return diffView;
    }

    public final void setDiffView(float f) {
        diffView = f;
    }

    /**
     * Each view getter returns the cached lazy value cast to its type, so repeated calls give the
     * same instance and the first call to any getter triggers the inflation.
     */
    public final View getFish() {
        Lazy lazy = fish$delegate;
        return (View) lazy.getValue();
    }

    public final TextView getTv_transmit() {
        Lazy lazy = tv_transmit$delegate;
        return (TextView) lazy.getValue();
    }

    public final TextView getTv_view_point() {
        Lazy lazy = tv_view_point$delegate;
        return (TextView) lazy.getValue();
    }

    public final TextView getTv_product() {
        Lazy lazy = tv_product$delegate;
        return (TextView) lazy.getValue();
    }

    public final TextView getTv_activity() {
        Lazy lazy = tv_activity$delegate;
        return (TextView) lazy.getValue();
    }

    public final ImageView getIv_flash() {
        Lazy lazy = iv_flash$delegate;
        return (ImageView) lazy.getValue();
    }

    public final ImageView getIv_transmit() {
        Lazy lazy = iv_transmit$delegate;
        return (ImageView) lazy.getValue();
    }

    public final ImageView getIv_view_point() {
        Lazy lazy = iv_view_point$delegate;
        return (ImageView) lazy.getValue();
    }

    public final ImageView getIv_product() {
        Lazy lazy = iv_product$delegate;
        return (ImageView) lazy.getValue();
    }

    public final ImageView getIv_activity() {
        Lazy lazy = iv_activity$delegate;
        return (ImageView) lazy.getValue();
    }

    /**
     * Scales by screen density and adds half a pixel without truncating, so 32 dp at density 2.0
     * gives 64.5 and 92 dp gives 184.5.
     */
    public final float dp2px(@NotNull Context ctx, int dp) {
        Resources resources = ctx.getResources();
        return (dp * resources.getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Sets label visibility from the stored employee's permissions, then chains the flash rotation
     * into the fly-out of the shortcut icons.
     */
    private final void enter(final Context context) {
        // The icons only start moving in the end callback of this 300 ms rotation, so positions
        // and widths are read after it finishes, not when enter is called.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this.getIv_flash(), "rotation", new float[]{0.0f, 45.0f});
        animator.setDuration(300);
        // Requires an employee JSON stored in Preferences; the permission flags read from it
        // decide which product and view-point shortcuts appear.
        final Employee employee = GsonKt.getGson().fromJson(Preferences.INSTANCE.getEmployee(), Employee.class);
        final TextView tv_product = this.getTv_product();
        // Only the product and view-point labels depend on permissions; the transmit and activity
        // labels keep whatever visibility the layout gave them.
        tv_product.setVisibility(employee.getCreateProductPermission() ? View.VISIBLE : View.GONE);
        final TextView tv_view_point = this.getTv_view_point();
        tv_view_point.setVisibility(employee.getTimelinePermission() ? View.VISIBLE : View.GONE);
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(@Nullable final Animator animation) {
                // The transmit and activity icons are always made visible, while the other two
                // follow the same flags as their labels, so a shortcut hidden by permission stays
                // GONE while its animators still run.
                final ImageView iv_transmit = FishPopupWindow.this.getIv_transmit();
                iv_transmit.setVisibility(View.VISIBLE);
                final View iv_view_point = FishPopupWindow.this.getIv_view_point();
                iv_view_point.setVisibility(employee.getTimelinePermission() ? View.VISIBLE : View.GONE);
                final View iv_product = FishPopupWindow.this.getIv_product();
                iv_product.setVisibility(employee.getCreateProductPermission() ? View.VISIBLE : View.GONE);
                final ImageView iv_activity = FishPopupWindow.this.getIv_activity();
                iv_activity.setVisibility(View.VISIBLE);
                final ObjectAnimator transmitAnimator0 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_transmit(), "alpha", new float[]{0.0f, 1.0f});
                transmitAnimator0.setDuration(300);
                // The target x is the label's x plus 32 dp plus half the width difference between
                // label and icon, computed in integer division; with label x 100, density 2.0,
                // label width 200 and icon width 80 it is 100 + 64.5 + 60 = 224.5.
                final float transmitDistance = FishPopupWindow.this.dp2px(context, 32);
                final float transmitIvX = FishPopupWindow.this.getTv_transmit().getX() + transmitDistance + (FishPopupWindow.this.getTv_transmit().getMeasuredWidth() - FishPopupWindow.this.getIv_transmit().getMeasuredWidth()) / 2;
                // Because getX already includes any current translation, the offset is relative to
                // where the icon is now; with the icon at 400 and the target 224.5 the stored
                // value is 175.5.
                FishPopupWindow.this.setDiffTransmit(FishPopupWindow.this.getIv_transmit().getX() - transmitIvX);
                final float transmitDistanceY = FishPopupWindow.this.dp2px(context, 92);
                // An ObjectAnimator given a single value animates from the property's current
                // value to it, so translationX -175.5 moves the icon left until its x equals the
                // target.
                final ObjectAnimator transmitAnimator1 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_transmit(), "translationX", new float[]{-FishPopupWindow.this.getDiffTransmit()});
                transmitAnimator1.setDuration(300);
                // Lifts the icon 92 dp above its laid-out position; hide later starts its vertical
                // animation from this same -92 dp value.
                final ObjectAnimator transmitAnimator2 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_transmit(), "translationY", new float[]{-transmitDistanceY});
                transmitAnimator2.setDuration(300);
                final AnimatorSet animatorSet0 = new AnimatorSet();
                // Fade, horizontal move and vertical move of one icon run together; the same
                // three-animator pattern repeats for the other three icons.
                animatorSet0.playTogether(new Animator[]{transmitAnimator0, transmitAnimator1, transmitAnimator2});
                final ObjectAnimator viewAnimator0 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_view_point(), "alpha", new float[]{0.0f, 1.0f});
                viewAnimator0.setDuration(300);
                final float viewDistance = FishPopupWindow.this.dp2px(context, 32);
                final float viewIvX = FishPopupWindow.this.getTv_view_point().getX() + viewDistance + (FishPopupWindow.this.getTv_view_point().getMeasuredWidth() - FishPopupWindow.this.getIv_view_point().getMeasuredWidth()) / 2;
                FishPopupWindow.this.setDiffView(FishPopupWindow.this.getIv_view_point().getX() - viewIvX);
                final float viewDistanceY = FishPopupWindow.this.dp2px(context, 92);
                final ObjectAnimator viewAnimator1 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_view_point(), "translationX", new float[]{-FishPopupWindow.this.getDiffView()});
                viewAnimator1.setDuration(300);
                final ObjectAnimator viewAnimator2 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_view_point(), "translationY", new float[]{-viewDistanceY});
                viewAnimator2.setDuration(300);
                final AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.playTogether(new Animator[]{viewAnimator0, viewAnimator1, viewAnimator2});
                final ObjectAnimator productAnimator0 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_product(), "alpha", new float[]{0.0f, 1.0f});
                productAnimator0.setDuration(300L);
                final float productDistance = FishPopupWindow.this.dp2px(context, 32);
                final float productIvX = FishPopupWindow.this.getTv_product().getX() + productDistance + (FishPopupWindow.this.getTv_product().getMeasuredWidth() - FishPopupWindow.this.getIv_product().getMeasuredWidth()) / 2;
                FishPopupWindow.this.setDiffProduct(FishPopupWindow.this.getIv_product().getX() - productIvX);
                final float productDistanceY = FishPopupWindow.this.dp2px(context, 92);
                final ObjectAnimator productAnimator1 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_product(), "translationX", new float[]{-FishPopupWindow.this.getDiffProduct()});
                productAnimator1.setDuration(300L);
                final ObjectAnimator productAnimator2 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_product(), "translationY", new float[]{-productDistanceY});
                productAnimator2.setDuration(300L);
                final AnimatorSet animatorSet3 = new AnimatorSet();
                animatorSet3.playTogether(new Animator[]{productAnimator0, productAnimator1, productAnimator2});
                final ObjectAnimator activityAnimator0 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_activity(), "alpha", new float[]{0.0f, 1.0f});
                activityAnimator0.setDuration(300L);
                final float activityDistance = FishPopupWindow.this.dp2px(context, 32);
                final float activityIvX = FishPopupWindow.this.getTv_activity().getX() + activityDistance + (FishPopupWindow.this.getTv_activity().getMeasuredWidth() - FishPopupWindow.this.getIv_activity().getMeasuredWidth()) / 2;
                FishPopupWindow.this.setDiffActivity(FishPopupWindow.this.getIv_activity().getX() - activityIvX);
                final float activityDistanceY = FishPopupWindow.this.dp2px(context, 92);
                final ObjectAnimator activityAnimator1 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_activity(), "translationX", new float[]{-FishPopupWindow.this.getDiffActivity()});
                activityAnimator1.setDuration(300L);
                final ObjectAnimator activityAnimator2 = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_activity(), "translationY", new float[]{-activityDistanceY});
                activityAnimator2.setDuration(300L);
                final AnimatorSet animatorSet4 = new AnimatorSet();
                animatorSet4.playTogether(new Animator[]{activityAnimator0, activityAnimator1, activityAnimator2});
                final AnimatorSet animatorSet5 = new AnimatorSet();
                // All four icon groups start together, so the icons fly out at the same moment
                // rather than one after another.
                animatorSet5.playTogether(new Animator[]{animatorSet0, animatorSet2, animatorSet3, animatorSet4});
                // AnimatorSet passes both the interpolator and the 300 ms duration to every child
                // animation, overriding their own durations; tension 5 makes each icon overshoot
                // its target before settling.
                animatorSet5.setInterpolator(new OvershootInterpolator(5f));
                animatorSet5.setDuration(300L);
                animatorSet5.start();
            }
        });
        animator.start();
    }

    /**
     * Reverses enter on all four icons regardless of permission, clears the labels at the start,
     * and dismisses the popup only after the flash icon has turned back.
     */
    public final void hide(@NotNull final Context context) {
        // Alpha runs explicitly from 1 to 0, so an icon that had not finished fading in jumps to
        // full opacity before fading out.
        final ObjectAnimator transmitAnimator0 = ObjectAnimator.ofFloat(this.getIv_transmit(), "alpha", new float[]{1.0f, 0.0f});
        transmitAnimator0.setDuration(300L);
        final float transmitDistanceY = this.dp2px(context, 92);
        // Returns horizontally to the laid-out x from wherever the icon currently is, whatever
        // offset enter applied.
        final ObjectAnimator transmitAnimator1 = ObjectAnimator.ofFloat(this.getIv_transmit(), "translationX", new float[]{0.0f});
        transmitAnimator1.setDuration(300L);
        // Vertical motion restarts from -92 dp, the value enter ends at, and drops back to 0.
        final ObjectAnimator transmitAnimator2 = ObjectAnimator.ofFloat(this.getIv_transmit(), "translationY", new float[]{-transmitDistanceY, 0.0f});
        transmitAnimator2.setDuration(300L);
        final AnimatorSet animatorSet0 = new AnimatorSet();
        animatorSet0.playTogether(new Animator[]{transmitAnimator0, transmitAnimator1, transmitAnimator2});
        final ObjectAnimator viewAnimator0 = ObjectAnimator.ofFloat(this.getIv_view_point(), "alpha", new float[]{1.0f, 0.0f});
        viewAnimator0.setDuration(300L);
        final float viewDistanceY = this.dp2px(context, 92);
        final ObjectAnimator viewAnimator1 = ObjectAnimator.ofFloat(this.getIv_view_point(), "translationX", new float[]{0.0f});
        viewAnimator1.setDuration(300L);
        final ObjectAnimator viewAnimator2 = ObjectAnimator.ofFloat(this.getIv_view_point(), "translationY", new float[]{-viewDistanceY, 0.0f});
        viewAnimator2.setDuration(300L);
        final AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(new Animator[]{viewAnimator0, viewAnimator1, viewAnimator2});
        final ObjectAnimator productAnimator0 = ObjectAnimator.ofFloat(this.getIv_product(), "alpha", new float[]{1.0f, 0.0f});
        productAnimator0.setDuration(300L);
        final float productDistanceY = this.dp2px(context, 92);
        final ObjectAnimator productAnimator1 = ObjectAnimator.ofFloat(this.getIv_product(), "translationX", new float[]{0.0f});
        productAnimator1.setDuration(300L);
        final ObjectAnimator productAnimator2 = ObjectAnimator.ofFloat(this.getIv_product(), "translationY", new float[]{-productDistanceY, 0.0f});
        productAnimator2.setDuration(300L);
        final AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(new Animator[]{productAnimator0, productAnimator1, productAnimator2});
        final ObjectAnimator activityAnimator0 = ObjectAnimator.ofFloat(this.getIv_activity(), "alpha", new float[]{1.0f, 0.0f});
        activityAnimator0.setDuration(300L);
        final float activityDistanceY = this.dp2px(context, 92);
        final ObjectAnimator activityAnimator1 = ObjectAnimator.ofFloat(this.getIv_activity(), "translationX", new float[]{0.0f});
        activityAnimator1.setDuration(300L);
        final ObjectAnimator activityAnimator2 = ObjectAnimator.ofFloat(this.getIv_activity(), "translationY", new float[]{-activityDistanceY, 0.0f});
        activityAnimator2.setDuration(300L);
        final AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(new Animator[]{activityAnimator0, activityAnimator1, activityAnimator2});
        final AnimatorSet animatorSet5 = new AnimatorSet();
        animatorSet5.playTogether(new Animator[]{animatorSet0, animatorSet2, animatorSet3, animatorSet4});
        animatorSet5.setDuration(300L);
        animatorSet5.addListener(new AnimatorListenerAdapter() {
            // Labels disappear as the icons start moving back, so no label is left under a
            // departing icon.
            public void onAnimationStart(@Nullable final Animator animation) {
                final TextView tv_transmit = FishPopupWindow.this.getTv_transmit();
                tv_transmit.setVisibility(View.GONE);
                final TextView tv_view_point = FishPopupWindow.this.getTv_view_point();
                tv_view_point.setVisibility(View.GONE);
                final TextView tv_product = FishPopupWindow.this.getTv_product();
                tv_product.setVisibility(View.GONE);
                final TextView tv_activity = FishPopupWindow.this.getTv_activity();
                tv_activity.setVisibility(View.GONE);
            }

            // The flash rotation runs only after every icon is back in place, making the close a
            // strict sequence: icons return, flash turns back, popup dismisses.
            public void onAnimationEnd(@Nullable final Animator animation) {
                final ObjectAnimator fishAnimator = ObjectAnimator.ofFloat(FishPopupWindow.this.getIv_flash(), "rotation", new float[]{45.0f, 0.0f});
                fishAnimator.setDuration(300L);
                fishAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(@Nullable final Animator animation) {
                        // Dismissal waits for the last animation so the rotation stays visible;
                        // dismissing earlier would cut the closing sequence short.
                        FishPopupWindow.this.dismiss();
                    }
                });
                fishAnimator.start();
            }
        });
        animatorSet5.start();
    }

    /**
     * getHitRect reports the view's bounds in its parent's coordinates, and all four edges count
     * as inside, so a point exactly on the right or bottom edge matches.
     */
    private final boolean isIn(@NotNull final View v, final float x, final float y) {
        final Rect rect = new Rect();
        v.getHitRect(rect);
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * Builds the blurred background, configures the window, wires the shortcut handlers and starts
     * the entry animation, all in one call.
     */
    public FishPopupWindow(@NotNull final Context context, @NotNull final ViewGroup root) {
        super(context);
        fish$delegate = LazyKt.lazy(() -> LayoutInflater.from(context).inflate(R.layout.popup_fish, null));
        tv_transmit$delegate = LazyKt.lazy(() -> (TextView) getFish().findViewById(R.id.tv_transmit));
        tv_view_point$delegate = LazyKt.lazy(() -> (TextView) getFish().findViewById(R.id.tv_view_point));
        tv_product$delegate = LazyKt.lazy(() -> (TextView) getFish().findViewById(R.id.tv_product));
        tv_activity$delegate = LazyKt.lazy(() -> (TextView) getFish().findViewById(R.id.tv_activity));
        iv_flash$delegate = LazyKt.lazy(() -> (ImageView) getFish().findViewById(R.id.iv_flash));
        iv_transmit$delegate = LazyKt.lazy(() -> (ImageView) getFish().findViewById(R.id.iv_transmit));
        iv_view_point$delegate = LazyKt.lazy(() -> (ImageView) getFish().findViewById(R.id.iv_view_point));
        iv_product$delegate = LazyKt.lazy(() -> (ImageView) getFish().findViewById(R.id.iv_product));
        iv_activity$delegate = LazyKt.lazy(() -> (ImageView) getFish().findViewById(R.id.iv_activity));
        // Destroying the cache before building it forces a fresh snapshot of the root instead of
        // reusing an older cached bitmap.
        root.setDrawingCacheEnabled(true);
        root.destroyDrawingCache();
        root.buildDrawingCache();
        // Blurred snapshot of the underlying screen as the popup background
        final Bitmap screen0 = root.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        final Bitmap screen1 = BulrBitmap.blur(context, screen0);
        this.setBackgroundDrawable(new BitmapDrawable(screen1));
        // The copy is recycled only when blur returned a different bitmap; when it returns the
        // same instance, that bitmap is the live background and must stay.
        if (screen1 != screen0) screen0.recycle();
        // The window takes no focus, so key input stays with the window below, and its size is
        // full width by the content's own height.
        this.setOutsideTouchable(true);
        this.setFocusable(false);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        final View fish = this.getFish();
        fish.setFocusable(true);
        final View fish2 = this.getFish();
        fish2.setFocusableInTouchMode(true);
        this.setContentView(this.getFish());
        // Each shortcut opens a different page of the same applet and passes the current session's
        // user id as the fcid query, then logs a click event with its own event id and label; the
        // popup stays open afterwards.
        this.getIv_transmit().setOnClickListener(((View view) -> {
            FinoChatClient.getInstance().getAppletManager().startApp(context, "adviser_zone",  MapsKt.mapOf(
                TuplesKt.to("path", "/pages/forward/forward"),
                TuplesKt.to("query", "fcid=" + ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId())
            ));
            StatisticsManager.INSTANCE.onEvent("click", "shortcuts_share", TuplesKt.to("content", "转发获客"));
        }));
        this.getIv_view_point().setOnClickListener(((View view) -> {
            FinoChatClient.getInstance().getAppletManager().startApp(context, "adviser_zone", MapsKt.mapOf(
                TuplesKt.to("path", "/pages/tweet/tweet-create"),
                TuplesKt.to("query", "fcid=" + ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId())
            ));
            StatisticsManager.INSTANCE.onEvent("click", "shortcuts_view", TuplesKt.to("content", "发布新观点"));
        }));
        this.getIv_product().setOnClickListener(((View view) -> {
            FinoChatClient.getInstance().getAppletManager().startApp(context, "adviser_zone", MapsKt.mapOf(
                TuplesKt.to("path", "/pages/product/product-recommend"),
                TuplesKt.to("query", "fcid=" + ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId())
            ));
            StatisticsManager.INSTANCE.onEvent("click", "shortcuts_product", TuplesKt.to("content", "发布新产品"));
        }));
        this.getIv_activity().setOnClickListener(((View view) -> {
            FinoChatClient.getInstance().getAppletManager().startApp(context, "adviser_zone", MapsKt.mapOf( TuplesKt.to("path", "/pages/activity/activity-create"),
                    TuplesKt.to("query", "fcid=" + ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId())
            ));
            StatisticsManager.INSTANCE.onEvent("click", "shortcuts_activety", TuplesKt.to("content", "发布新活动"));
        }));
        // Tapping the flash icon runs the full closing sequence rather than dismissing at once.
        this.getIv_flash().setOnClickListener(((View view) -> {
            this.hide(context);
        }));
        // A release outside all shortcut views closes the popup
        this.getContentView().setOnTouchListener((View.OnTouchListener) ((view, event) -> {
            final ImageView iv_view_point = this.getIv_view_point();
            final int y = iv_view_point.getTop();
            final float x = event.getX();
            final float y2 = event.getY();
            // Covers all five icons and all four labels, so touching a label, which does not
            // handle clicks itself, does not close the popup.
            for (View v : CollectionsKt.listOf(this.getIv_transmit(), this.getTv_transmit(), this.getIv_view_point(), this.getIv_product(), this.getIv_activity(), this.getIv_flash(), this.getTv_view_point(), this.getTv_product(), this.getTv_activity())) {
                if (this.isIn(v, x, y2)) {
                    return true;
                }
            }
            // Presses and moves outside the listed views do nothing; only the release starts hide,
            // so a single tap outside closes the popup once.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) this.hide(context);
            return true;
        }));
        // The entry animation starts here, before the caller can show the popup, so the caller
        // must show it within the 300 ms rotation for the icon offsets to reflect a laid-out view.
        this.enter(context);
    }
}
