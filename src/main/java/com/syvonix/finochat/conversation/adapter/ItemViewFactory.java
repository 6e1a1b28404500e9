/*
 * Builds and binds RecyclerView row holders from a table of view types. Each type maps to a
 * creator function and a layout resource. Callers register types first, then ask for a model's
 * view type, a holder for that type, and a bind of a holder to a model. A type with no
 * registration gets the default summary row, so createViewHolder always returns a holder.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.conversation.adapter.holder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ItemViewFactory {

    @NotNull
    private final MXSession session;

    @NotNull
    private final Context context;
    /**
     * Keyed by view type, so registering the same type again replaces the earlier creator and
     * layout.
     */
    private final SparseArray<ItemSpec> holders;
    private final LayoutInflater inflater;

    static {
        new Companion(null);
    }

    /**
     * A new default spec is built on each lookup miss rather than cached.
     */
    private final ItemSpec defaultSpec() {
        return new ItemSpec(SummaryCreator.INSTANCE, R.layout.fc_item_summary);
    }

    private final BaseViewHolder createHolder(ViewGroup parent, ItemSpec spec) {
        // Passes the parent so layout parameters resolve, but leaves attaching the view to the
        // RecyclerView, as attachToRoot is false.
        View v = inflater.inflate(spec.getLayoutRes(), parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return spec.getCreator().invoke(v, this.context, this.session);
    }

    public final int getViewType(@NotNull BaseModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        int type = model.getType();
        // Model types 1, 2 and 3 map to the same view type, and every other value, including 0 and
        // negatives, maps to 0. For example, a model of type 7 gets view type 0.
        return type != 1?(type != 2?(type != 3?0:3):2):1;
    }

    @NotNull
    public final ItemViewFactory register(int type, @NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseViewHolder> holder, int layoutRes) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // A negative type is rejected before anything is stored, so the table only ever holds keys
        // of 0 or above.
        if(type < 0) {
            throw new IllegalArgumentException("Illegal content type!");
        } else {
            // Returns the factory itself, so several register calls can be chained.
            this.holders.put(type, new ItemSpec(holder, layoutRes));
            return this;
        }
    }

    @NotNull
    public final BaseViewHolder createViewHolder(@NotNull ViewGroup parent, int type) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        ItemSpec spec = this.holders.get(type);
        // An unregistered type, such as 1 or 3 in ConversationListAdapter, falls back to the
        // summary creator and layout.
        return this.createHolder(parent, spec != null?spec:this.defaultSpec());
    }

    public final void bindViewHolder(@NotNull BaseViewHolder holder, @NotNull BaseModel model) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(model, "model");
        holder.bind(model);
    }

    public ItemViewFactory(@NotNull Context context, @NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
        this.session = session;
        this.context = context;
        this.holders = new SparseArray();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Pairs a holder-creating function with the layout it inflates. Both are fixed at
     * construction.
     */
    public final class ItemSpec {
        @NotNull
        private final Function3<View, Context, MXSession, BaseViewHolder> creator;
        private final int layoutRes;

        @NotNull
        public final Function3<View, Context, MXSession, BaseViewHolder> getCreator() {
            return this.creator;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        public ItemSpec(@NotNull Function3<? super View, ? super Context, ? super MXSession, ? extends BaseViewHolder> constructor, int layoutRes) {
            super();
            Intrinsics.checkParameterIsNotNull(constructor, "constructor");
            this.creator = (Function3)constructor;
            this.layoutRes = layoutRes;
        }
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
