/*
 * Handles the "showModal" and "showActionSheet" bridge events. showModal fills one ModalDialog
 * with title, content, button labels and colors from the parameters; the dialog is created on
 * first use and kept for later calls. It answers with {"cancel":true} or {"confirm":true} when a
 * button is clicked. showActionSheet builds a BottomSheet from itemList plus a trailing cancel
 * entry. It answers with the tapped item's index, or with onCancel when the sheet closes without a
 * choice.
 */
package com.syvonix.lib.applet.api.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.widget.ModalDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模态框接口提供
 */
public class UiDialogApi extends BaseApi {

    /**
     * Shared by all showModal calls, so settings from one call stay until a later call overwrites
     * them.
     */
    private ModalDialog dialog;

    public UiDialogApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[] {
                "showModal",
                "showActionSheet"
        };
    }

    @Override
    public void invoke(String event, JSONObject jsonObject, ICallback callback) {
        // Unknown event names get no reply.
        if ("showModal".equals(event)) {
            showModal(jsonObject, callback);
        } else if ("showActionSheet".equals(event)) {
            showActionSheet(jsonObject, callback);
        }
    }

    private void showModal(JSONObject args, ICallback callback) {
        String title = args.optString("title");
        String content = args.optString("content");
        // showCancel defaults to true; title and content become empty strings when absent.
        boolean showCancel = args.optBoolean("showCancel", true);

        // The localized labels and the default colors apply only when their keys are absent from
        // the parameters.
        String cancelText = args.optString("cancelText", getContext().getString(R.string.fin_applet_cancel));
        String cancelColor = args.optString("cancelColor", "#000000");

        String confirmText = args.optString("confirmText", getContext().getString(R.string.fin_applet_confirm));
        String confirmColor = args.optString("confirmColor", "#3CC51F");

        // Back-press cancel and outside-touch cancel are turned off once at creation; later calls
        // reuse these settings.
        if (this.dialog == null) {
            this.dialog = new ModalDialog(getContext());
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
        }
        this.dialog.setTitleText(title);
        this.dialog.setContentText(content);
        if (showCancel) {
            this.dialog.setCancelColor(cancelColor);
            // Each call installs new listeners bound to its own callback, so only the latest
            // caller is answered by a click.
            this.dialog.setCancelButton(cancelText, view -> cancelModal(callback, view));
        } else {
            this.dialog.hideCancelButton();
        }
        this.dialog.setConfirmColor(confirmColor);
        this.dialog.setConfirmButton(confirmText, view -> confirmModal(callback, view));
        this.dialog.show();
    }

    private static void cancelModal(ICallback callback, View v) {
        JSONObject result = new JSONObject();
        try {
            // put throws only for a null name, which a literal key never is, so the result is
            // still sent.
            result.put("cancel", true);

        } catch (JSONException e) {
            //ignore
        }
        // A cancel click is reported through onSuccess, not onCancel, with the cancel flag set.
        callback.onSuccess(result);

    }

    private static void confirmModal(ICallback callback, View v) {
        JSONObject result = new JSONObject();
        try {
            result.put("confirm", true);

        } catch (JSONException e) {
            //ignore
        }
        callback.onSuccess(result);

    }

    private void showActionSheet(JSONObject jsonObject, ICallback callback) {
        final Context context = getContext();
        final List<BottomSheetMenuItem> items = new ArrayList<>();
        // Without an itemList array no items are built, no sheet appears and the callback is never
        // called.
        JSONArray itemList = jsonObject.optJSONArray("itemList");
        if (itemList != null) {
            for (int i = 0, size = itemList.length(); i < size; i++) {
                String item = itemList.optString(i);
                // Empty entries are skipped but keep their position as id, so ["a","","c"] yields
                // ids 0 and 2 with cancel at 3, and tapIndex still matches the caller's array.
                if (!TextUtils.isEmpty(item)) {
                    items.add(new BottomSheetMenuItem(context, i, item, null));
                }
            }
            // The cancel entry is appended last with id itemList.length(). For ["a","b"] it gets id 2.
            items.add(new BottomSheetMenuItem(context, itemList.length(), context.getString(R.string.fin_applet_cancel), null));
        }

        // An empty itemList array still shows a sheet holding only the cancel entry.
        if (!items.isEmpty()) {
            new BottomSheet.Builder(context)
                    .setMenuItems(items)
                    .setListener(new BottomSheetListener() {
                        // Set once a real item is chosen, so a dismissal after that choice does
                        // not also send onCancel.
                        private boolean tapped;
                        @Override
                        public void onSheetDismissed(BottomSheet bottomSheet, Object o, int i) {
                            if (!tapped) {
                                callback.onCancel();
                            }
                        }
                        @Override
                        public void onSheetShown(BottomSheet bottomSheet, Object o) {

                        }
                        @Override
                        public void onSheetItemSelected(BottomSheet bottomSheet,
                                android.view.MenuItem menuItem, Object o) {
                            JSONObject result = new JSONObject();
                            // Tapping the cancel entry sends nothing here and leaves tapped false,
                            // so the dismissal reports onCancel.
                            if (menuItem.getItemId() != itemList.length()) { //not cancel
                                try {
                                    result.put("tapIndex", menuItem.getItemId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                tapped = true;
                                callback.onSuccess(result);
                            }
                        }
                    })
                    .show();

        }
    }
}
