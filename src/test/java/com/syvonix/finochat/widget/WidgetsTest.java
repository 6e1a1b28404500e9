package com.syvonix.finochat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.custom.BubbleLinearLayout;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finocustomerservice.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        PasswordView view = new PasswordView(RuntimeEnvironment.getApplication());
        EditText edit = view.findViewById(R.id.et_password);
        edit.setText(" secret ");
        View eye = view.findViewById(R.id.iv_swan_eye);

        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals("secret", view.getContent());
    }

    private static ViewOriginalImageView originalImageBar(List<String> calls, int status) {
        ViewOriginalImageView bar = new ViewOriginalImageView(RuntimeEnvironment.getApplication(), null);
        bar.init(2048, new ViewOriginalImageView.Callback() {
            @Override
            public void onCancelDownloading() {
                calls.add("cancel");
            }

            @Override
            public void onStartToDownload() {
                calls.add("start");
            }
        });
        bar.updateStatus(status);
        return bar;
    }

    /** A tap downloads from the default, canceled or failed state only; progress shows while downloading. */
    @Test
    public void originalImageBarStartsDownloadsOnlyWhenNotLoadedOrLoading() {
        List<String> calls = new ArrayList<>();
        ViewOriginalImageView bar = originalImageBar(calls, ViewOriginalImageView.STATUS_DEFAULT);
        TextView text = bar.findViewById(R.id.tvViewOriginalImage);
        assertEquals("查看原图(2KB)", text.getText().toString());
        bar.performClick();
        assertEquals(Arrays.asList("start"), calls);

        bar.updateStatus(ViewOriginalImageView.STATUS_DOWNLOADING);
        bar.updateProgress(42);
        assertEquals("42%", text.getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ivCancelViewOriginalImage).getVisibility());

        originalImageBar(calls, ViewOriginalImageView.STATUS_SUCCESS).performClick();
        originalImageBar(calls, ViewOriginalImageView.STATUS_DOWNLOADING).performClick();
        originalImageBar(calls, ViewOriginalImageView.STATUS_FAILURE).performClick();
        assertEquals(Arrays.asList("start", "start"), calls);
    }

    /** The share sheet shows only the rows it was asked for; a tap closes it and runs that row's callback. */
    @Test
    public void shareSheetRunsTheTappedRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> shared = new ArrayList<>();
        ShareWechatFragment sheet = new ShareWechatFragment(true, false, () -> {
            shared.add("friends");
            return Unit.INSTANCE;
        }, null);
        sheet.show(activity.getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();

        View root = sheet.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_wechat_friends).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_wechat_circle).getVisibility());
        root.findViewById(R.id.rl_wechat_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("friends"), shared);
        assertFalse(sheet.isAdded());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** A share sheet the system recreates (rotation) has lost its rows' callbacks, so it is closed rather than left dead. */
    @Test
    public void recreatedShareSheetIsClosed() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new ShareWechatFragment(true, false, () -> Unit.INSTANCE, null).show(controller.get().getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The function panel shows eight functions a page; a tap on a cell reports its function. */
    @Test
    public void functionPanelPagesByEightAndReportsTheTappedFunction() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<FuncItem> items = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            items.add(new FuncItem(FuncType.values()[i], android.R.drawable.ic_menu_add, "f" + i, i));
        }
        List<String> tapped = new ArrayList<>();
        FuncPagerAdapter adapter = new FuncPagerAdapter(items, item -> {
            tapped.add(item.getName());
            return Unit.INSTANCE;
        });
        assertEquals(3, adapter.getCount());

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        RecyclerView lastPage = (RecyclerView) adapter.instantiateItem(container, 2);
        lastPage.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lastPage.layout(0, 0, 480, 800);
        assertEquals(1, lastPage.getChildCount());
        TextView name = lastPage.getChildAt(0).findViewById(R.id.name);
        assertEquals("f16", name.getText().toString());
        lastPage.getChildAt(0).performClick();
        assertEquals(Arrays.asList("f16"), tapped);
    }

    /** A bubble layout with no background of its own is still drawn clipped to its outline. */
    @Test
    public void aBubbleLayoutWithoutABackgroundIsClippedToItsOutline() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(new BubbleLinearLayout(RuntimeEnvironment.getApplication()), 100, 60);
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 60);
        List<Path> clips = new ArrayList<>();
        parent.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                clips.add(path);
                return super.clipPath(path);
            }
        });
        assertEquals(1, clips.size());
    }

    /** New text set after an expand takes its own height, not the one the expand left. */
    @Test
    public void newTextAfterAnExpandTakesItsOwnHeight() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        text.setId(com.syvonix.finocustomerservice.R.id.expandable_text);
        TextView toggle = new TextView(context);
        toggle.setId(com.syvonix.finocustomerservice.R.id.expand_collapse);
        ExpandableTextView view = new ExpandableTextView(context) {
            {
                addView(text);
                addView(toggle);
                onFinishInflate();
            }
        };
        FrameLayout parent = new FrameLayout(context);
        parent.addView(view);
        Runnable layout = () -> {
            parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            parent.layout(0, 0, 480, parent.getMeasuredHeight());
        };
        view.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        layout.run();
        view.onClick(toggle);
        android.view.animation.Animation expand = view.getAnimation();
        expand.setStartTime(0);
        expand.getTransformation(expand.getDuration(), new android.view.animation.Transformation());
        layout.run();

        view.setText("one line");
        layout.run();
        assertEquals(text.getHeight(), view.getHeight());
    }

    /** Scrolling near the end asks for pages 1, 2, ... once each; no more data stops it; a reset starts over. */
    @Test
    public void endlessScrollAsksForEachNextPageOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener endless = new EndlessRecyclerViewScrollListener(list.getLayoutManager(),
                (page, total, view) -> {
                    pages.add(page);
                    return Unit.INSTANCE;
                }, 2);
        int[] count = {10};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setHeight(100);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        activity.setContentView(list);
        Runnable scrollToEnd = () -> {
            list.scrollToPosition(count[0] - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            endless.onScrolled(list, 0, 10);
        };

        scrollToEnd.run();
        scrollToEnd.run();
        assertEquals(Arrays.asList(1), pages);
        count[0] = 20;
        list.getAdapter().notifyDataSetChanged();
        scrollToEnd.run();
        assertEquals(Arrays.asList(1, 2), pages);
        endless.setHasMoreData(false);
        scrollToEnd.run();
        assertEquals(Arrays.asList(1, 2), pages);
        endless.resetState();
        count[0] = 10;
        list.getAdapter().notifyDataSetChanged();
        scrollToEnd.run();
        scrollToEnd.run();
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }
}
