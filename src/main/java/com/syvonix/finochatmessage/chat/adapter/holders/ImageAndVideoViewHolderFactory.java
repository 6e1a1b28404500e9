/*
 * Maps image and video list models to view types and builds the matching holders. The constructor
 * registers two entries in a SparseArray keyed by view type, each pairing a holder-building
 * function with a layout. createViewHolder looks up the entry, inflates its layout against the
 * parent and passes the view to the function. A caller uses getViewType, then createViewHolder
 * with that type, then bindViewHolder, which only delegates to the holder's bind.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageAndVideoViewHolderFactory {

    static {
        new Companion(null);
    }

    @NotNull
    private final Context context;
    /**
     * Maps view type to registration; it is filled only in the constructor, so only types 0 and 1
     * resolve.
     */
    private final SparseArray<ViewHolderRegistration> holders;


    public final int getViewType(@NotNull BaseImageAndVideoModel model) {
        // 3076014 is the hash code of "date", and the equals check guards against collisions, with
        // a colliding non-date type falling through to default; so "date" gives 0 and anything
        // else, such as "image", gives 1.
        switch (model.getType().hashCode()) {
            case 3076014:
                if (model.getType().equals("date")) {
                    return 0;
                }
            default:
                return 1;
        }
    }

    @NotNull
    public final MediaViewHolder createViewHolder(@Nullable ViewGroup parent, int viewType) {
        ViewHolderRegistration registration = holders.get(viewType);
        // An unregistered view type fails here with a NullPointerException carrying this message
        // instead of returning a holder.
        if (registration == null) {
            throw new NullPointerException("Must add ViewHolder by registerHolder().");
        }

        return inflateHolder(parent, registration);
    }

    public final void bindViewHolder(@NotNull MediaViewHolder holder,
                                  @NotNull BaseImageAndVideoModel model,
                                  @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> listener) {
        holder.bind(model, listener);
    }

    /**
     * Putting a view type that is already registered replaces the earlier registration.
     */
    private final void registerHolder2(int viewType, Function1<? super View, ? extends MediaViewHolder> constructor, int layout) {
        holders.put(viewType, new ViewHolderRegistration(constructor, layout));
    }

    public final class ViewHolderRegistration {
        @NotNull
        private final Function1<View, MediaViewHolder> creator;
        private final int layoutRes;

        @NotNull
        public final Function1<View, MediaViewHolder> getCreator() {
            return creator;
        }


        public ViewHolderRegistration(@NotNull Function1<? super View, ? extends MediaViewHolder> constructor, int layoutRes) {
            // The unchecked cast only changes the static type; the function is still called with a
            // View and returns a MediaViewHolder subtype.
            this.creator = (Function1<View, MediaViewHolder>) constructor;
            this.layoutRes = layoutRes;
        }

        public final int getLayoutRes() {
            return layoutRes;
        }

    }

    private final MediaViewHolder inflateHolder(ViewGroup parent, ViewHolderRegistration registration) {
        // attachToRoot is false, so the parent only supplies layout params for the inflated root
        // and attaching is left to the caller; a null parent gives no params.
        View v = LayoutInflater.from(context).inflate(registration.getLayoutRes(), parent, false);
        return registration.getCreator().invoke(v);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ImageAndVideoViewHolderFactory(@NotNull Context context) {
        this.context = context;
        this.holders = new SparseArray<>();
        // Type 0 pairs the date holder with the date layout and type 1 pairs the image holder with
        // the media layout, matching the numbers returned by getViewType.
        this.registerHolder2(0, ImageDateHolderConstructor.INSTANCE, R.layout.fc_item_image_and_video_date);
        this.registerHolder2(1, ImageAndVideoMediaHolderConstructor.INSTANCE, R.layout.fc_item_image_and_video_media);

    }
}
