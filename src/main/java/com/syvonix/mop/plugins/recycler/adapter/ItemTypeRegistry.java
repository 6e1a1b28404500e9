package com.syvonix.mop.plugins.recycler.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * Registry of item layouts for a list of D. Each registration pairs a layout and callbacks with a
 * predicate, and that predicate decides which items use the registration.
 */
public interface ItemTypeRegistry<D> {

    /**
     * 注册 D 基于 view type 的 ViewHolder
     * @param itemRes D 布局资源
     * @param holderCreator ViewHolder 创建函数
     * @param onBind D 绑定函数
     * @param payloadBind D 局部刷新绑定函数
     * @param onClick D 点击函数
     * @param predicate 符合本注册要求的条件
     */
    <VH extends RecyclerView.ViewHolder> void addItemType(int itemRes,
                                                  @NotNull Function1<? super View, ? extends VH> holderCreator,
                                                  @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind,
                    @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBind,
                    @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onClick,
                                                  @NotNull Function1<? super D, Boolean> predicate);

    /**
     * Static helper for callers that leave out the optional arguments of addItemType.
     */
    final class DefaultImpls {

        // Fills in the default arguments of addItemType: no payload binding, no click handling
        // and a predicate that accepts every item.
        public static void addItemTypeWithDefaults(ItemTypeRegistry registry, int itemRes, Function1 holderCreator,
                                                   Function3 onBind, Function4 payloadBind, Function3 onClick,
                                                   Function1 predicate, int mask, Object marker) {
            // A non-null marker means the call came through a super call, which this helper does
            // not support, so it throws instead of registering.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: item");
            }
            // Bit n of mask stands for parameter n counted from zero starting at itemRes: 8 =
            // payloadBind, 0x10 = onClick, 0x20 = predicate. Example: mask 0x38 registers with no
            // payload bind, no click and a match-all predicate. A set bit overrides whatever value
            // was passed.
            registry.addItemType(itemRes, holderCreator, onBind,
                    (mask & 8) != 0 ? null : payloadBind,
                    (mask & 0x10) != 0 ? null : onClick,
                    (mask & 0x20) != 0 ? AlwaysTruePredicate.INSTANCE : predicate);
        }
    }
}
