/*
 * Tag-based member picker: the union of users in the selected tags either becomes the member list
 * for the route opened by the confirm button (start type 1) or is returned to the caller (start
 * type 2). The TagsCallback methods onAdded and onRemoved change the selectedTags set and call
 * refreshSelection, which counts distinct fcids off the main thread; updateCount then redraws the
 * counter and the confirm button. onActivityResult merges results from tag editing and tag
 * searching back into the set. Other results it forwards unchanged to this screen's caller and
 * then finishes. The start type, read once from the intent, picks the toolbar title, the confirm
 * action and which advanced filter the menu opens.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.finocontacts.tags.ordinary.adapter.OrdinaryTagsPagerAdapter;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.TagsCallback;
import com.syvonix.finochat.finocontacts.contact.tags.search.tags.view.TagsSearcherActivity;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.DialogsKt;
import org.jetbrains.anko.appcompat.v7.SupportAlertBuilderKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

/**
 * ARouter route path, which lets other modules open this screen by path rather than by class.
 */
@Route(path = "/finocontacts/tagsTypesActivity")
public final class TagsTypesActivity extends BaseActivity implements TagsCallback {
    /**
     * Singleton holder of the static launch helpers and the savedType accessors.
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Static, so it is shared by all instances: it is set to the latest positive limit from an
     * AdvancedFilterLimitRefresh event and reset to 0 in onDestroy.
     */
    private static int savedType;
    /**
     * The only selection state. onAdded, onRemoved, onActivityResult and the reset dialogs change
     * it, and getDate exposes the live object. Each change made here is followed by
     * refreshSelection so that selectedCount catches up.
     */
    private final HashSet<TagResult> selectedTags;
    /**
     * Colour for a count of 0, resolved on first use from a colour resource.
     */
    private final Lazy<Integer> colorNegative;
    /**
     * Colour for a count above 0, resolved on first use from a theme attribute of this activity.
     */
    private final Lazy<Integer> colorPositive;
    /**
     * True only when the caller set TYPE_SECURITY_WALL_SELECTING; it hides the advanced-filter
     * menu item.
     */
    private final Lazy<Boolean> fromSecurityWall;
    /**
     * Number of distinct fcids across the selected tags, as last computed by refreshSelection. It
     * lags the set briefly because counting runs in the background. It gates the confirm button,
     * the back-press dialog and the menu reset dialog.
     */
    private int selectedCount;
    /**
     * Defaults to true when EXTRA_STRANGER_SELECTABLE is absent, as it is after
     * launchFromFragment; it is passed on to the pager adapter.
     */
    private final Lazy<Boolean> strangerSelectable;
    /**
     * Start type from START_TYPE, 0 if absent. Only 1 and 2 set up a toolbar, a confirm action and
     * menu behaviour; any other value leaves them unset.
     */
    private final Lazy<Integer> type;
    /**
     * View lookup cache keyed by view id, created on first use by _$_findCachedViewById.
     */
    private HashMap<Integer, View> _$_findViewCache;

    public static final int getSavedType() {
        return savedType;
    }

    public static final void setSavedType(int i) {
        savedType = i;
    }

    /**
     * Each intent- and resource-backed field is wrapped in a lazy, so nothing is read during
     * construction; each value is computed on first access and then reused.
     */
    public TagsTypesActivity() {
        super();
        this.type = LazyKt.lazy(new Function0<Integer>() {
            public final int read() {
                return TagsTypesActivity.this.getIntent().getIntExtra("START_TYPE", 0);
            }

            @Override
            public Integer invoke() {
                return Integer.valueOf(this.read());
            }
        });
        this.fromSecurityWall = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return Boolean.valueOf(this.read());
            }

            public final boolean read() {
                return TagsTypesActivity.this.getIntent().getBooleanExtra("TYPE_SECURITY_WALL_SELECTING", false);
            }
        });
        this.strangerSelectable = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return Boolean.valueOf(this.read());
            }

            public final boolean read() {
                return TagsTypesActivity.this.getIntent().getBooleanExtra("EXTRA_STRANGER_SELECTABLE", true);
            }
        });
        this.selectedTags = new HashSet<>();
        this.colorPositive = LazyKt.lazy(new Function0<Integer>() {
            public final int read() {
                return ResourceKt.attrColor(TagsTypesActivity.this, R.attr.TP_color_normal);
            }

            @Override
            public Integer invoke() {
                return Integer.valueOf(this.read());
            }
        });
        this.colorNegative = LazyKt.lazy(new Function0<Integer>() {
            public final int read() {
                return ContextCompat.getColor(TagsTypesActivity.this, R.color.color_9b9b9b);
            }

            @Override
            public Integer invoke() {
                return Integer.valueOf(this.read());
            }
        });
    }

    /**
     * Counts people, not tag memberships. Tags with a null user list are skipped and the users of
     * the rest are concatenated. Null fcids are dropped and the rest collapse into a set. Example:
     * tag A with fcids x and y plus tag B with y and z gives {x, y, z}, so three members, not
     * four.
     */
    private final HashSet<String> collectFcids(HashSet<TagResult> tags) {
        ArrayList<ArrayList<TagUser>> userLists = new ArrayList<>();
        Iterator<TagResult> iterator = tags.iterator();
        while (iterator.hasNext()) {
            ArrayList<TagUser> result = iterator.next().getResult();
            if (result != null) {
                userLists.add(result);
            }
        }
        ArrayList<TagUser> users = new ArrayList<>();
        Iterator<ArrayList<TagUser>> listIterator = userLists.iterator();
        while (listIterator.hasNext()) {
            ArrayList<TagUser> userList = listIterator.next();
            CollectionsKt.addAll(users, userList);
        }
        ArrayList<String> fcids = new ArrayList<>();
        Iterator<TagUser> userIterator = users.iterator();
        while (userIterator.hasNext()) {
            String toFcid = userIterator.next().getToFcid();
            if (toFcid != null) {
                fcids.add(toFcid);
            }
        }
        return CollectionsKt.toHashSet(fcids);
    }

    private final int getColorNegative() {
        return ((Number) this.colorNegative.getValue()).intValue();
    }

    private final int getColorPositive() {
        return ((Number) this.colorPositive.getValue()).intValue();
    }

    private final boolean isFromSecurityWall() {
        return (Boolean) this.fromSecurityWall.getValue();
    }

    private final boolean isStrangerSelectable() {
        return (Boolean) this.strangerSelectable.getValue();
    }

    /**
     * Listens on the app-wide RxBus for limit refreshes for as long as this activity's lifecycle
     * binding allows.
     */
    private final void observeLimitRefresh() {
        // The type filter must run before cast; otherwise any other event type posted on the bus
        // would fail the cast and end the stream with an error.
        Observable<AdvancedFilterLimitRefresh> observable = RxBus.INSTANCE.asObservable().filter(AdvancedRefreshFilter.INSTANCE).cast(AdvancedFilterLimitRefresh.class);
        // Non-positive limits are dropped by PositiveLimitFilter, and delivery moves to the main
        // thread because the handler writes to a view.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(observable, this).filter(PositiveLimitFilter.INSTANCE).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AdvancedFilterLimitRefresh>() {
            @Override
            public final void accept(AdvancedFilterLimitRefresh advancedFilterLimitRefresh) {
                int limit = advancedFilterLimitRefresh.getLimit();
                // The limit is kept in the static savedType until onDestroy resets it.
                TagsTypesActivity.Companion.setSavedType(limit);
                Button button = (Button) TagsTypesActivity.this._$_findCachedViewById(R.id.confirm);
                // The confirm label is redrawn from the current selectedCount; its enabled state
                // is left to updateCount.
                int num = TagsTypesActivity.this.selectedCount;
                button.setText(TagsTypesActivity.this.getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, new Object[]{Integer.valueOf(num)}));
            }
        });
    }

    /**
     * Recomputes selectedCount after any change to selectedTags. The set is copied on the calling
     * thread, so the background count never iterates the live set that the main thread keeps
     * changing.
     */
    private final void refreshSelection() {
        Observable<HashSet<TagResult>> observable = Observable.just(new HashSet<>(selectedTags));
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(observable, this).map(new Function<HashSet<TagResult>, Integer>() {
                @Override
                public final Integer apply(HashSet<TagResult> it) {
                    int i = 0;
                    // An empty selection gives 0 without walking any tags.
                    if (it.size() != 0) {
                        i = TagsTypesActivity.this.collectFcids(it).size();
                    }
                    return i;
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Integer>() {
                // Runs on the main thread after observeOn, since updateCount writes to views.
                @Override
                public final void accept(Integer num) {
                    TagsTypesActivity.this.updateCount(num.intValue());
                }
            }, ErrorIgnorer.INSTANCE);
    }

    /**
     * Sets the confirm label to a count of 0 and wires the click action for start types 1 and 2.
     * For any other type the button keeps its layout text and gets no listener. Whether the button
     * is enabled is decided only by updateCount.
     */
    private final void setupConfirmButton() {
        int startType = getStartType();
        int status = 0;
        if (startType != 1) {
            if (startType == 2) {
                Object onClickListener2 = this._$_findCachedViewById(R.id.confirm);
                ((TextView) onClickListener2).setText(getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, new Object[]{Integer.valueOf(status)}));
                ((Button) this._$_findCachedViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Type 2 returns the selection itself. Users from each selected tag with a
                        // non-null list are concatenated in set iteration order, so unlike the
                        // fcid count, a user in two tags appears twice.
                        ArrayList<TagUser> users = new ArrayList<>();
                        Iterable<TagResult> tags = TagsTypesActivity.this.selectedTags;
                        ArrayList<ArrayList<TagUser>> userLists = new ArrayList<>();
                        Iterator<TagResult> iterator = tags.iterator();
                        while (iterator.hasNext()) {
                            ArrayList<TagUser> result = iterator.next().getResult();
                            if (result != null) {
                                userLists.add(result);
                            }
                        }
                        Iterator<ArrayList<TagUser>> listIterator = userLists.iterator();
                        while (listIterator.hasNext()) {
                            ArrayList<TagUser> userList = listIterator.next();
                            users.addAll(userList);
                        }
                        // Both the flat user list and the raw selected tag set are returned.
                        Intent extra = new Intent().putParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT", users).putExtra("EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW", TagsTypesActivity.this.selectedTags);
                        // RESULT_OK lets the caller tell this apart from a back press, which
                        // finishes without setting a result.
                        TagsTypesActivity.this.setResult(Activity.RESULT_OK, extra);
                        TagsTypesActivity.this.finish();
                    }
                });
                return;
            }
        } else {
            Object onClickListener3 = this._$_findCachedViewById(R.id.confirm);
            ((TextView) onClickListener3).setText(getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, new Object[]{Integer.valueOf(status)}));
            ((Button) this._$_findCachedViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Type 1 opens the route with the current user id and the distinct fcids as
                    // members. Request code 1 sends its OK result to onActivityResult, which hands
                    // it to this screen's caller and finishes.
                    Postcard postcard = ARouter.getInstance().build("/finoroom/createRoomSettingActivity");
                    ServiceFactory instance = ServiceFactory.getInstance();
                    ISessionManager iSessionManager = instance.getSessionManager();
                    MXSession currentSession = iSessionManager.getCurrentSession();
                    postcard.withString("userId", currentSession.getMyUserId());
                    postcard.withBoolean("FINISH_WHEN_ADD_REMOVE", true);
                    postcard.withStringArrayList("members", new ArrayList<String>(TagsTypesActivity.this.collectFcids(TagsTypesActivity.this.selectedTags)));
                    postcard.navigation(TagsTypesActivity.this, 1);
                }
            });
        }
    }

    /**
     * Tapping the selected-count text opens TagsResultActivity with the selection's distinct
     * users, but only in start type 1; in other types the users are collected and then dropped.
     */
    private final void setupNumberClick() {
        ((TextView) this._$_findCachedViewById(R.id.number)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Observable<HashSet<TagResult>> hashSet = Observable.just(TagsTypesActivity.this.selectedTags);
                com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(hashSet, TagsTypesActivity.this).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).map(new Function<HashSet<TagResult>, ArrayList<TagUser>>() {
                        @Override
                        @NotNull
                        public final ArrayList<TagUser> apply(HashSet<TagResult> it) {
                            // The HashSet deduplicates users by TagUser equality, so this list can
                            // be shorter than the concatenation used by the type-2 confirm action,
                            // and its order follows the hash set rather than the tags.
                            HashSet<TagUser> hashSet = new HashSet<>();
                            Iterator<TagResult> iterator = TagsTypesActivity.this.selectedTags.iterator();
                            while (iterator.hasNext()) {
                                ArrayList<TagUser> result = iterator.next().getResult();
                                if (result != null) {
                                    CollectionsKt.addAll(hashSet, result);
                                }
                            }
                            return new ArrayList<>(hashSet);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<TagUser>>() {
                        @Override
                        public final void accept(ArrayList<TagUser> tagUsers) {
                            if (TagsTypesActivity.this.getStartType() == 1) {
                                // Request code 1 makes an OK result from the results page take the
                                // same pass-through path in onActivityResult as the confirm
                                // button's route.
                                TagsResultActivity.Companion.start(TagsTypesActivity.this, tagUsers, 1);
                            }
                        }
                    });
            }
        });
    }

    /**
     * Hands the searcher a list copy of the current selection under request code 1539;
     * onActivityResult replaces the whole selection with what comes back.
     */
    private final void setupSearcher() {
        ((TextView) this._$_findCachedViewById(R.id.searcher)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TagsSearcherActivity.Companion.start(TagsTypesActivity.this, new ArrayList<>(TagsTypesActivity.this.selectedTags), 1539);
            }
        });
    }

    /**
     * Only types 1 and 2 call initToolBar: type 1 with a null title, type 2 with a fixed string
     * title. Any other type skips it entirely.
     */
    private final void setupToolbar() {
        Toolbar toolbar;
        String title;
        int startType = getStartType();
        if (startType != 1) {
            if (startType != 2) {
                return;
            } else {
                toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
                title = "\u6807\u7b7e\u9009\u62e9";
            }
        } else {
            toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
            title = null;
        }
        this.initToolBar(toolbar, title);
    }

    /**
     * The single place where selectedCount and its views change. Example: 3 shows the count 3 in
     * the positive colour and an enabled confirm button labelled with 3; 0 shows 0, the negative
     * colour and a disabled button.
     */
    private final void updateCount(int i) {
        this.selectedCount = i;
        if (selectedCount > 0) {
            Object textView = this._$_findCachedViewById(R.id.number);
            ((TextView) textView).setText(getString(R.string.finocontacts_selected_number, new Object[]{Integer.valueOf(selectedCount)}));
            ((TextView) this._$_findCachedViewById(R.id.number)).setTextColor(getColorPositive());
            Object button = this._$_findCachedViewById(R.id.confirm);
            ((Button) button).setEnabled(true);
            Object button2 = this._$_findCachedViewById(R.id.confirm);
            ((Button) button2).setText(getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, new Object[]{Integer.valueOf(selectedCount)}));
        } else {
            // This branch writes a literal 0, so any count of 0 or below shows as 0.
            Object textView2 = this._$_findCachedViewById(R.id.number);
            ((TextView) textView2).setText(getString(R.string.finocontacts_selected_number, new Object[]{Integer.valueOf(0)}));
            ((TextView) this._$_findCachedViewById(R.id.number)).setTextColor(getColorNegative());
            Object button3 = this._$_findCachedViewById(R.id.confirm);
            ((Button) button3).setEnabled(false);
            Object button4 = this._$_findCachedViewById(R.id.confirm);
            ((Button) button4).setText(getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, new Object[]{Integer.valueOf(0)}));
        }
    }

    /**
     * Later lookups go back to findViewById; this does nothing when the cache was never created.
     */
    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * Looks each id up once and caches the view. A null result is stored too, but a stored null
     * reads the same as a miss, so that id is looked up again on the next call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }
        View view = this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Returns the live set, not a copy. Changes made through it do not call refreshSelection, so
     * the count only catches up on the next onAdded, onRemoved or handled result.
     */
    @Override
    @NotNull
    public HashSet<TagResult> getDate() {
        return this.selectedTags;
    }

    /**
     * Request code offered through TagsCallback. Results with it reach the 1537 case of
     * onActivityResult, which reads OLD_TAG_NAME, NEW_TAG_NAME and NEW_USER_LIST.
     */
    @Override
    public int getRequestCode() {
        return 1537;
    }

    private int getStartType() {
        return ((Number) this.type.getValue()).intValue();
    }

    /**
     * Exposes the start type through TagsCallback.
     */
    @Override
    public int getStatus() {
        return getStartType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        String oldTagName;
        ArrayList<TagResult> searchResults;
        TagResult tagResult;
        String oldTagNameKey;
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled; cancelled or failed results leave the selection as it
        // is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1, used by the confirm route and by TagsResultActivity, forwards its intent
        // unchanged to this screen's caller and finishes.
        if (requestCode != 1) {
            switch (requestCode) {
                case 1537:
                    if (intent != null) {
                        oldTagNameKey = "OLD_TAG_NAME";
                        oldTagName = intent.getStringExtra(oldTagNameKey);
                        // The edited tag is found with a probe built from the old name, a null
                        // user list and 1. If the set holds an equal element, it is swapped for
                        // one with the new name and user list and recounted; otherwise the result
                        // is dropped.
                        tagResult = new TagResult(oldTagName, null, 1);
                        if (this.selectedTags.contains(tagResult)) {
                            this.selectedTags.remove(tagResult);
                            this.selectedTags.add(new TagResult(intent.getStringExtra("NEW_TAG_NAME"), intent.getParcelableArrayListExtra("NEW_USER_LIST"), 1));
                            this.refreshSelection();
                        }
                        return;
                    }
                    return;
                // The type-1 advanced filter result (1538) passes through even with a null intent;
                // 1540 takes the same path.
                case 1538:
                case 1540:
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                // Search results replace the selection outright rather than merging with it.
                case 1539:
                    if (intent != null) {
                        searchResults = intent.getParcelableArrayListExtra("EXTRA_TAGS_RESULT_DATA");
                        this.selectedTags.clear();
                        this.selectedTags.addAll(searchResults);
                        this.refreshSelection();
                    }
                    return;
                // The type-2 advanced filter result (1541) passes through only with a non-null
                // intent; with a null intent this screen stays open.
                case 1541:
                    if (intent != null) {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    }
                    return;
                // Any other request code is ignored.
                default:
                    return;
            }
        } else {
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
            return;
        }
    }

    /**
     * Adding a tag already in the set leaves the set unchanged but still triggers a recount.
     */
    @Override
    public void onAdded(@NotNull TagResult tagResult) {
        this.selectedTags.add(tagResult);
        this.refreshSelection();
    }

    /**
     * Asks before leaving only when selectedCount is above 0. That count covers distinct fcids and
     * updates asynchronously, so tags whose users lack an fcid, or a tag added a moment ago, can
     * still leave without a prompt.
     */
    @Override
    public void onBackPressed() {
        if (this.selectedCount > 0) {
            // Anko builds an AppCompat alert from fixed message and title strings; confirm
            // finishes without setting a result, and cancel uses IgnoreCancelListener.
            DialogsKt.alert(this, SupportAlertBuilderKt.getAppcompat(), "\u79bb\u5f00\u5f53\u524d\u9875\u9762\uff0c\u5df2\u9009\u62e9\u6807\u7b7e\u5c06\u4f1a\u6e05\u7a7a\uff0c\u662f\u5426\u786e\u5b9a\uff1f", "\u79bb\u5f00\u9875\u9762", new Function1<AlertBuilder<? extends AlertDialog>, Unit>() {
                public final void buildLeaveDialog(@NotNull AlertBuilder<? extends AlertDialog> alertBuilder) {
                    alertBuilder.positiveButton(R.string.confirm, new Function1<DialogInterface, Unit>() {
                        public final void onLeaveConfirmed(@NotNull DialogInterface dialogInterface) {
                            TagsTypesActivity.this.finish();
                        }

                        @Override
                        public Unit invoke(DialogInterface dialogInterface) {
                            onLeaveConfirmed(dialogInterface);
                            return Unit.INSTANCE;
                        }
                    });
                    alertBuilder.negativeButton(R.string.cancel, IgnoreCancelListener.INSTANCE);
                }

                @Override
                public Unit invoke(AlertBuilder<? extends AlertDialog> alertBuilder) {
                    buildLeaveDialog(alertBuilder);
                    return Unit.INSTANCE;
                }
            }).show();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // setContentView must come before the setup steps, since each of them looks up views
        // through _$_findCachedViewById.
        super.onCreate(bundle);
        setContentView(R.layout.finocontacts_activity_creat_group_by_tag);
        this.setupToolbar();
        this.setupConfirmButton();
        this.setupNumberClick();
        this.setupSearcher();
        this.observeLimitRefresh();
        Object viewPager = this._$_findCachedViewById(R.id.viewPager);
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        ((ViewPager) viewPager).setAdapter(new OrdinaryTagsPagerAdapter(this, supportFragmentManager, this.getStartType(), this.isStrangerSelectable()));
        Object viewPager2 = this._$_findCachedViewById(R.id.viewPager);
        ((ViewPager) viewPager2).setOffscreenPageLimit(2);
    }

    /**
     * savedType is static and would otherwise carry the last limit into the next instance, so it
     * is cleared here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        savedType = 0;
    }

    /**
     * The complete item opens AdvancedFilterActivity: type 1 with 1538 and true, type 2 with 1541
     * and false. Any other type consumes the tap without acting, and other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.complete) {
            int startType = this.getStartType();
            if (startType != 1) {
                if (startType != 2) {
                    return true;
                } else {
                    // With nothing counted the filter opens at once; otherwise the user must first
                    // confirm in a dialog.
                    if (selectedCount <= 0) {
                        AdvancedFilterActivity.Companion.start(this, 2, 1541, false);
                        return true;
                    }
                    DialogsKt.alert(this, SupportAlertBuilderKt.getAppcompat(), "\u79bb\u5f00\u5f53\u524d\u9875\u9762\uff0c\u5df2\u9009\u62e9\u6807\u7b7e\u5c06\u4f1a\u6e05\u7a7a\uff0c\u662f\u5426\u786e\u5b9a\uff1f", "\u79bb\u5f00\u9875\u9762", new Function1<AlertBuilder<? extends AlertDialog>, Unit>() {
                        public final void buildResetDialogType2(@NotNull AlertBuilder<? extends AlertDialog> alertBuilder1) {
                            alertBuilder1.positiveButton(R.string.confirm, new Function1<DialogInterface, Unit>() {
                                public final void onResetType2Confirmed(@NotNull DialogInterface dialogInterface) {
                                    // On confirm the filter is started, then the selection is
                                    // cleared and recounted, so this screen is empty if the user
                                    // comes back.
                                    AdvancedFilterActivity.Companion.start(TagsTypesActivity.this, 2, 1541, false);
                                    TagsTypesActivity.this.selectedTags.clear();
                                    TagsTypesActivity.this.refreshSelection();
                                }

                                @Override
                                public Unit invoke(DialogInterface dialogInterface) {
                                    onResetType2Confirmed(dialogInterface);
                                    return Unit.INSTANCE;
                                }
                            });
                            alertBuilder1.negativeButton(R.string.cancel, ResetType2CancelListener.INSTANCE);
                        }

                        @Override
                        public Unit invoke(AlertBuilder<? extends AlertDialog> alertBuilder1) {
                            buildResetDialogType2(alertBuilder1);
                            return Unit.INSTANCE;
                        }
                    }).show();
                    return true;
                }
            } else {
                // Same flow as type 2, but with type 1, request code 1538, true, and
                // ResetType1CancelListener on cancel.
                if (selectedCount <= 0) {
                    AdvancedFilterActivity.Companion.start(this, 1, 1538, true);
                    return true;
                }
                DialogsKt.alert(this, SupportAlertBuilderKt.getAppcompat(), "\u79bb\u5f00\u5f53\u524d\u9875\u9762\uff0c\u5df2\u9009\u62e9\u6807\u7b7e\u5c06\u4f1a\u6e05\u7a7a\uff0c\u662f\u5426\u786e\u5b9a\uff1f", "\u79bb\u5f00\u9875\u9762", new Function1<AlertBuilder<? extends AlertDialog>, Unit>() {
                    public final void buildResetDialogType1(@NotNull AlertBuilder<? extends AlertDialog> alertBuilder1) {
                        alertBuilder1.positiveButton(R.string.confirm, new Function1<DialogInterface, Unit>() {
                            public final void onResetType1Confirmed(@NotNull DialogInterface dialogInterface) {
                                AdvancedFilterActivity.Companion.start(TagsTypesActivity.this, 1, 1538, true);
                                TagsTypesActivity.this.selectedTags.clear();
                                TagsTypesActivity.this.refreshSelection();
                            }

                            @Override
                            public Unit invoke(DialogInterface dialogInterface) {
                                onResetType1Confirmed(dialogInterface);
                                return Unit.INSTANCE;
                            }
                        });
                        alertBuilder1.negativeButton(R.string.cancel, ResetType1CancelListener.INSTANCE);
                    }

                    @Override
                    public Unit invoke(AlertBuilder<? extends AlertDialog> alertBuilder1) {
                        buildResetDialogType1(alertBuilder1);
                        return Unit.INSTANCE;
                    }
                }).show();
                return true;
            }
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(@NotNull Menu menu) {
        // Only callers not coming from the security wall get the complete item, retitled with the
        // advanced-filter string; without it, onOptionsItemSelected never sees R.id.complete.
        if (!this.isFromSecurityWall()) {
            this.getMenuInflater().inflate(R.menu.menu_complete, menu);
            Object item = menu.findItem(R.id.complete);
            ((MenuItem) item).setTitle(this.getString(R.string.finocontacts_adv_filter));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removing a tag that is not in the set changes nothing except triggering a recount.
     */
    @Override
    public void onRemoved(@NotNull TagResult tagResult) {
        this.selectedTags.remove(tagResult);
        this.refreshSelection();
    }

    /**
     * Its private constructor leaves Companion as the only instance.
     */
    public static final class Launcher {
        private Launcher() {
            super();
        }

        // Applies the default start type (bit 2) and stranger selectability (bit 8) selected by the mask.
        public static void launchWithDefaults(Launcher companion, Activity activity, int startType, int requestCode, boolean strangerSelectable, int mask, Object marker) {
            // Example: mask 10 sets both bits, so launch gets start type 1 and true whatever was
            // passed; mask 0 passes startType and strangerSelectable through unchanged.
            companion.launch(activity, (mask & 2) != 0 ? 1 : startType, requestCode, (mask & 8) != 0 ? true : strangerSelectable);
        }

        public final int getSavedType() {
            return TagsTypesActivity.getSavedType();
        }

        public final void setSavedType(int savedType) {
            TagsTypesActivity.setSavedType(savedType);
        }

        /**
         * Starts the activity for a result with both extras, so the caller's onActivityResult
         * receives whatever this screen returns under requestCode.
         */
        public final void launch(@NotNull Activity activity, int startType, int requestCode, boolean strangerSelectable) {
            Intent intent = new Intent(activity, TagsTypesActivity.class);
            intent = intent.putExtra("START_TYPE", startType).putExtra("EXTRA_STRANGER_SELECTABLE", strangerSelectable);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Only START_TYPE is set, so stranger selection falls back to its default of true, and the
         * result is delivered to the fragment.
         */
        public final void launchFromFragment(@NotNull Fragment fragment, int startType, int requestCode) {
            Intent intent = new Intent(fragment.getContext(), TagsTypesActivity.class);
            fragment.startActivityForResult(intent.putExtra("START_TYPE", startType), requestCode);
        }
    }
}
