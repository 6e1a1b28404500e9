/*
 * A RelativeLayout that inflates its own layout. It shows a horizontal list of chosen items and a
 * confirm button whose label carries the selected count and which is enabled only when that count
 * is above zero. The button, the list and the label format are all resolved lazily, so their
 * findViewById lookups run only after the constructor has inflated the layout. The constructor
 * then sets the label for zero selected. Callers supply the list adapter with setAdapter, refresh
 * the label through updateConfirmButton or its list form, and attach click handling with
 * setButtonListener.
 */
package com.syvonix.finochat.finocontacts.contact.customed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * 选择类界面使用的容器View，展示已经选择的条目列表和确认按钮
 */
public final class SelectorContainerView extends RelativeLayout {
    /**
     * Read once, on first use, through ConfirmTextProvider built from the constructor's context.
     */
    private final Lazy mButtonStringRes;
    private final Lazy mBtnConfirm;

    private final Lazy recyclerView;

    public SelectorContainerView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mButtonStringRes = LazyKt.lazy(new ConfirmTextProvider(context));
        mBtnConfirm = LazyKt.lazy(new Function0<Button>() {
            @Override
            public final Button invoke() {
                return (Button) findViewById(R.id.btnConfirm);
            }
        });
        recyclerView = LazyKt.lazy(new Function0<RecyclerView>() {
            @Override
            public final RecyclerView invoke() {
                return (RecyclerView) findViewById(R.id.selectedRoomsView);
            }
        });
        // This must come before updateConfirmButton below. The first read of the button lazy runs
        // findViewById and caches whatever it finds.
        LayoutInflater.from(context).inflate(R.layout.finocontacts_layout_selected_items,this,true);
        updateConfirmButton(0, 0);
    }

    private final Button getMBtnConfirm() {
        return (Button) this.mBtnConfirm.getValue();
    }

    /**
     * 确认按钮文本的格式串，参数依次为 [selected，enabled]
     */
    private final String getMButtonStringRes() {
        return (String) this.mButtonStringRes.getValue();
    }
    private final RecyclerView getRecyclerView() {
        return (RecyclerView) recyclerView.getValue();
    }
    /**
     * The format receives selected and then enabled. For example, selected 3 and enabled 9 pass 3
     * and 9 to the format, and the button is enabled because 3 is above zero.
     */
    public final void updateConfirmButton(int selected,int enabled){
        getMBtnConfirm().setText(String.format(this.getMButtonStringRes(),selected,enabled));
        getMBtnConfirm().setEnabled(selected>0);
    }

    /**
     * Scrolls to index size minus one. A list of 5 items scrolls to position 4.
     */
    public final <T> void scrollToLast(@NotNull final List<? extends T> model){
        getRecyclerView().smoothScrollToPosition(model.size()-1);
    }
    public final <T> void updateConfirmButtonWithList(@NotNull List<? extends T> model,int enabled){
        updateConfirmButton(model.size(),enabled);
    }

    @NotNull
    public final Button getConfirmBtn(){
        return getMBtnConfirm();
    }


    /**
     * Each call installs a new horizontal LinearLayoutManager before attaching the adapter, so the
     * items run in one row.
     */
    public final void  setAdapter(@NotNull RecyclerView.Adapter<?> adapter){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        getRecyclerView().setLayoutManager(linearLayoutManager);
        getRecyclerView().setAdapter(adapter);
    }
    public final void setButtonListener(@NotNull View.OnClickListener listener){
        getMBtnConfirm().setOnClickListener(listener);
    }
}
