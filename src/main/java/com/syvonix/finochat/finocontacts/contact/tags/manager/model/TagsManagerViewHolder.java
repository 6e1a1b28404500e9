/*
 * RecyclerView row for a tagged friend: the constructor looks up four child views, and onBind
 * fills them from a FriendWrapper and installs touch and long-press listeners. A press records its
 * point in mPosPoint; a long press shifts that point to window coordinates and opens a popup menu
 * anchored there by createPopupMenu. Choosing the menu item hands the wrapper to the activity if
 * it implements OnItemRemoveListener.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.model;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class TagsManagerViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatar;
    private TextView name;
    private TextView catalog;
    private View dividerBottom;

    public TagsManagerViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // Each lookup is checked for null before the cast, so a layout missing any of these ids
        // fails here with an exception rather than later in onBind.
        View view = itemView.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_name)");
        this.name = (TextView) view;
        view = itemView.findViewById(R.id.iv_avatar);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.iv_avatar)");
        this.avatar = (ImageView) view;
        view = itemView.findViewById(R.id.tv_catalog);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_catalog)");
        this.catalog = (TextView) view;
        view = itemView.findViewById(R.id.divider_bottom);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.divider_bottom)");
        this.dividerBottom = view;
    }

    public final void onBind(@NotNull FriendWrapper wrapper, boolean displayCatalog, final boolean displayDivider, @NotNull final Activity activity) {
        Intrinsics.checkParameterIsNotNull(wrapper, "wrapper");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // This id serves both as the fallback display name and as the key for loading the avatar.
        final String intMxid = wrapper.getTagUser().getToFcid();
        final String remark = wrapper.getTagUser().getRemark();
        if (displayCatalog) {
            this.catalog.setVisibility(View.VISIBLE);
            this.catalog.setText(wrapper.getFirstLetter());
        } else {
            catalog.setVisibility(View.GONE);
        }

        // fall back to the user id when no remark is set
        this.name.setText(remark == null || remark.length() == 0 ? intMxid : remark);
        ImageLoaders.userAvatarLoader().loadByUserId(this.itemView.getContext(), intMxid, this.avatar);
        this.dividerBottom.setVisibility(displayDivider ? View.VISIBLE : View.GONE);
        // remember the touch position so the popup menu opens where the user pressed
        this.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                Intrinsics.checkExpressionValueIsNotNull(event, "event");
                // Only ACTION_DOWN updates the point, and returning false leaves the event
                // unconsumed so the long-click listener still fires.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    TagsManagerViewHolder.this.mPosPoint.set(event.getX(), event.getY());
                }

                return false;
            }
        });
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // The recorded point is relative to the row, so adding the row's window position,
                // e.g. a row at (0, 300) and a touch at (40, 20), gives (40, 320) for the anchor.
                itemView.getLocationInWindow(mLocation);
                mPosPoint.offset(mLocation[0], mLocation[1]);
                PopupMenu poop = createPopupMenu(activity);
                poop.getMenuInflater().inflate(R.menu.finocontacts_edit_tag_delete_item, poop.getMenu());
                poop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {
                        // The activity is notified only if it implements OnItemRemoveListener;
                        // otherwise the click is consumed with no effect.
                        if (activity instanceof TagsManagerViewHolder.OnItemRemoveListener) {
                            ((TagsManagerViewHolder.OnItemRemoveListener) activity).onRemove(wrapper);
                        }

                        return true;
                    }
                });
                poop.show();
                return true;
            }
        });
    }

    final PopupMenu createPopupMenu(Activity activity) {
        // a zero-sized anchor view placed at the touch position, removed again on dismiss
        final View anchor = new View(activity);
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        anchor.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        root.addView(anchor);
        anchor.setX(this.mPosPoint.x);
        anchor.setY(this.mPosPoint.y);
        final PopupMenu poop = new PopupMenu(activity, anchor, 17);
        poop.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public final void onDismiss(PopupMenu menu) {
                // Removing the anchor on dismiss keeps each long press from leaving an extra view
                // behind in the content root.
                root.removeView(anchor);
            }
        });
        return poop;
    }

    /**
     * Shared between the touch listener, which sets it, and the long-press path, which offsets it
     * and reads it in createPopupMenu.
     */
    final PointF mPosPoint = new PointF();
    /**
     * Reused buffer that getLocationInWindow fills with the row's x and y.
     */
    final int[] mLocation = new int[]{0, 0};

    /**
     * Implemented by the hosting activity to receive the FriendWrapper of a row whose remove item
     * was chosen.
     */
    public interface OnItemRemoveListener {
        void onRemove(@NotNull FriendWrapper friendWrapper);
    }
}
