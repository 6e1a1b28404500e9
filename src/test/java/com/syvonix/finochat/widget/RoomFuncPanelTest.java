package com.syvonix.finochat.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The function panel under an input box: album, camera, video and (when the config has it) file; a tap reports its type. */
public class RoomFuncPanelTest extends AppStart {

    /** Shows the panel in the activity and taps each item of its first page; returns the items' names. */
    private static List<String> tapEach(Activity activity, View panel) {
        activity.setContentView(panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        RecyclerView page = (RecyclerView) ((ViewPager) ((ViewGroup) panel).getChildAt(0)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View item = page.getChildAt(i);
            names.add(((TextView) item.findViewById(R.id.name)).getText().toString());
            click(item);
        }
        return names;
    }

    @Test
    public void panelListsItsFunctionsAndReportsTheTappedOne() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FuncType> tapped = new ArrayList<>();

        View panel = RoomFuncKt.createNoticeFuncView(activity, type -> {
            tapped.add(type);
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList("相册", "拍照", "拍摄", "文件"), tapEach(activity, panel));
        assertEquals(Arrays.asList(FuncType.ALBUM, FuncType.CAMERA, FuncType.CAMERA_VIDEO, FuncType.FILE), tapped);

        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.file = false;
        View noFile = RoomFuncKt.createNoticeFuncView(activity, type -> Unit.INSTANCE);
        assertEquals(Arrays.asList("相册", "拍照", "拍摄"), tapEach(activity, noFile));
    }
}
