/*
 * Splits a flat list of function items into pages of eight and shows each page in a ViewPager as a
 * four-column grid, so a full page is two rows. getCount and instantiateItem share the same page
 * size. instantiateItem builds a RecyclerView over that page's slice of the list, adds it to the
 * container and returns the view itself as the page key.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FuncPagerAdapter extends PagerAdapter {

    private final List<FuncItem> mItems;
    private final Function1<FuncItem, Unit> mItemClickListener;

    public FuncPagerAdapter(@NotNull List<FuncItem> mItems, @Nullable Function1<? super FuncItem, Unit> mItemClickListener) {
        this.mItems = mItems;
        this.mItemClickListener = (Function1<FuncItem, Unit>) mItemClickListener;
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page still counts: 17 items give 3 pages, and an empty list
        // gives none.
        return (int) Math.ceil(mItems.size() / 8.0);
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, final int position) {
        Context context = container.getContext();
        RecyclerView itemView = new RecyclerView(context);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        itemView.setLayoutManager(new GridLayoutManager(context, 4));
        // Page 2 of 17 items covers indices 16 to 17, a single item; the min keeps the last slice
        // in bounds.
        List<FuncItem> items = mItems.subList(position * 8, Math.min((position + 1) * 8, mItems.size()));
        itemView.setAdapter(new FuncAdapter(context, items, mItemClickListener));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        // The key returned by instantiateItem is the page view itself, so a plain equality test
        // matches a view to its key, and destroyItem can cast the key back to a View.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        container.removeView((View) object);
    }
}
