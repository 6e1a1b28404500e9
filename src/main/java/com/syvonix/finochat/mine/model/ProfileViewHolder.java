/*
 * RecyclerView holder that shows one ProfileItem as a title and value row and wires its touch
 * behaviour. onBind fills the two text views and then calls setEvent. setEvent either makes the
 * row open the organization screen through ARouter or lets a long press show a copy popup through
 * copyToClipboard. Because holders are reused, setEvent resets both listeners and the arrow's
 * visibility on every bind, so no behaviour from an earlier item carries over.
 */
package com.syvonix.finochat.mine.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.mine.R;
import com.syvonix.utility.utils.ContextKt;

import com.alibaba.android.arouter.facade.Postcard;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    private final TextView mContent;
    private final Context mContext;
    private final String mHotLine;
    private final String mCallString;

    private final ImageView mEnter;
    private final TextView mTitle;

    public ProfileViewHolder(@NotNull View view) {
        super(view);
        // The views are found once here, so each later bind reuses them instead of searching the
        // row layout again.
        View titleView = view.findViewById(R.id.tv_title);
        this.mTitle = (TextView) titleView;
        View contentView = view.findViewById(R.id.tv_content);
        this.mContent = (TextView) contentView;
        View enterView = view.findViewById(R.id.iv_qr_enter);
        this.mEnter = (ImageView) enterView;
        String callString = view.getResources().getString(R.string.call);
        this.mCallString = callString;
        String hotLineString = view.getResources().getString(R.string.hotline);
        this.mHotLine = hotLineString;
        this.mContext = view.getContext();
    }

    // Shows a "copy" popup below the view; tapping it copies the value to the clipboard.
    private final void copyToClipboard(final String value, View view) {
        // The menu is inflated with a null parent because it lives in a PopupWindow, not in the
        // row's view hierarchy.
        View menuView = LayoutInflater.from(view.getContext()).inflate(R.layout.finomine_menu_copy_mail, null);
        TextView textView = (TextView) menuView.findViewById(R.id.content);
        textView.setText(view.getResources().getString(R.string.copy));
        // -2 is WRAP_CONTENT for both width and height, and the final true makes the popup
        // focusable so that it receives touches.
        final PopupWindow popupWindow = new PopupWindow(menuView, -2, -2, true);
        // Colour 0 is fully transparent, so only the inflated copy menu is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                popupWindow.dismiss();
                Context context = ProfileViewHolder.this.mContext;
                ContextKt.copyToClipboard(context, value);
            }
        });
        Context context = this.mContext;
        // The popup is offset 40 dp to the right, converted to pixels for this screen's density,
        // and aligned to the anchor with gravity 17, which is Gravity.CENTER.
        popupWindow.showAsDropDown(view, DimensionsKt.dip(context, 40), 0, 17);
    }

    private final void setEvent(final ProfileItem profileItem) {
        // This clears any click listener left by an earlier item that used this holder before the
        // copy gesture is attached.
        this.itemView.setOnClickListener(null);
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View clickedView) {
                ProfileViewHolder holder = ProfileViewHolder.this;
                String value = profileItem.value;
                View itemView = ProfileViewHolder.this.itemView;
                holder.copyToClipboard(value, itemView);
                // Returning false reports the long press to the framework as not consumed.
                return false;
            }
        });
        // A row becomes navigable only when its name is exactly "部门" and its param is non-empty.
        // Such a row shows the arrow, drops the copy gesture and opens the organization screen.
        // For example, name "部门" with an empty param falls through to the plain copy behaviour
        // below.
        if (TextUtils.equals(profileItem.name, "部门") && !TextUtils.isEmpty(profileItem.param)) {
            this.mEnter.setVisibility(View.VISIBLE);
            this.itemView.setOnLongClickListener(null);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Postcard postcard = ARouter.getInstance().build("/finocontacts/OrganizationActivity");
                    // The screen receives type, param as the id and name; in this branch the name
                    // is always "部门", because of the check above.
                    postcard.withString("EXTRA_TYPE", profileItem.type);
                    postcard.withString("EXTRA_ID", profileItem.param);
                    postcard.withString("EXTRA_NAME", profileItem.name);
                    View itemView = ProfileViewHolder.this.itemView;
                    postcard.navigation(itemView.getContext());
                }
            });
            return;
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so plain rows and navigable rows lay
        // out their text at the same width.
        this.mEnter.setVisibility(View.INVISIBLE);
        this.itemView.setOnClickListener(null);
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View clickedView) {
                ProfileViewHolder holder = ProfileViewHolder.this;
                String value = profileItem.value;
                View itemView = ProfileViewHolder.this.itemView;
                holder.copyToClipboard(value, itemView);
                return false;
            }
        });
    }

    public final void onBind(@Nullable ProfileItem profileItem) {
        // With a null item the row keeps whatever text and listeners a previous bind left on it.
        if (profileItem == null) {
            return;
        }
        this.mTitle.setText(profileItem.name);
        this.mContent.setText(profileItem.value);
        setEvent(profileItem);
    }
}
