/*
 * Builds a panel of functions in code: a vertical layout with a 200dp-high ViewPager of function
 * items and a centred dot indicator below it. createItems assembles the entries and passes each
 * one through addItem to FuncItemAdder. The pager adapter gets both the list and a click callback
 * that hands only the tapped item's FuncType to the caller's listener. The list is rebuilt from
 * the current app configuration on every call, so the file entry appears only when the room menu
 * flag enables it.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.components.view.ViewKt;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import com.viewpagerindicator.CirclePageIndicator;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RoomFuncKt {

    @NotNull
    public static final View createNoticeFuncView(@NotNull Context context,
                                                  @NotNull Function1<? super FuncType, Unit> itemClickListener) {
        LinearLayout root = new LinearLayout(context);
        Context rootCtx = root.getContext();
        // dip converts 10 density-independent units to pixels for this context's display, so the
        // padding scales with screen density.
        ViewKt.setPadding(root, DimensionsKt.dip(rootCtx, 10));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewPager mViewPager = new ViewPager(context);

        Context mViewPagerCtx = mViewPager.getContext();
        int height = DimensionsKt.dip(mViewPagerCtx, 200);

        mViewPager.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        CirclePageIndicator indicator = new CirclePageIndicator(context);
        indicator.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicator.setCentered(true);

        Context indicatorCtx = indicator.getContext();
        indicator.setRadius(DimensionsKt.dip(indicatorCtx, 4));
        indicator.setStrokeWidth(0);
        indicator.setFillColor(Color.parseColor("#8b8b8b"));
        indicator.setPageColor(Color.parseColor("#cdcdcd"));
        root.addView(mViewPager);
        root.addView(indicator);
        // The adapter is set before the indicator is bound in the step after, because binding a
        // pager indicator expects the pager to already have an adapter.
        mViewPager.setAdapter(new FuncPagerAdapter(createItems(context),
                new Function1<FuncItem, Unit>() {

                    @Override
                    public Unit invoke(FuncItem itemFuncItem) {
                        itemClickListener.invoke(itemFuncItem.getType());
                        return Unit.INSTANCE;
                    }
                }));
        indicator.setViewPager(mViewPager);
        return root;
    }

    @NotNull
    private static final List<FuncItem> createItems(@NotNull Context context) {
        List<FuncItem> items = new ArrayList<>();
        addItem(items, FuncType.ALBUM,R.drawable.input_add_photo,
                context.getString(R.string.album));
        addItem(items, FuncType.CAMERA,R.drawable.input_add_camera,
                context.getString(R.string.take_picture));
        addItem(items, FuncType.CAMERA_VIDEO,R.drawable.sdk_expand_ic_video,
                context.getString(R.string.take_video));
        AppConfig config = ServiceFactory.getInstance().getOptions().appConfig;
        // With the file flag off the list holds three entries, and with it on it holds four.
        if (config.roomMenu.file) {
            addItem(items, FuncType.FILE, R.drawable.input_add_files,
                    context.getString(R.string.file));
        }
        return items;
    }

    private static void addItem(List<FuncItem> items, FuncType type, int icon, String name) {
        FuncItemAdder.INSTANCE.invoke(items, type, icon, name);
    }
}
