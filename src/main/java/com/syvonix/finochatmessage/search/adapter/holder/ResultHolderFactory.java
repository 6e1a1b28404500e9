/*
 * Maps a result view-type string to an integer type, and each integer type to a layout plus a
 * function that builds the row holder. The constructor registers the file and url descriptors in a
 * SparseArray. createViewHolder looks a type up, inflates its layout and wraps the view with the
 * function. bindHolder passes the holder the event together with the event's header field.
 */
package com.syvonix.finochatmessage.search.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class ResultHolderFactory {
    /**
     * Keyed by the integer view type. It is filled only in the constructor, with types 1 and 2.
     */
    private final SparseArray<ResultHolderFactory.HolderDescriptor> holderTypes;
    @NotNull
    private final Context context;

    static {
        new ResultHolderFactory.Companion(null);
    }

    private final BaseResultViewHolder createHolder(ViewGroup parent, ResultHolderFactory.HolderDescriptor descriptor) {
        // Inflating with attachToRoot false keeps the parent's layout params and leaves attaching
        // to RecyclerView.
        View v = LayoutInflater.from(this.context).inflate(descriptor.getLayoutRes(), parent, false);
        Function1<View, BaseResultViewHolder> constructor = descriptor.getConstructor();
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return constructor.invoke(v);
    }

    private final void registerHolder(int type, Function1<? super View, ? extends BaseResultViewHolder> constructor, int layoutRes) {
        // Registering the same type again replaces the earlier descriptor.
        this.holderTypes.put(type, new ResultHolderFactory.HolderDescriptor(constructor, layoutRes));
    }

    public final int getViewTypeFor(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // The string is matched by hash and then by equals. "file" gives 1, "url" gives 2, and any
        // other string, including the empty one, gives 0.
        byte typeIndex = -1;
        switch(type.hashCode()) {
            case 3143036:
                if (type.equals("file")) {
                    typeIndex = 1;
                }
                break;
            case 116079:
                if (type.equals("url")) {
                    typeIndex = 2;
                }
        }

        switch(typeIndex) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                // Type 0 has no registered descriptor, so rows can only be created once the view
                // type is file or url.
                return 0;
        }
    }

    @NotNull
    public final BaseResultViewHolder createViewHolder(@Nullable ViewGroup parent, int viewType) {
        ResultHolderFactory.HolderDescriptor desc = (ResultHolderFactory.HolderDescriptor)this.holderTypes.get(viewType);
        if (desc == null) {
            // Reached for any type without a descriptor, such as 0.
            throw new NullPointerException("Must add ViewHolder by registerHolder().");
        } else {
            return this.createHolder(parent, desc);
        }
    }

    public final void bindHolder(@NotNull BaseResultViewHolder holder, @NotNull Event results) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(results, "results");
        holder.bind(results, results.header);
    }

    public ResultHolderFactory(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.holderTypes = new SparseArray();
        this.registerHolder(1, FileHolderConstructor.INSTANCE, R.layout.finochatmessage_item_search_result_file);
        this.registerHolder(2, UrlHolderConstructor.INSTANCE, R.layout.finochatmessage_item_search_result_url);
    }

    /**
     * Pairs a holder-building function with the layout resource that function expects. Both values
     * are fixed at construction.
     */
    public final class HolderDescriptor {
        @NotNull
        private final Function1<View, BaseResultViewHolder> constructor;
        private final int layoutRes;


        @NotNull
        public final Function1<View, BaseResultViewHolder> getConstructor() {
            return this.constructor;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        public HolderDescriptor(@NotNull Function1<? super View, ? extends BaseResultViewHolder> constructor, int layoutRes) {
            Intrinsics.checkParameterIsNotNull(constructor, "constructor");
            // The cast narrows the wildcard function type. It holds because the function is only
            // invoked with a View, and its result is used as a BaseResultViewHolder.
            this.constructor = (Function1<View, BaseResultViewHolder>) constructor;
            this.layoutRes = layoutRes;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
