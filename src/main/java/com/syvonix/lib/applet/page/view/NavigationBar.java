/*
 * Builds an app toolbar that adds, beside the standard Toolbar children, a capsule bar with more
 * and close buttons at the end edge, a small loading spinner and a separate centered title view.
 * Each constructor runs initView, which inflates and wires these children and then reads the
 * shared FinAppDataSource.appConfig UI config to decide whether the centered title is shown and
 * how it is styled. The navigationStyle string is the shared switch. Only the value "default" lets
 * titles, subtitles and a real background color through. Any other value, including the initial
 * null, blanks the text, forces transparency and removes the back button.
 */
package com.syvonix.lib.applet.page.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.display.ToolbarUtils;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.main.FinAppDataSource;

import org.jetbrains.anko.DimensionsKt;

/**
 * Toolbar with a capsule button bar, a loading indicator and an optional centered title
 */
public class NavigationBar extends Toolbar {

    /**
     * Public hook run by the more button; while it is null, taps on that button do nothing.
     */
    public OnClickListener onMoreClickListener;

    private RelativeLayout buttonContainer;
    private View buttonDivider;
    private ImageButton moreButton;
    private ImageButton closeButton;
    private ProgressBar loadingView;
    private String navigationStyle;
    private TextView titleView;  //当title居中时使用的自己的titleTextView, 而非系统默认的TitleTextView.

    public NavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the back arrow tinted with color. mutate() gives this toolbar its own drawable state,
     * so the SRC_IN filter, here and later in setTitleTextColor, does not recolor other users of
     * the same resource.
     */
    private void setBackIcon(Context context, @ColorInt int color) {
        Drawable backDrawable = AppCompatResources.getDrawable(context, R.drawable.fin_applet_ic_arrow_back);

        if (backDrawable != null) {
            backDrawable = backDrawable.mutate();
            backDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        setNavigationIcon(backDrawable);
        setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * Sends the whole task to the background instead of finishing it. The cast requires the
     * context given to initView to be an Activity.
     */
    private static void moveAppToBack(Context context, View v) {
        ((Activity) context).moveTaskToBack(true);
    }

    private void onBackClick(View v) {
        goBack(v.getContext());
    }

    /**
     * Only the exact values CENTER_HORIZONTAL and CENTER count, so a combined value such as
     * CENTER_HORIZONTAL | TOP returns false.
     */
    private boolean isTitleCentered(final FinAppConfig.UIConfig uiConfig) {
        final int titleGravity = uiConfig.getNavigationBarTitleTextLayoutGravity();
        return titleGravity == Gravity.CENTER_HORIZONTAL || titleGravity == Gravity.CENTER;
    }

    private void initView(Context context) {
        // The back icon starts black; applyBackIcon or setTitleTextColor retint it later.
        setBackIcon(context, ContextCompat.getColor(context, android.R.color.black));
        @SuppressLint("InflateParams")
        View buttonBar = LayoutInflater.from(context).inflate(R.layout.fin_applet_toolbar_button, null);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(buttonBar, lp);
        buttonContainer = buttonBar.findViewById(R.id.rl_button_container);
        buttonDivider = buttonBar.findViewById(R.id.fl_button_divider);
        moreButton = buttonBar.findViewById(R.id.btn_more);
        closeButton = buttonBar.findViewById(R.id.btn_close);
        // Close does not finish the page; it moves the task to the back.
        closeButton.setOnClickListener(v -> moveAppToBack(context, v));
        moreButton.setOnClickListener(this::onMoreClick);

        // The spinner is 20 dp square, sits at the end edge with a 20 dp right margin, and stays
        // hidden until showLoading is called.
        loadingView = new ProgressBar(context);
        loadingView.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.fin_applet_anim_navigation_loading));
        int childSize = DimensionsKt.dip(context, 20);
        Toolbar.LayoutParams loadingParams = new Toolbar.LayoutParams(childSize, childSize);
        loadingParams.gravity = Gravity.END;
        loadingParams.rightMargin = childSize;
        addView(loadingView, loadingParams);
        hideLoading();

        // The custom title is a single line, ellipsized at the end once it is wider than 160 dp,
        // and styled like the action bar title. Before API 23, only the two-argument
        // setTextAppearance is available.
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        titleView.setMaxWidth(DimensionsKt.dip(context, 160));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextAppearance(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        } else {
            titleView.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        }

        Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        addView(titleView, titleParams);

        // applyUiConfig must run after titleView exists, because it sets that view's visibility
        // and text appearance.
        applyUiConfig();
    }

    private void onMoreClick(View v) {
        if (onMoreClickListener != null) {
            onMoreClickListener.onClick(v);
        }
    }

    private void clearBackIcon() {
        setNavigationIcon(null);
        setNavigationOnClickListener(null);
    }

    /**
     * With no UI config nothing changes, so the centered title view stays visible with its default
     * style.
     */
    private void applyUiConfig() {
        final FinAppConfig.UIConfig uiConfig = FinAppDataSource.appConfig.getUiConfig();
        if (uiConfig != null) {
            setNavButtonBackground(uiConfig);
            titleView.setVisibility(isTitleCentered(uiConfig) ? View.VISIBLE : View.GONE);
            setTitleTextAppearance(uiConfig);
        }
    }

    /**
     * Read again on each setTitle call rather than cached, so it follows the current config.
     */
    private boolean isTitleCenteredInConfig() {
        final FinAppConfig.UIConfig uiConfig = FinAppDataSource.appConfig.getUiConfig();
        return uiConfig != null && isTitleCentered(uiConfig);
    }

    /**
     * Null, the value before setNavigationStyle is called, counts as not default.
     */
    private boolean isDefaultNavigationStyle() {
        return "default".equals(navigationStyle);
    }

    /**
     * Clears the navigation button background only when the config asks for it; otherwise the
     * existing background stays.
     */
    private void setNavButtonBackground(final FinAppConfig.UIConfig uiConfig) {
        if (uiConfig.isClearNavigationBarNavButtonBackground()) {
            ToolbarUtils.setNavigationButtonBackground(this, null);
        }
    }

    /**
     * Zero or negative resource ids are ignored. A positive id goes both to the centered view and,
     * through Toolbar's own two-argument method, to the built-in title, so either title mode gets
     * the style.
     */
    private void setTitleTextAppearance(final FinAppConfig.UIConfig uiConfig) {
        int titleTextAppearance = uiConfig.getNavigationBarTitleTextAppearance();
        if (titleTextAppearance > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(titleTextAppearance);
            } else {
                titleView.setTextAppearance(getContext(), titleTextAppearance);
            }
            setTitleTextAppearance(getContext(), titleTextAppearance);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity, then calls
     * its onBackPressed. If the chain ends without an Activity, nothing happens.
     */
    public void goBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            goBack(((ContextWrapper) context).getBaseContext());
        }
    }

    /**
     * Replaces the back icon only when alwaysShow is true or the style is default; otherwise the
     * current icon, if any, stays.
     */
    public void applyBackIcon(Context context, @ColorInt int color, boolean alwaysShow) {
        if (alwaysShow || isDefaultNavigationStyle()) {
            setBackIcon(context, color);
        }
    }

    /**
     * Both branches only decide whether to clear. A true clearNavigationOption clears, and so does
     * a missing config or one without the always-show flag. No branch installs an icon; when the
     * flag is set, the current icon is simply kept.
     */
    public void updateBackButton(boolean clearNavigationOption) {
        boolean showBackBtn = true;

        if (clearNavigationOption) {
            showBackBtn = false;
        } else {
            final FinAppConfig.UIConfig uiConfig = FinAppDataSource.appConfig.getUiConfig();
            if (uiConfig == null || !uiConfig.isAlwaysShowBackInDefaultNavigationBar()) {
                showBackBtn = false;
            }
        }

        if (!showBackBtn) {
            clearBackIcon();
        }
    }

    /**
     * Sizes the capsule by how many buttons show. isOpen controls the more button and isPages the
     * close button. Both together give 87 dp plus the divider, one alone gives 43 dp, and neither
     * gives width 0. The width is written into the container's existing params object.
     */
    public void updateButtonsVisibility(boolean isOpen, boolean isPages) {
        ViewGroup.LayoutParams params = buttonContainer.getLayoutParams();

        if (isOpen && isPages) {
            moreButton.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            buttonDivider.setVisibility(VISIBLE);
            params.width = DimensionsKt.dip(this, 87);
        } else if (isOpen) {
            moreButton.setVisibility(VISIBLE);
            closeButton.setVisibility(GONE);
            buttonDivider.setVisibility(GONE);
            params.width = DimensionsKt.dip(this, 43);
        } else if (isPages) {
            moreButton.setVisibility(GONE);
            closeButton.setVisibility(VISIBLE);
            buttonDivider.setVisibility(GONE);
            params.width = DimensionsKt.dip(this, 43);
        } else {
            moreButton.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            buttonDivider.setVisibility(GONE);
            params.width = 0;
        }
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public RelativeLayout getButtonContainer() {
        return buttonContainer;
    }

    public String getNavigationStyle() {
        return navigationStyle;
    }

    /**
     * Any style other than default makes the toolbar transparent, whatever color was passed in.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (!isDefaultNavigationStyle()) {
            color = ContextCompat.getColor(getContext(), android.R.color.transparent);
        }
        super.setBackgroundColor(color);
    }

    /**
     * 设置胶囊按钮 light 或 dark 模式下的样式
     */
    public void setButtonStyle(String buttonColor) {
        // Any value other than "light", including null, selects the dark set of capsule drawables
        // and colors.
        if ("light".equals(buttonColor)) {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_light);
            buttonDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_80ffffff));
            moreButton.setImageResource(R.drawable.miniapps_more_light);
            closeButton.setImageResource(R.drawable.miniapps_close_light);
        } else {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_dark);
            buttonDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_26000000));
            moreButton.setImageResource(R.drawable.miniapps_more_dark);
            closeButton.setImageResource(R.drawable.miniapps_close_dark);
        }
    }

    /**
     * Leaving the default style also clears the back icon and its click listener. Switching back
     * to default does not restore them; applyBackIcon does that.
     */
    public void setNavigationStyle(String navigationStyle) {
        this.navigationStyle = navigationStyle;
        if (!isDefaultNavigationStyle()) {
            updateBackButton(true);
        }
    }

    /**
     * Subtitles appear only in the default style; every other style sets an empty subtitle.
     */
    @Override
    public void setSubtitle(int resId) {
        if (isDefaultNavigationStyle()) {
            super.setSubtitle(resId);
        } else {
            super.setSubtitle("");
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (!isDefaultNavigationStyle()) {
            subtitle = "";
        }
        super.setSubtitle(subtitle);
    }

    /**
     * In the default style the text goes to the custom centered view when the config centers
     * titles, and to Toolbar's built-in title otherwise. In other styles the built-in title is
     * emptied. Text set in one mode is not copied to the other view.
     */
    @Override
    public void setTitle(int resId) {
        if (isDefaultNavigationStyle()) {
            if (isTitleCenteredInConfig()) {
                titleView.setText(resId);
            } else { //非居中的模式下(比如左)的文字, 使用标题栏的默认标题的tv表现
                super.setTitle(resId);
            }
        } else {
            super.setTitle("");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (isDefaultNavigationStyle()) {
            if (isTitleCenteredInConfig()) {
                titleView.setText(title);
            } else {
                super.setTitle(title);
            }
        } else {
            super.setTitle("");
        }
    }

    /**
     * Keeps both title views and the back arrow in one color. The arrow is tinted in place, which
     * relies on the mutate in setBackIcon.
     */
    @Override
    public void setTitleTextColor(@ColorInt int color) {
        super.setTitleTextColor(color);
        titleView.setTextColor(color);
        Drawable backBtn = getNavigationIcon();
        if (backBtn != null) {
            backBtn.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }
}
