/*
 * Turns a layout resource id into a function that inflates that layout for a given parent.
 * MultiTypeDelegate.addItemType wraps each registered itemRes in one, and ViewHolderFactory calls
 * it to build each new item view.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LayoutInflaterFunction extends Lambda<View> implements Function1<ViewGroup, View> 
{
	
	final int itemRes;
	
    LayoutInflaterFunction(int itemRes) 
	{
		super(1);
		this.itemRes = itemRes;
	}

	@Override
    public final View invoke(@NotNull ViewGroup parent) 
	{
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Passing false for attachToRoot uses the parent only for layout params; RecyclerView
        // attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemRes, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026e(itemRes, parent, false)");
        return view;
    }
}
