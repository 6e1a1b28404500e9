/*
 * Shows a list of selected tag users, lets the user revise the selection through a search screen,
 * and passes the users' fcids to a room-creation screen. Launcher.start opens it with a non-empty
 * user list and START_TYPE 1, and three lazy values read the type and the list and create the
 * adapter once. The same userList object is sorted in onCreate and refilled in place when the
 * search screen returns with request code 2065. The complete action opens room creation with
 * request code 1, and an OK result from there closes this screen with OK too. Back and the toolbar
 * home button both ask for confirmation before leaving.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.search.result.view.UsersPreviewSearcherActivity;
import com.syvonix.finochat.finocontacts.tags.ordinary.adapter.TagsResultAdapter;
import com.syvonix.finochat.finocontacts.tags.ordinary.compare.TagUserComparator;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import com.alibaba.android.arouter.launcher.ARouter;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.DialogsKt;
import org.jetbrains.anko.appcompat.v7.SupportAlertBuilderKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class TagsResultActivity extends BaseActivity {

    /**
     * Property references for mType, mAdapter and userList sit at indexes 0, 1 and 2, and each
     * getter reads its own index.
     */
    static final KProperty[] delegatedProperties;
    /**
     * The single Launcher instance, created in the static block, that callers use to start this
     * screen.
     */
    public static final TagsResultActivity.Launcher Companion;

    /**
     * Reads START_TYPE once on first use and falls back to 0 when it is missing; Launcher always
     * passes 1, and both values lead to room creation.
     */
    private final Lazy mTypeDelegate = LazyKt.lazy(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
            return getIntent().getIntExtra("START_TYPE", 0);
        }
    });
    /**
     * The adapter is created on first access and then shared by onCreate, the search click,
     * onActivityResult and the complete action.
     */
    private final Lazy mAdapterDelegate = LazyKt.lazy(new Function0<TagsResultAdapter>() {
        @Override
        @NotNull
        public final TagsResultAdapter invoke() {
            return new TagsResultAdapter(TagsResultActivity.this);
        }
    });
    /**
     * The list from the launching intent, read once; the same object is later sorted and refilled,
     * so later calls to getUserList see the updated contents.
     */
    private final Lazy userListDelegate = LazyKt.lazy(new Function0<ArrayList<TagUser>>() {
        @Override
        public final ArrayList<TagUser> invoke() {
            return getIntent().getParcelableArrayListExtra("EXTRA_RESULT");
        }
    });
    /**
     * Maps view ids to views and is created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * A null count shows as 0, so 3 users give the title 已选择(3).
     */
    private final String buildTitle(Integer count) {
        int selected = count != null ? count.intValue() : 0;
        return "已选择(" + selected + ')';
    }

    private final TagsResultAdapter getMAdapter() {
        Lazy lazy = this.mAdapterDelegate;
        KProperty property = delegatedProperties[1];
        return (TagsResultAdapter) lazy.getValue();
    }

    private final int getMType() {
        Lazy lazy = this.mTypeDelegate;
        KProperty property = delegatedProperties[0];
        return ((Number) lazy.getValue()).intValue();
    }

    private final ArrayList<TagUser> getUserList() {
        Lazy lazy = this.userListDelegate;
        KProperty property = delegatedProperties[2];
        return (ArrayList) lazy.getValue();
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * A lookup that finds no view is stored as null, and because get then returns null it is
     * searched again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Handles the two screens this activity starts: request 1 from the complete action and 2065
     * from the search field.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            // Room creation succeeded, so this screen reports OK to its own caller and closes.
            case 1:
                this.setResult(Activity.RESULT_OK);
                this.finish();
                break;
            // The search screen returns the revised selection; without data nothing changes.
            case 2065:
                if (data == null) {
                    return;
                }

                ArrayList result = data.getParcelableArrayListExtra("EXTRA_RESULT");
                Collections.sort(result, new TagUserComparator());
                // Clearing and refilling keeps the same list object that the lazy value holds
                // instead of replacing it.
                this.getUserList().clear();
                this.getUserList().addAll(result);
                TagsResultAdapter adapter = this.getMAdapter();
                Intrinsics.checkExpressionValueIsNotNull(result, "result");
                adapter.setUsers(result);
                ActionBar actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    // The title follows the new size, so 5 returned users give 已选择(5).
                    actionBar.setTitle(this.buildTitle(Integer.valueOf(this.getUserList().size())));
                }
        }

    }

    /**
     * Replaces the default back action, because leaving discards the selection; a dialog asks
     * first.
     */
    public void onBackPressed() {
        DialogsKt.alert(this, SupportAlertBuilderKt.getAppcompat(), "离开当前页面，已选择标签将会清空，是否确定？", "离开页面", new Function1<AlertBuilder<? extends AlertDialog>, Unit>() {
            @Override
            public Unit invoke(@NotNull AlertBuilder<? extends AlertDialog> builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                builder.negativeButton(R.string.cancel, DismissListener.INSTANCE);
                // Confirm closes the dialog and then the activity without calling setResult, so
                // the caller receives RESULT_CANCELED.
                builder.positiveButton(R.string.confirm, new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(@NotNull DialogInterface dialog) {
                        Intrinsics.checkParameterIsNotNull(dialog, "it");
                        dialog.dismiss();
                        finish();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }).show();
    }

    /**
     * The toolbar title is built from the list size at launch.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.finocontacts_activity_tags_result);
        Toolbar toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        this.initToolBar(toolbar, this.buildTitle(Integer.valueOf(this.getUserList().size())));
        ((TextView) this._$_findCachedViewById(R.id.searcher)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Passes the adapter's current users and request code 2065, which is the code
                // onActivityResult waits for.
                UsersPreviewSearcherActivity.Companion.start(TagsResultActivity.this, TagsResultActivity.this.getMAdapter().getUsers(), 2065);
            }
        });
        // Sorting before addUsers makes the adapter show users in comparator order.
        Collections.sort(this.getUserList(), new TagUserComparator());
        RecyclerView recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter(this.getMAdapter());
        RecyclerView listView = (RecyclerView) this._$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(listView, "recyclerView");
        listView.setLayoutManager(new LinearLayoutManager(this));
        TagsResultAdapter adapter = this.getMAdapter();
        ArrayList<TagUser> userList = this.getUserList();
        Intrinsics.checkExpressionValueIsNotNull(userList, "userList");
        adapter.addUsers(userList);
    }

    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        int itemId = item.getItemId();
        boolean handled = true;
        // The toolbar home button goes through the same confirmation as back.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.complete) {
            Iterable users = this.getMAdapter().getUsers();
            ArrayList<String> members = new ArrayList<>();
            // Only users with an fcid become room members
            ArrayList<TagUser> usersWithFcid = new ArrayList<>();
            // Users whose fcid is null or empty are skipped, so for 3 users where one has no fcid,
            // members holds 2 fcids.
            for (Object user : users) {
                if (!TextUtils.isEmpty(((TagUser) user).getToFcid())) {
                    usersWithFcid.add((TagUser) user);
                }
            }
            for (TagUser user : usersWithFcid) {
                members.add(user.getToFcid());
            }

            switch(this.getMType()) {
                case 0:
                case 1:
                    // Opens room creation with the current session's user id and the fcid list;
                    // request code 1 lets onActivityResult close this screen on success.
                    ARouter.getInstance().build("/finoroom/createRoomSettingActivity").withBoolean("FINISH_WHEN_ADD_REMOVE", true).withString("userId", ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId()).withStringArrayList("members", members).navigation((Activity) this, 1);
                    break;
                // Any other type only shows a toast, and the item still counts as handled.
                default:
                    Toast toast = Toast.makeText(this, (CharSequence) ("未知类型:" + this.getMType()), Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public boolean onPrepareOptionsMenu(@NotNull Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        // onPrepareOptionsMenu runs each time the menu is shown, so inflating only when the
        // complete item is absent keeps it from being added twice.
        if (menu.findItem(R.id.complete) == null) {
            this.getMenuInflater().inflate(R.menu.menu_complete, menu);
        }
        MenuItem button = menu.findItem(R.id.complete);
        switch(this.getMType()) {
            // Both known types label the item 创建.
            case 0:
            case 1:
                Intrinsics.checkExpressionValueIsNotNull(button, "button");
                button.setTitle((CharSequence) "创建");
                break;
            default:
                // For an unknown type the toast appears every time the menu is prepared, and the
                // label stays as inflated.
                Toast toast = Toast.makeText(this, (CharSequence) ("未知类型:" + this.getMType()), Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    static {
        // The order of these references must match the indexes that getMType, getMAdapter and
        // getUserList read.
        KProperty[] properties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "mType", "getMType()I")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "mAdapter", "getMAdapter()Lcom/syvonix/finochat/finocontacts/contact/tags/ordinary/adapter/TagsResultAdapter;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "userList", "getUserList()Ljava/util/ArrayList;"))};
        delegatedProperties = properties;
        Companion = new TagsResultActivity.Launcher((DefaultConstructorMarker) null);
    }

    /**
     * Starts this screen for a result.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Does nothing when users is null or empty, so the activity never opens without a list;
         * otherwise it sends the list with START_TYPE 1.
         */
        public final void start(@NotNull Activity activity, @Nullable ArrayList<TagUser> users, int requestCode) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            if (users != null) {
                if (!users.isEmpty()) {
                    activity.startActivityForResult((new Intent(activity, TagsResultActivity.class)).putParcelableArrayListExtra("EXTRA_RESULT", users).putExtra("START_TYPE", 1), requestCode);
                    return;
                }
            }

        }

        /**
         * Delegates to the private constructor and ignores the marker, which the static block
         * passes as null.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
