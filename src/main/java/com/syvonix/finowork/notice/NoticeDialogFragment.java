/*
 * Shows one pushed notice, read from the fragment arguments, as a dialog pinned to the top of the
 * screen that the user cannot cancel. It lists the creator, the message and an attachment label,
 * and offers three actions. A tap on the content opens the notice's detail screen. "Process later"
 * opens a bottom sheet that can postpone the notice by one or two hours or ignore it. "Send
 * receipt" marks the notice read for the current session's user. The lifecycle steps divide the
 * work: onCreate sets the dialog style, onCreateView inflates the layout, onStart sizes the
 * window, and onViewCreated binds the data and installs the listeners. Views are looked up through
 * a per-view cache, and each network call is tied to the view's lifetime.
 */
package com.syvonix.finowork.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.widget.SimpleBottomSheetListener;
import com.syvonix.finowork.R;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiKt;
import com.syvonix.finowork.model.DelayReq;
import com.syvonix.finowork.model.FanPush;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeStatus;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.UpdateStatusReq;
import com.syvonix.finowork.service.FanPushManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.Unit;

public final class NoticeDialogFragment extends BaseDialogFragment {

    /**
     * Maps a view id to the View found for it in the current view hierarchy. The map is created on
     * first lookup and cleared in onDestroyView, so a recreated view never receives references to
     * views from the old one.
     */
    private HashMap _$_findViewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    /**
     * Calling this before any lookup has created the map does nothing.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A cache hit is returned at once; otherwise the id is searched in getView(). Before the view
     * exists, or after it is gone, the method returns null and caches nothing. When findViewById
     * itself returns null, that null is stored, but a stored null reads as a miss, so the id is
     * searched again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the theme that style
        // selects.
        setStyle(1, 0);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the dialog fragment adds the returned view to its window
        // itself.
        return layoutInflater.inflate(R.layout.activity_notice_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied here so that the next onViewCreated looks its ids up in the new
        // hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // With cancel disabled, neither back nor a tap outside closes the dialog. It closes
            // only through dismiss() in the click handlers and request callbacks below.
            dialog.setCancelable(false);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                // The dialog sits at the top of the screen.
                window.setGravity(Gravity.TOP);
            }
        }
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            Window window2 = dialog3.getWindow();
            if (window2 != null) {
                // Each dialog, window and attributes step is null-checked on its own, and a
                // missing one silently skips the sizing. The edited attributes take effect only
                // when they are written back through setAttributes.
                WindowManager.LayoutParams attributes = window2.getAttributes();
                if (attributes != null) {
                    // Full width, height of the content.
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    Dialog dialog4 = getDialog();
                    if (dialog4 != null) {
                        Window window3 = dialog4.getWindow();
                        if (window3 != null) {
                            window3.setAttributes(attributes);
                        }
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // If there are no arguments or no parcelable under "EXTRA_FAN_PUSH", the method returns
        // with the layout unfilled and no click listeners installed.
        Bundle arguments = getArguments();
        if (arguments != null) {
            FanPush fanPush = (FanPush) arguments.getParcelable("EXTRA_FAN_PUSH");
            if (fanPush != null) {
                Intrinsics.checkExpressionValueIsNotNull(fanPush, "arguments?.getParcelable\u2026EXTRA_FAN_PUSH) ?: return");
                TextView textView = (TextView) _$_findCachedViewById(R.id.creator);
                Intrinsics.checkExpressionValueIsNotNull(textView, "creator");
                textView.setText(fanPush.getCreator().getName());
                TextView textView2 = (TextView) _$_findCachedViewById(R.id.notice_content);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "notice_content");
                textView2.setText(fanPush.getContent().getMessage());
                TextView textView3 = (TextView) _$_findCachedViewById(R.id.notice_content);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "notice_content");
                // The message gets three lines when the push has no file and two when it has one.
                // A file with an empty id still costs the message a line even though its
                // attachment row stays hidden.
                textView3.setMaxLines(fanPush.getFile() == null ? 3 : 2);
                TextView textView4 = (TextView) _$_findCachedViewById(R.id.notice_attachment);
                Intrinsics.checkExpressionValueIsNotNull(textView4, "notice_attachment");
                NoticeFile file = fanPush.getFile();
                // 0 is View.VISIBLE and 8 is View.GONE. The attachment row shows only for a
                // non-null file whose id is not empty, so a file with id "" stays hidden.
                textView4.setVisibility(file != null && file.getId().length() > 0 ? 0 : 8);
                TextView textView5 = (TextView) _$_findCachedViewById(R.id.notice_attachment);
                Intrinsics.checkExpressionValueIsNotNull(textView5, "notice_attachment");
                NoticeFile file2 = fanPush.getFile();
                String mimetype;
                String attachmentText;
                // The prefix test is case-sensitive (ignoreCase is false). For example,
                // "image/png" gets the image label with no name, while "application/pdf" or a null
                // mimetype gets the file label followed by the file's name.
                if (file2 != null && (mimetype = file2.getMimetype()) != null && StringsKt.startsWith(mimetype, "image", false)) {
                    attachmentText = "[图片]";
                } else {
                    NoticeFile file3 = fanPush.getFile();
                    attachmentText = new StringBuilder().append("[文件]").append(file3 != null ? file3.getName() : null).toString();
                }
                textView5.setText(attachmentText);
                ((LinearLayout) _$_findCachedViewById(R.id.l_content)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        Context context = NoticeDialogFragment.this.getContext();
                        if (context != null) {
                            AnkoInternals.internalStartActivity(context, NoticeDetailActivity.class, new kotlin.Pair[]{TuplesKt.to("noticeId", fanPush.getId())});
                        }
                        NoticeDialogFragment.this.dismiss();
                    }
                });
                ((Button) _$_findCachedViewById(R.id.bt_process_later)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(NoticeDialogFragment.this.getContext());
                        builder.addMenuItem(new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 1, "一个小时后提醒我", 0));
                        builder.addMenuItem(new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 2, "两个小时后提醒我", 0));
                        builder.addMenuItem(new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 3, "忽略", 0));
                        builder.addMenuItem(new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 4, "取消", 0));

                        // Adapts the sheet's three-argument selection callback (sheet, item,
                        // extra) to onItemSelected. Only the selected item's id decides what
                        // happens.
                        final class LaterMenuHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
                            LaterMenuHandler() {
                                super(3);
                            }

                            public final void onItemSelected(@NotNull com.kennyc.bottomsheet.BottomSheet sheet, @NotNull MenuItem menuItem, @Nullable Object extra) {
                                Intrinsics.checkParameterIsNotNull(sheet, "<anonymous parameter 0>");
                                Intrinsics.checkParameterIsNotNull(menuItem, "item");
                                int itemId = menuItem.getItemId();
                                // items 1 and 2 postpone the notice by that many hours
                                if (itemId != 1 && itemId != 2) {
                                    // Item 3 shows a toast and dismisses without any request. Item
                                    // 4, and any other id, returns at once and leaves the dialog
                                    // open.
                                    if (itemId == 3) {
                                        FragmentActivity requireActivity = NoticeDialogFragment.this.requireActivity();
                                        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
                                        Toast makeText = Toast.makeText(requireActivity, "已忽略", Toast.LENGTH_SHORT);
                                        makeText.show();
                                        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                                        NoticeDialogFragment.this.dismiss();
                                    }
                                    return;
                                }
                                // The postpone request echoes the push's id, content, file and
                                // creator, together with the current user's id and the new
                                // reminder time.
                                NoticeApi noticeApi = NoticeApiKt.createNoticeApi();
                                String id = fanPush.getId();
                                NoticeContent content = fanPush.getContent();
                                NoticeFile noticeFile = fanPush.getFile();
                                NoticeUser creator = fanPush.getCreator();
                                ServiceFactory companion = ServiceFactory.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(companion, "ServiceFactory.getInstance()");
                                ISessionManager sessionManager = companion.getSessionManager();
                                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                                MXSession currentSession = sessionManager.getCurrentSession();
                                // With no current session, the code falls through to throwNpe, so
                                // the click ends in a NullPointerException and no request is sent.
                                if (currentSession != null) {
                                    String myUserId = currentSession.getMyUserId();
                                    Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
                                    // The offset is computed in int before the widening. Item 1
                                    // adds 1 * 3600 * 1000 = 3,600,000 ms, and item 2 adds
                                    // 7,200,000 ms, well inside int range.
                                    long currentTimeMillis = System.currentTimeMillis() + ((long) (menuItem.getItemId() * 3600 * 1000));

                                    // Receives the CommonRsp passed by ReactiveXKt.onError. It
                                    // shows that response's error text as a toast, refreshes
                                    // FanPushManager's unread count and closes the dialog.
                                    final class DelayResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                                        DelayResultHandler() {
                                            super(1);
                                        }

                                        public final void handleResult(@NotNull CommonRsp commonRsp) {
                                            Intrinsics.checkParameterIsNotNull(commonRsp, "it");
                                            Fragment fragment = NoticeDialogFragment.this;
                                            String error = commonRsp.getError();
                                            FragmentActivity requireActivity = fragment.requireActivity();
                                            Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
                                            Toast makeText = Toast.makeText(requireActivity, error, Toast.LENGTH_SHORT);
                                            makeText.show();
                                            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                                            FanPushManager.INSTANCE.refreshUnreadNoticeCount();
                                            NoticeDialogFragment.this.dismiss();
                                        }

                                        @Override
                                        public Object invoke(Object rsp) {
                                            handleResult((CommonRsp) rsp);
                                            return Unit.INSTANCE;
                                        }
                                    }

                                    // On success only a toast is shown and the dialog closed.
                                    // Unlike the receipt path, the push is not removed from
                                    // FanPushManager. Throwables reach DelayErrorConsumer, which
                                    // only logs, so the dialog stays open. Like the receipt, the request ends
                                    // with the view, so it never calls back into a destroyed dialog.
                                    Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onError(ReactiveXKt.asyncIO(noticeApi.delayNotice(new DelayReq(id, content, noticeFile, creator, myUserId, currentTimeMillis))), new DelayResultHandler()).compose(NoticeDialogFragment.this.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new io.reactivex.functions.Action() {
                                        @Override
                                        public final void run() {
                                            FragmentActivity requireActivity = NoticeDialogFragment.this.requireActivity();
                                            Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
                                            Toast makeText = Toast.makeText(requireActivity, "已设置稍后提醒", Toast.LENGTH_SHORT);
                                            makeText.show();
                                            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                                            NoticeDialogFragment.this.dismiss();
                                        }
                                    }, DelayErrorConsumer.INSTANCE), "noticeApi.delay(DelayReq\u2026og.e(TAG, \"delay\", it) })");
                                    // The Disposable is only null-checked, never stored. The
                                    // DESTROY_VIEW binding is what ends the request.
                                    return;
                                }
                                // Reached only when the session manager has no current session.
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            /**
                             * Bridges the generic Function3 call by casting its first two
                             * arguments. Other argument types would fail with a
                             * ClassCastException.
                             */
                            @Override
                            public Object invoke(Object sheet, Object menuItem, Object extra) {
                                onItemSelected((com.kennyc.bottomsheet.BottomSheet) sheet, (MenuItem) menuItem, extra);
                                return Unit.INSTANCE;
                            }
                        }

                        // The listener is set before show(), so the first selection already
                        // reaches LaterMenuHandler.
                        builder.setListener(new SimpleBottomSheetListener(null, new LaterMenuHandler(), 1, null));
                        builder.show();
                    }
                });
                ((Button) _$_findCachedViewById(R.id.bt_send_receipt)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        NoticeApi noticeApi = NoticeApiKt.createNoticeApi();
                        String id = fanPush.getId();
                        ServiceFactory companion = ServiceFactory.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull(companion, "ServiceFactory.getInstance()");
                        ISessionManager sessionManager = companion.getSessionManager();
                        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                        MXSession currentSession = sessionManager.getCurrentSession();
                        if (currentSession != null) {
                            String myUserId = currentSession.getMyUserId();
                            Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
                            // Enum.name() yields the declared constant name, here "read", which is
                            // sent as the status string.
                            String status = NoticeStatus.read.name();

                            // Does the same as DelayResultHandler: it shows the response's error
                            // as a toast, refreshes the unread count and dismisses.
                            final class UpdateStatusResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                                UpdateStatusResultHandler() {
                                    super(1);
                                }

                                public final void handleResult(@NotNull CommonRsp commonRsp) {
                                    Intrinsics.checkParameterIsNotNull(commonRsp, "it");
                                    Fragment fragment = NoticeDialogFragment.this;
                                    String error = commonRsp.getError();
                                    FragmentActivity requireActivity = fragment.requireActivity();
                                    Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
                                    Toast makeText = Toast.makeText(requireActivity, error, Toast.LENGTH_SHORT);
                                    makeText.show();
                                    Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                                    FanPushManager.INSTANCE.refreshUnreadNoticeCount();
                                    NoticeDialogFragment.this.dismiss();
                                }

                                @Override
                                public Object invoke(Object rsp) {
                                    handleResult((CommonRsp) rsp);
                                    return Unit.INSTANCE;
                                }
                            }

                            // When the request completes, the dialog is dismissed first and the
                            // push is then removed from FanPushManager by its id. A Throwable goes
                            // to UpdateStatusErrorConsumer, which only logs, so the dialog stays
                            // open.
                            ReactiveXKt.onError(ReactiveXKt.asyncIO(noticeApi.updateNoticeStatus(id, new UpdateStatusReq(myUserId, status, null))), new UpdateStatusResultHandler()).compose(NoticeDialogFragment.this.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new io.reactivex.functions.Action() {
                                @Override
                                public final void run() {
                                    NoticeDialogFragment.this.dismiss();
                                    FanPushManager.INSTANCE.removeFanPush(fanPush.getId());
                                }
                            }, UpdateStatusErrorConsumer.INSTANCE);
                        } else {
                            // Thrown when there is no current session, before any request is
                            // built.
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                });
            }
        }
    }
}
