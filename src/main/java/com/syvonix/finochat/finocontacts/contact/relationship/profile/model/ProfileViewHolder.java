/*
 * Shows one profile field as a row, with the item's name as the title and its value as the
 * content, and attaches behaviour by matching that name against localized labels for mail,
 * hotline, call and department. The constructor caches those labels and the default text colour.
 * onBind resets the text, colour and icon, then setEvent clears both listeners and picks one
 * branch. Mail rows copy on long press. Hotline and call rows whose value starts with a digit open
 * the dialer on tap and copy on long press. Department rows with a param open the organization
 * screen. Any other row copies on long press.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.utility.utils.ContextKt;
import com.syvonix.utility.utils.ResourceKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    private final Activity mActivity;
    private final TextView mTitle;
    private final TextView mContent;
    private final ImageView enterIcon;
    private final ImageView typeIcon;


    /**
     * The three string fields below, together with mMail, hold the labels compared with item.name
     * in setEvent, so a row gets special handling only when its name equals one of these strings
     * exactly.
     */
    private final String mCallString;
    private final String mHotLine;
    private final String mDepartmentString;

    private final String mMail;
    /**
     * Default content colour, restored on every bind because the phone branches replace it with a
     * theme colour.
     */
    private final int mColor333333;

    private final Context mContext;


    public ProfileViewHolder(@NotNull final Activity mActivity, @NotNull final View itemView) {
        super(itemView);
        this.mActivity = mActivity;

        View title = itemView.findViewById(R.id.tv_title);
        mTitle = (TextView) title;

        View content = itemView.findViewById(R.id.tv_content);
        mContent = (TextView) content;

        View enter = itemView.findViewById(R.id.iv_enter);
        enterIcon = (ImageView) enter;

        View icon = itemView.findViewById(R.id.iv_type);
        typeIcon = (ImageView) icon;


        String str = itemView.getResources().getString(R.string.call);
        mCallString = str;


        String hotlineStr = itemView.getResources().getString(R.string.hotline);
        mHotLine = hotlineStr;


        String departmentStr = itemView.getResources().getString(R.string.department);
        mDepartmentString = departmentStr;


        String mailStr = itemView.getResources().getString(R.string.mail);
        mMail = mailStr;


        mContext = itemView.getContext();


        int color = ContextCompat.getColor(mContext, R.color.color_333333);
        mColor333333 = color;

    }

    /**
     * Shows a small "copy" popup next to the given view; tapping the popup dismisses it and puts
     * the value on the clipboard.
     */
    private final void copyToClipboard(final String value, final View view) {
        final View inflate = LayoutInflater.from(view.getContext()).inflate(R.layout.finocontacts_menu_copy_mail, null);
        View findViewById = inflate.findViewById(R.id.content);
        TextView textView = (TextView) findViewById;
        String string = view.getResources().getString(R.string.copy);
        textView.setText(string);
        // -2 is WRAP_CONTENT for both sizes, and the true flag makes the popup focusable.
        final PopupWindow window = new PopupWindow(inflate, -2, -2, true);
        // A transparent background drawable, together with outside touches, lets a tap outside the
        // popup close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        inflate.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                window.dismiss();
                Context context = mContext;
                ContextKt.copyToClipboard(context, value);
            }
        }));
        Context context = mContext;
        // Shifts the popup 40dp to the right.
        window.showAsDropDown(view, DimensionsKt.dip(context, 40), 0, Gravity.CENTER);
    }

    /**
     * Every listener and icon is cleared first, because a recycled holder may still carry the
     * handlers of the row it showed before.
     */
    private final void setEvent(final ProfileItem item) {
        this.enterIcon.setVisibility(View.GONE);
        this.typeIcon.setVisibility(View.GONE);
        this.itemView.setOnClickListener((View.OnClickListener) null);
        this.itemView.setOnLongClickListener(null);
        String name = item.name;
        if (TextUtils.equals(name, mMail)) {
            this.typeIcon.setVisibility(View.VISIBLE);
            this.typeIcon.setImageResource(R.drawable.sdk_ic_mail);
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    String pvalue = item.value;
                    View itemView = ProfileViewHolder.this.itemView;
                    copyToClipboard(pvalue, itemView);
                    // Mail and plain rows report the long press as not consumed, while the phone
                    // branches return true.
                    return false;
                }
            });
        } else if (TextUtils.equals(name, mHotLine)) {
            // Only values starting with a digit get the tint, icon and actions. For example
            // "4008…" qualifies, while a text value such as "none" keeps a plain row with no
            // listeners.
            if (!Character.isDigit(item.value.charAt(0))) {
                return;
            }
            TextView contentView = this.mContent;
            Context context = mContext;
            // The theme colour marks the number as actionable; onBind sets it back to mColor333333
            // on the next bind.
            contentView.setTextColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));
            this.typeIcon.setVisibility(View.VISIBLE);
            this.typeIcon.setImageResource(R.drawable.sdk_ic_tel);
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    String pvalue = item.value;
                    View itemView = ProfileViewHolder.this.itemView;
                    copyToClipboard(pvalue, itemView);
                    return true;
                }
            });
            this.itemView.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View v) {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in,
                    // without placing the call.
                    Intent intent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + item.value));
                    mContext.startActivity(intent);

                }
            }));
        } else if (TextUtils.equals(name, mCallString)) {
            // Same digit check as the hotline branch; only the icon differs.
            if (!Character.isDigit(item.value.charAt(0))) {
                return;
            }
            TextView contentView = this.mContent;
            Context context = mContext;
            contentView.setTextColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));
            this.typeIcon.setVisibility(View.VISIBLE);
            this.typeIcon.setImageResource(R.drawable.sdk_ic_call);
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    String pvalue = item.value;
                    View itemView = ProfileViewHolder.this.itemView;
                    copyToClipboard(pvalue, itemView);
                    return true;
                }
            });
            this.itemView.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + item.value));
                    mContext.startActivity(intent);

                }
            }));
        } else if (TextUtils.equals(name, mDepartmentString)) {
            // A department row becomes clickable only when it has a param to open.
            if (TextUtils.isEmpty(item.param)) {
                return;
            }
            this.enterIcon.setVisibility(View.VISIBLE);
            this.itemView.setOnLongClickListener(null);
            this.itemView.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View it) {
                    // Passes the item's param, type and name to the organization screen, then
                    // finishes the current activity so it does not stay on the back stack.
                    OrganizationActivity.LAUNCHER.startWithType(
                            mActivity, item.param, item.type, item.name);
                    mActivity.finish();
                }
            }));
        } else {
            // Any other field name gets only the copy-on-long-press behaviour.
            this.itemView.setOnClickListener((View.OnClickListener) null);
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    String pvalue = item.value;
                    View itemView = ProfileViewHolder.this.itemView;
                    copyToClipboard(pvalue, itemView);
                    return false;
                }
            });
        }

    }

    /**
     * A null item leaves the row as it was. Otherwise text, colour and the enter icon are reset
     * before setEvent chooses the handlers.
     */
    public final void onBind(@Nullable ProfileItem item) {
        if (item == null) {
            return;
        }
        this.mTitle.setText(item.name);
        this.mContent.setText(item.value);
        this.enterIcon.setVisibility(View.GONE);
        this.mContent.setTextColor(mColor333333);
        this.setEvent(item);

    }
}
