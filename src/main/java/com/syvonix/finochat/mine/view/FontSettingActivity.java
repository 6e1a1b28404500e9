/*
 * Screen for choosing the chat font size with a CustomSeekBar. onCreate loads the layout and the
 * user's avatar, then sets the bar to the stored font style index before registering the listener.
 * Each drag by the user saves the new index, applies the matching theme style from ThemeKit and
 * resizes the three preview text views to the theme's Bubble_textSize. The _$_ methods keep a
 * per-activity cache from view id to view, which both onCreate and the lazy text-view list read.
 */
package com.syvonix.finochat.mine.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.repository.ThemeKit;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class FontSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private HashMap _$_findViewCache;
    /**
     * The list is built on first use, which has to come after setContentView; after that the three
     * views are held for the activity's lifetime rather than looked up on each change.
     */
    private final Lazy<List<TextView>> textViews$delegate = LazyKt.lazy(new Function0<List<TextView>>() {
        @Override
        @NotNull
        public final List<TextView> invoke() {
            return Arrays.asList((TextView) _$_findCachedViewById(R.id.textView), (TextView) _$_findCachedViewById(R.id.textView2), (TextView) _$_findCachedViewById(R.id.textView3));
        }
    });

    private final List<TextView> getTextViews() {
        return this.textViews$delegate.getValue();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A miss also stores a null result, but get returns null for it again, so an id that is
        // absent from the layout is searched for on every call.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fc_activity_font_setting);
        initToolBar((Toolbar) _$_findCachedViewById(R.id.toolbar), null);
        ImageView imageView = (ImageView) _$_findCachedViewById(R.id.avatarMe);
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // Without a current session, the avatar is requested for an empty user id instead of the
        // load being skipped.
        String myUserId = currentSession != null ? currentSession.getMyUserId() : null;
        if (myUserId == null) {
            myUserId = "";
        }
        ImageLoaders.userAvatarLoader().loadByUserId(imageView.getContext(), myUserId, imageView);
        CustomSeekBar customSeekBar = (CustomSeekBar) _$_findCachedViewById(R.id.seekBar);
        customSeekBar.setProgress(Preferences.INSTANCE.getFontStyle());
        ((CustomSeekBar) _$_findCachedViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are saved and restyle the screen; progress set from code
        // is ignored.
        if (fromUser) {
            Preferences.INSTANCE.setFontStyle(progress);
            // The progress is used directly as an index into ThemeKit's font style list, so the
            // bar's max must not exceed that list's last index. Passing true makes the style
            // override attributes already set in the theme.
            getTheme().applyStyle(((Number) ThemeKit.INSTANCE.getFontStyles().get(progress)).intValue(), true);
            for (TextView textView : getTextViews()) {
                // Pixels, matching the size read from Bubble_textSize in the theme just
                // restyled.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceKt.attrDimensionPixelSize(this, R.attr.Bubble_textSize));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(@Nullable SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(@Nullable SeekBar seekBar) {
    }
}
