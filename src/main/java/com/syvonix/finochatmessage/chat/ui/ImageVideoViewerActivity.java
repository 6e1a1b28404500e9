/*
 * Shows a full-screen, swipeable pager of images and videos whose list, start index, room id and
 * flags arrive as intent extras. Launcher builds that intent and may start the activity with a
 * shared-element transition from a thumbnail. onCreate reads the extras, creates the loader,
 * pager, watermark and more button in that order, and reports a view trace. When the user reaches
 * the first or last page, the loader is asked for older or newer items and feeds them back into
 * the adapter. The adapter is created in setupPager, and back, finish and destroy all depend on it
 * existing.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.components.content.ScreenShotObserverKt;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.WatermarkUtil;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.widget.DragViewPager;
import com.syvonix.finochatmessage.chat.widget.RoomImageVideoLoader;
import com.syvonix.finochatmessage.convo.adapter.ImageVideoViewerAdapter;
import com.syvonix.utility.views.WatermarkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

/**
 * Registers this screen with the ARouter path shown, beside the explicit Launcher entry point.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/finoroom/imageViewerActivity")
public final class ImageVideoViewerActivity extends BaseActivity {

    /**
     * Built in setupPager. onBackPressed, onDestroy, finishAfterTransition and the loader callback
     * all use it, so they rely on onCreate having reached setupPager.
     */
    private ImageVideoViewerAdapter adapter;

    /**
     * Starts from the "index" extra and follows every page selection. The screenshot and view-done
     * traces read it to pick which URL to report.
     */
    private int pageIndex;

    @Nullable
    private String roomId;

    /**
     * Stays null when the intent carries no room id, so reaching either end of the pager then
     * loads nothing more.
     */
    private RoomImageVideoLoader mediaLoader;

    /**
     * Maps a view id to its looked-up view and is created lazily on first lookup.
     */
    private HashMap viewCache;

    public static final Launcher companion = new Launcher();

    /**
     * Only the static companion instance exists, because the constructor is private.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Builds the intent extras that onCreate reads back under the same keys. Without a
         * thumbnail it starts the activity plainly; with one it runs a scene transition that uses
         * the thumbnail as the shared element.
         */
        public final void launch(
                @NotNull Activity activity,
                @NotNull ArrayList<MediaViewerData> data,
                int pageIndex,
                @Nullable View thumbView,
                @Nullable String roomId,
                boolean showWatermark,
                boolean hideMore
        ) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(data, "data");
            ServiceFactory sf = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(sf, "ServiceFactory.getInstance()");
            AppConfig appConfig = sf.getOptions().appConfig;
            Intrinsics.checkExpressionValueIsNotNull(appConfig, "ServiceFactory.getInstance().options.appConfig");
            // The watermark flag is true only if both the app config and the caller ask for it.
            // For example, showWatermark true with the config off stores false.
            boolean watermark = appConfig.watermark.watermark && showWatermark;
            Intent intent = new Intent(activity, ImageVideoViewerActivity.class)
                    .putParcelableArrayListExtra("mediaData", data)
                    .putExtra("index", pageIndex)
                    .putExtra("roomId", roomId)
                    .putExtra("isWaterMark", watermark)
                    .putExtra("hideMore", hideMore);
            Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(activity, ImageVi…VITY_HIDE_MORE, hideMore)");
            if (thumbView == null) {
                activity.startActivity(intent);
            } else {
                String shareElementName = ViewCompat.getTransitionName(thumbView);
                // A thumbnail with no transition name, or an empty one, falls back to the
                // shared-element name from string resources.
                if (shareElementName == null || shareElementName.length() == 0) {
                    shareElementName = activity.getString(R.string.share_element);
                }

                androidx.core.content.ContextCompat.startActivity(activity, intent,
                        androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                new androidx.core.util.Pair<>(thumbView, shareElementName)).toBundle());
            }
        }
    }

    /**
     * Posted by scheduleHideMore so that the more button disappears after a quiet period.
     */
    private final Runnable hideMoreRunnable = new Runnable() {
        @Override
        public final void run() {
            ImageView imageIvMore = (ImageView) _$_findCachedViewById(R.id.ic_more_img_video);
            Intrinsics.checkExpressionValueIsNotNull(imageIvMore, "ic_more_img_video");
            imageIvMore.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps pageIndex and the drag target in step with the selected page, and triggers paging at
     * the two ends. The constructor keeps only the pager.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        final DragViewPager pager;

        PageChangeListener(DragViewPager pager, ImageVideoViewerActivity activity, ArrayList<MediaViewerData> data) {
            this.pager = pager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageIndex = position;
            // The current position is stored as the pager's tag and then used to look up the view
            // the DragViewPager treats as the one being dragged.
            pager.setTag(pager.getCurrentItem());
            View currentShowView = pager.findViewWithTag(pager.getTag());
            Intrinsics.checkExpressionValueIsNotNull(currentShowView, "findViewWithTag(tag)");
            pager.setCurrentShowView(currentShowView);
            RoomImageVideoLoader loader = mediaLoader;

            if (loader != null) {
                // The first page asks for items before the adapter's first event. The last page
                // asks for items after its last event. For example, with 5 items, selecting
                // position 4 calls searchDown. Middle pages request nothing.
                if (position == 0) {
                    loader.searchUp(adapter.getFirstEventId());
                } else {
                    androidx.viewpager.widget.PagerAdapter pagerAdapter = pager.getAdapter();
                    // A pager without an adapter throws a NullPointerException here.
                    if (pagerAdapter == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(pagerAdapter, "adapter!!");
                    if (position == (pagerAdapter.getCount() - 1)) {
                        loader.searchDown(adapter.getLastEventId());
                    }
                }
            }
        }
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * 更新 more 按钮的过期时间
     */
    @Override
    public boolean dispatchTouchEvent(@Nullable MotionEvent ev) {
        // Each touch anywhere, handled or not, restarts the 4-second hide timer before the event
        // is dispatched.
        scheduleHideMore();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A click opens the room's image-and-video list. With no room id the click does nothing.
     */
    private void setupMoreButton() {
        ((ImageView) _$_findCachedViewById(R.id.ic_more_img_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String roomId1 = roomId;
                if (roomId1 != null) {
                    AnkoInternals.internalStartActivity(
                            ImageVideoViewerActivity.this,
                            ImageAndVideoActivity.class,
                            new Pair[]{TuplesKt.to("roomId", roomId1)}
                    );
                }
            }
        });
        scheduleHideMore();
    }

    /**
     * Shows the more button only for a room when it is not hidden by the intent, then hides it after a delay.
     */
    private final void scheduleHideMore() {
        ImageView imageIvMore = (ImageView) _$_findCachedViewById(R.id.ic_more_img_video);
        // A null or empty room id, or a true "hideMore" extra, keeps the button hidden (8 is
        // View.GONE, 0 is View.VISIBLE).
        boolean hidden = this.roomId == null || this.roomId.length() == 0
                || getIntent().getBooleanExtra("hideMore", false);

        imageIvMore.setVisibility(hidden ? 8 : 0);
        // Removing the pending hide first means repeated touches leave a single hide, 4 seconds
        // after the last touch.
        imageIvMore.removeCallbacks(this.hideMoreRunnable);
        imageIvMore.postDelayed(hideMoreRunnable, 4000L);
    }

    /**
     * Maps the incoming shared element onto the page the adapter currently shows, so the enter
     * transition lands on the displayed item. It runs before super.onCreate so the window
     * transition is in place before content is set.
     */
    private final void setupSharedElements() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(@NotNull List<String> names, @NotNull Map<String, View> sharedElements) {
                    Intrinsics.checkParameterIsNotNull(names, "names");
                    Intrinsics.checkParameterIsNotNull(sharedElements, "sharedElements");
                    super.onMapSharedElements(names, sharedElements);
                    View currentView = adapter.getCurrentView();
                    if (currentView != null) {
                        // Only the first transition name is remapped, matching the single pair
                        // passed by Launcher.
                        sharedElements.put(names.get(0), currentView);
                    }
                }
            });
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setSharedElementEnterTransition(TransitionInflater.from(ImageVideoViewerActivity.this).inflateTransition(R.transition.ssiv_transition));
        }
    }

    /**
     * Runs only when the "isWaterMark" extra is true. It then needs a current session, otherwise a
     * NullPointerException is thrown. A missing display name becomes an empty string.
     */
    private final void showWatermark() {
        if (getIntent().getBooleanExtra("isWaterMark", false)) {
            WatermarkView watermark = (WatermarkView) _$_findCachedViewById(R.id.watermark);
            ServiceFactory sf = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(sf, "ServiceFactory.getInstance()");
            ISessionManager sm = sf.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sm, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sm.getCurrentSession();
            if (session == null) Intrinsics.throwNpe();
            String nickname = session.getMyUser().displayname;
            if (nickname == null) {
                nickname = "";
            }

            watermark.setWatermark(WatermarkUtil.INSTANCE.watermarkUsername(nickname));
            watermark.setDescription(WatermarkUtil.INSTANCE.watermarkCompanyName());
            watermark.setTextColor(645363575);
            watermark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the page listener and drag callbacks, creates the adapter, opens it at pageIndex
     * and sets the drag target. The status bar is hidden after a short delay.
     */
    private final void setupPager(ArrayList<MediaViewerData> data) {
        final DragViewPager pager = (DragViewPager) findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(new ImageVideoViewerActivity.PageChangeListener(pager, ImageVideoViewerActivity.this, data));
        pager.setEventCallback(new DragViewPager.DragEventCallback() {
            @Override
            public void onDragReset() {
                Window window = getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                View decorView = window.getDecorView();
                Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                // When a drag is cancelled, the status bar hides again.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            @Override
            public void onDragStart() {
                Window window = getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                View decorView = window.getDecorView();
                Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                // Clearing all flags shows the status bar again while the page is being dragged.
                decorView.setSystemUiVisibility(0);
            }

            @Override
            public void onDragClose() {
                // Finishing a drag-to-close goes through the same back path as the back key.
                onBackPressed();
            }
        });
        String roomId = this.roomId;
        String safeRoomId;
        if (roomId == null) {
            // The adapter receives an empty string instead of null when there is no room id.
            safeRoomId = "";
        } else {
            safeRoomId = roomId;
        }
        adapter = new ImageVideoViewerAdapter(this, data, safeRoomId);
        ImageVideoViewerAdapter adapter = this.adapter;
        if (adapter != null) {
            pager.setAdapter(adapter);
            pager.setCurrentItem(this.pageIndex);
            pager.setTag(pager.getCurrentItem());
            View currentShowView = pager.findViewWithTag(pager.getTag());
            Intrinsics.checkExpressionValueIsNotNull(currentShowView, "findViewWithTag(tag)");
            pager.setCurrentShowView(currentShowView);
            Context context = pager.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // Leaves a 16dp gap between neighbouring pages.
            pager.setPageMargin(DimensionsKt.dip(context, 16));
            pager.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Window window = ImageVideoViewerActivity.this.getWindow();
                    Intrinsics.checkExpressionValueIsNotNull(window, "window");
                    View decorView = window.getDecorView();
                    Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                    // Flag 4 is SYSTEM_UI_FLAG_FULLSCREEN. It is applied 200 ms after the pager is
                    // set up.
                    decorView.setSystemUiVisibility(4);
                }
            }, 200L);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageVideoViewerAdapter");
            throw null;
        }
    }

    private final void enableCutoutLayout(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The short-edges mode exists from API 28 on, so content may extend into the cutout
            // area.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }

        // Unlike the cutout mode, the translucent status flag is added on every API level.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public boolean slideBackDisable() {
        return true;
    }

    /**
     * Returns the event id of the item on screen as RESULT_OK data, so the caller can tell which
     * item was last shown.
     */
    @Override
    public void finishAfterTransition() {
        Intent intent = (new Intent()).putExtra("eventId", adapter.getCurrentEventId());
        Intrinsics.checkExpressionValueIsNotNull(intent, "Intent().putExtra(Router…pter.getCurrentEventId())");
        setResult(Activity.RESULT_OK, intent);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        // A system UI visibility of 0 means the status bar is visible, so the activity finishes at
        // once. Otherwise the bar is shown first and finishing waits 200 ms.
        if (decorView.getSystemUiVisibility() == 0) {
            super.onBackPressed();
        } else {
            Window currentWindow = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(currentWindow, "window");
            View currentDecorView = currentWindow.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(currentDecorView, "window.decorView");
            currentDecorView.setSystemUiVisibility(0);
            ((DragViewPager) this._$_findCachedViewById(R.id.view_pager)).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ImageVideoViewerActivity.super.onBackPressed();
                }
            }, 200L);
        }

        // Called in both branches right away, even when the actual finish is delayed.
        ImageVideoViewerAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.handleBackPressed();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageVideoViewerAdapter");
            throw null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setupSharedElements();
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        // Cutout mode and the translucent status flag are applied before setContentView.
        enableCutoutLayout(this, window);
        setContentView(R.layout.activity_image_msg_viewer);
        // An unspecified orientation lets the viewer rotate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        final ArrayList<MediaViewerData> data = this.getIntent().getParcelableArrayListExtra("mediaData");
        this.pageIndex = this.getIntent().getIntExtra("index", 0);
        this.roomId = this.getIntent().getStringExtra("roomId");
        // Created before the pager. Its callback touches the adapter only later, when loaded items
        // arrive.
        initLoader();
        ScreenShotObserverKt.onScreenShot(this, new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(@NotNull String path, @NotNull String uri) {
                Intrinsics.checkParameterIsNotNull(path, "<anonymous parameter 0>");
                Intrinsics.checkParameterIsNotNull(uri, "<anonymous parameter 1>");

                DragViewPager curPager = (DragViewPager) _$_findCachedViewById(R.id.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(curPager, "view_pager");
                curPager.getCurrentItem();
                getPageIndex();
                // Reports the adapter's url at pageIndex, which includes items loaded later.
                NetdiskService.INSTANCE.reportTrace(ImageVideoViewerActivity.this.getRoomId(),
                        Operation.SCREENSHOT,
                        adapter.getUrlAt(ImageVideoViewerActivity.this.getPageIndex()),
                        (List<String>) null);
                return Unit.INSTANCE;
            }
        });
        // The initial view trace takes its URL from the intent list, because the adapter does not
        // exist yet.
        NetdiskService.INSTANCE.reportTrace(roomId, Operation.VIEW, ((MediaViewerData) data.get(pageIndex)).getUrl(), (List<String>) null);
        setupPager(data);
        showWatermark();
        setupMoreButton();
    }

    /**
     * Without a room id no loader is created. For "up", new items are prepended and the pager
     * jumps forward by their count so the same item stays in view. For example, 10 items loaded
     * while on position 0 moves the pager to 10. Any other direction appends the items and
     * restores the saved position.
     */
    private final void initLoader() {
        String roomId = this.roomId;
        if (roomId != null)
            mediaLoader = new RoomImageVideoLoader(roomId, new Function2<List<MediaViewerData>, String, Unit>() {
                @Override
                public Unit invoke(@NotNull List<MediaViewerData> data, @NotNull String direction) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    Intrinsics.checkParameterIsNotNull(direction, "direction");
                    if (Intrinsics.areEqual(direction, "up")) {
                        adapter.addData(0, data);
                        ((DragViewPager) _$_findCachedViewById(R.id.view_pager)).setCurrentItem(data.size(), false);
                    } else {
                        DragViewPager pager = (DragViewPager) _$_findCachedViewById(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(pager, "view_pager");
                        int currentItem = pager.getCurrentItem();
                        adapter.addData(null, data);
                        ((DragViewPager) _$_findCachedViewById(R.id.view_pager)).setCurrentItem(currentItem, false);
                    }
                    return Unit.INSTANCE;
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Reports a view-done trace for the URL at pageIndex before calling super.onDestroy. If
        // the adapter was never created, an exception is thrown instead.
        NetdiskService service = NetdiskService.INSTANCE;
        String roomId = this.roomId;
        Operation operation = Operation.VIEWDONE;
        ImageVideoViewerAdapter viewerAdapter = this.adapter;
        if (viewerAdapter != null) {
            service.reportTrace(roomId, operation, viewerAdapter.getUrlAt(this.pageIndex), (List<String>) null);
            super.onDestroy();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageVideoViewerAdapter");
            throw null;
        }
    }

    /**
     * A null result is stored too, but it is looked up again next time, because get returns null
     * for it.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }
}
