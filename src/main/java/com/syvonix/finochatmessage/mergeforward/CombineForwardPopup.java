/*
 * Shows a full-screen, dimmed popup of options and reports which one was tapped. The constructor
 * inflates the layout, makes this popup the click listener of each direct child of the ll_pop
 * container, and dismisses the popup when a touch is released above that container. onClick hands
 * the tapped child's view id to the callback given at construction, so callers tell options apart
 * by their R.id values.
 */
package com.syvonix.finochatmessage.mergeforward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CombineForwardPopup extends PopupWindow implements View.OnClickListener {
    private Function1<? super Integer, Unit> itemClickListener;

    public CombineForwardPopup(@NotNull Context context, @NotNull Function1<? super Integer, Unit> onItemClickListener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.fino_popup_combine_forward,null);
        // A layout whose root is not a ViewGroup leaves parent null, and throwNpe then fails
        // construction.
        ViewGroup parent = (ViewGroup) (contentView instanceof ViewGroup ? contentView : null);
        if (parent == null) {
            Intrinsics.throwNpe();
        }
        ViewGroup llPop = (ViewGroup) (parent.findViewById(R.id.ll_pop));
        setContentView(parent);
        setOutsideTouchable(true);
        setFocusable(true);
        // The popup fills the window, so every touch outside the list lands on parent.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Translucent black background dims the screen behind the popup.
        setBackgroundDrawable(new ColorDrawable(0x60000000));
        int firstIndex = 0;
        if (llPop == null) {
            Intrinsics.throwNpe();
        }

        int childCount = llPop.getChildCount();

        // Only direct children get the listener, so an option must be a child of ll_pop itself,
        // not nested deeper.
        for(int index = firstIndex; index < childCount; ++index) {
            llPop.getChildAt(index).setOnClickListener(this);
        }
        // Dismiss when the touch is released above the option list
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Both getTop and getY are in parent's coordinates; e.g. with the list top at 1500
                // px, releasing at y=1200 dismisses, while releasing at y=1600 does not.
                int llPopHeight = llPop.getTop();
                Intrinsics.checkExpressionValueIsNotNull(motionEvent,"motionEvent");
                float y = motionEvent.getY();

                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && y < llPopHeight) {
                    dismiss();
                }
                return true;
            }
        });
        itemClickListener=onItemClickListener;
    }

    @Override
    public void onClick(@Nullable View view) {
        this.itemClickListener.invoke(view.getId());
    }


}
