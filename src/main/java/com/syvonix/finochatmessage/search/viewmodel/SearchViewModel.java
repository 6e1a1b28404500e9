/*
 * Holds the state of an in-room message search screen and turns server search responses into
 * LiveData on a SearchPageUIController that the view observes. init must run first: it stores the
 * room id, highlight span and member-exclusion flag, then creates the controller and filter
 * provider and publishes the filter list. search records the keyword, marks loading, and for the
 * file and url types asks the current session for an advanced media search. The response callback
 * passes results to applyResults, which publishes either the result list and next-batch token or
 * an empty-state hint. Fields that init never set make the getters and later calls throw.
 */
package com.syvonix.finochatmessage.search.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.filter.SearchFilterProvider;
import com.syvonix.finochatmessage.search.model.SearchFilter;
import com.syvonix.finochatmessage.search.model.SearchPageUIController;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchRoomEventResults;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends AndroidViewModel so it receives the Application in its constructor and is kept across
 * configuration changes of the screen.
 */
@SuppressLint("CheckResult")
public final class SearchViewModel extends androidx.lifecycle.AndroidViewModel {

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion((DefaultConstructorMarker) null);
    }

    /**
     * Application context, used for every string lookup and handed to the filter provider.
     */
    @SuppressLint({"StaticFieldLeak"})
    private final Context appContext;
    /**
     * Created by init and null until then; getController throws rather than returning null.
     */
    @NotNull
    public SearchPageUIController controller;
    /**
     * Highlight span applied to the keyword inside the no-results hint; set by init.
     */
    private ForegroundColorSpan colorSpan;
    /**
     * Room whose messages are searched; set by init and read each time a request is built.
     */
    @NotNull
    public String roomId;
    /**
     * When true, the members filter is left out of the published filter list.
     */
    private boolean excludeMembers;
    /**
     * Last keyword given to search. It is read again when a response arrives, so a newer search
     * call changes what an earlier response displays.
     */
    private String keyword;
    /**
     * Filter type key that decides which search runs and which label the empty hint uses. It
     * starts as none, which search never sends to the server.
     */
    @NotNull
    private String searchType = "none";
    /**
     * refreshResults hands this list to applyResults as the results to show.
     */
    private ArrayList<Event> events = new ArrayList<>();
    private SearchFilterProvider filterProvider;

    /**
     * Publishes one search outcome to the controller. It turns loading off and empties the current
     * result list, then shows either the results or an empty-state hint. Finally it moves the page
     * from onEnter to onSearchAll. Every controller access throws if init never created the
     * controller.
     */
    private final void applyResults(String type, String keyword, List<? extends Event> results, String nextBatch) {
        SearchPageUIController searchPageUIController = this.controller;
        if (searchPageUIController != null) {
            searchPageUIController.isLoading().setValue(false);
            SearchPageUIController searchPageUIController2 = this.controller;
            if (searchPageUIController2 != null) {
                MutableLiveData<ArrayList<Event>> resultList = searchPageUIController2.getResultList();
                ArrayList<Event> currentList = resultList.getValue();
                if (currentList != null) {
                    // Clearing changes the list that observers already hold; setting the same
                    // object again is what notifies them, so the view redraws empty before the new
                    // outcome arrives.
                    currentList.clear();
                }
                resultList.setValue(resultList.getValue());
                // Null and empty results both take the empty-state path.
                if (results == null || results.isEmpty()) {
                    // With no keyword, the hint is a fixed prefix followed by the label of the
                    // current filter type, for example the file label when type is file.
                    if (keyword == null || keyword.length() <= 0) {
                        SearchPageUIController searchPageUIController3 = this.controller;
                        if (searchPageUIController3 != null) {
                            searchPageUIController3.getEmptyHint().setValue("\u6ca1\u6709\u627e\u5230\u76f8\u5173" + getFilterLabel(type));
                            SearchPageUIController searchPageUIController4 = this.controller;
                            if (searchPageUIController4 != null) {
                                searchPageUIController4.isEmpty().setValue(true);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("controller");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                    } else {
                        // A keyword longer than 10 characters is cut to its first 10 characters
                        // with the ellipses string appended. A 14-character keyword therefore
                        // shows as 10 characters plus the ellipsis. Only the hint uses this
                        // shortened form.
                        if (keyword.length() > 10) {
                            keyword = keyword.substring(0, 10);
                            Intrinsics.checkExpressionValueIsNotNull(keyword, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                            StringBuilder sb = new StringBuilder();
                            sb.append(keyword);
                            String string = this.appContext.getString(R.string.ellipses);
                            sb.append(string);
                            keyword = sb.toString();
                        }
                        // The format string receives the possibly shortened keyword as its only
                        // argument.
                        String hint = this.appContext.getString(R.string.find_no_relative_results_type, new Object[]{keyword});
                        Intrinsics.checkExpressionValueIsNotNull(hint, "context.getString(R.stri\u2026results_type, displayKey)");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(hint);
                        ForegroundColorSpan foregroundColorSpan = this.colorSpan;
                        if (foregroundColorSpan != null) {
                            // The highlight starts at offset 5 and covers keyword.length() + 2
                            // characters, so a 4-character keyword gives the range 5 to 11.
                            // Because the keyword may include the appended ellipsis, the ellipsis
                            // length counts too.
                            spannableStringBuilder.setSpan(foregroundColorSpan, 5, keyword.length() + 5 + 2, 33);
                            SearchPageUIController searchPageUIController5 = this.controller;
                            if (searchPageUIController5 != null) {
                                searchPageUIController5.getEmptyHint().setValue(spannableStringBuilder);
                                SearchPageUIController searchPageUIController6 = this.controller;
                                if (searchPageUIController6 != null) {
                                    searchPageUIController6.isEmpty().setValue(true);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("controller");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("colorSpan");
                            throw null;
                        }
                    }
                } else {
                    SearchPageUIController searchPageUIController7 = this.controller;
                    if (searchPageUIController7 != null) {
                        // Publishes a fresh copy of the results, so later changes to the
                        // response's list do not reach observers.
                        searchPageUIController7.getResultList().setValue(new ArrayList<>(results));
                        SearchPageUIController searchPageUIController8 = this.controller;
                        if (searchPageUIController8 != null) {
                            // A missing next-batch token is published as an empty string, so
                            // observers of onLoadMore get a value that is never null.
                            if (nextBatch == null) {
                                nextBatch = "";
                            }
                            searchPageUIController8.getOnLoadMore().setValue(nextBatch);
                            SearchPageUIController searchPageUIController9 = this.controller;
                            if (searchPageUIController9 != null) {
                                // The full keyword is published here, unlike the shortened form
                                // used in the empty hint.
                                searchPageUIController9.getKeyword().setValue(keyword);
                                SearchPageUIController searchPageUIController10 = this.controller;
                                if (searchPageUIController10 != null) {
                                    searchPageUIController10.isEmpty().setValue(false);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("controller");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                }
                // Runs after both branches. If the page is still in the onEnter state, it switches
                // to onSearchAll and shows the filter entry; in any other state nothing more
                // changes.
                SearchPageUIController searchPageUIController11 = this.controller;
                if (searchPageUIController11 != null) {
                    String pageState = searchPageUIController11.getPageState().getValue();
                    if (Intrinsics.areEqual(pageState, "onEnter")) {
                        SearchPageUIController searchPageUIController12 = this.controller;
                        if (searchPageUIController12 != null) {
                            searchPageUIController12.getPageState().setValue("onSearchAll");
                            SearchPageUIController searchPageUIController13 = this.controller;
                            if (searchPageUIController13 != null) {
                                searchPageUIController13.getFilterEnterVisible().setValue(true);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("controller");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                    } else {
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("controller");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
        }
    }

    /**
     * Maps a filter type key to its label. Null, none, date and any unknown key fall back to the
     * content label. Each hash case is followed by an equals check, so a different string with a
     * matching hash also reaches the fallback.
     */
    private final String getFilterLabel(String type) {
        // Message used only if a Kotlin null check on a looked-up label fails.
        String checkMessage = "when (filterType) {\n    \u2026age_search_content)\n    }";
        if (type != null) {
            switch (type.hashCode()) {
                case 116079:
                    if (type.equals("url")) {
                        String label = this.appContext.getString(R.string.fino_message_search_link);
                        Intrinsics.checkExpressionValueIsNotNull(label, checkMessage);
                        return label;
                    }
                    break;
                case 3143036:
                    if (type.equals("file")) {
                        String label = this.appContext.getString(R.string.fino_message_search_file);
                        Intrinsics.checkExpressionValueIsNotNull(label, checkMessage);
                        return label;
                    }
                    break;
                case 103772132:
                    if (type.equals("media")) {
                        String label = this.appContext.getString(R.string.fino_message_search_video_and_picture);
                        Intrinsics.checkExpressionValueIsNotNull(label, checkMessage);
                        return label;
                    }
                    break;
                case 948881689:
                    if (type.equals("members")) {
                        String label = this.appContext.getString(R.string.fino_message_search_group_member);
                        Intrinsics.checkExpressionValueIsNotNull(label, checkMessage);
                        return label;
                    }
                    break;
            }
        }
        String label = this.appContext.getString(R.string.fino_message_search_content);
        Intrinsics.checkExpressionValueIsNotNull(label, checkMessage);
        return label;
    }

    /**
     * Builds a fresh controller with the search box hint and the all filter text preset. init
     * calls it before anything reads the controller field.
     */
    private final void createController() {
        SearchPageUIController searchPageUIController = new SearchPageUIController();
        searchPageUIController.getSearchHint().setValue(this.appContext.getString(R.string.search));
        searchPageUIController.getFilterText().setValue(this.appContext.getString(R.string.all));
        this.controller = searchPageUIController;
    }

    /**
     * Publishes the filter list for the current excludeMembers flag. It needs both the controller
     * and the provider, so init calls it after createController and initProvider; if either is
     * missing, it throws.
     */
    private final void loadFilters() {
        SearchPageUIController searchPageUIController = this.controller;
        if (searchPageUIController != null) {
            MutableLiveData<ArrayList<SearchFilter>> searchFilters = searchPageUIController.getSearchFilters();
            SearchFilterProvider searchFilterProvider = this.filterProvider;
            if (searchFilterProvider != null) {
                searchFilters.setValue(searchFilterProvider.buildSearchFilters(this.excludeMembers));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("service");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
        }
    }

    /**
     * Creates the provider over the application context; init must call it before loadFilters.
     */
    private final void initProvider() {
        this.filterProvider = new SearchFilterProvider(this.appContext);
    }

    /**
     * Returns the controller created by init. Before a successful init it throws an
     * uninitialized-property exception instead of returning null.
     */
    @NotNull
    public final SearchPageUIController getController() {
        SearchPageUIController searchPageUIController = this.controller;
        if (searchPageUIController != null) {
            return searchPageUIController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("controller");
        throw null;
    }

    /**
     * Re-runs applyResults with the events field, type none and no next batch, using the stored
     * keyword or an empty string. Because none has no label of its own, an empty outcome shows
     * either the content label or the keyword hint.
     */
    public final void refreshResults() {
        String keyword = this.keyword;
        if (keyword == null) {
            keyword = "";
        }
        applyResults("none", keyword, this.events, null);
    }

    /**
     * Stores the keyword, turns loading on, then dispatches on searchType. Only file and url send
     * a request, through searchMedia. Any other type, including the initial none, leaves loading
     * on with no further change here.
     */
    public final void search(@Nullable String keyword) {
        this.keyword = keyword;
        SearchPageUIController searchPageUIController = this.controller;
        if (searchPageUIController != null) {
            searchPageUIController.isLoading().setValue(true);
            String type = this.searchType;
            // Checking hashCode first and then equals picks a branch only on an exact string
            // match.
            int hashCode = type.hashCode();
            if (hashCode != 116079) {
                if (hashCode == 3143036 && type.equals("file")) {
                    searchMedia(keyword);
                }
            } else if (type.equals("url")) {
                searchMedia(keyword);
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
        }
    }

    /**
     * Sends an advanced media search for the keyword in roomId, filtered by the current
     * searchType. Throws a NullPointerException when the session manager has no current session,
     * and an uninitialized-property exception when roomId was never set.
     */
    private final void searchMedia(String key) {
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            String roomId = this.roomId;
            if (roomId != null) {
                currentSession.advanceSearchMedias(key, roomId, this.searchType, null, new ApiCallback<AdvanceSearchResponse>() {
                    @Override
                    public void onSuccess(@NotNull AdvanceSearchResponse info) {
                        Intrinsics.checkParameterIsNotNull(info, "info");
                        SearchViewModel.this.getController().isLoading().setValue(false);
                        String type = SearchViewModel.this.getSearchType();
                        String currentKeyword = SearchViewModel.this.keyword;
                        String keywordOrEmpty = currentKeyword == null ? "" : currentKeyword;
                        AdvanceSearchRoomEventResults roomEvents = info.searchCategories.roomEvents;
                        SearchViewModel.this.applyResults(type, keywordOrEmpty, roomEvents.results, roomEvents.nextBatch);
                    }

                    @Override
                    public void onMatrixError(@Nullable MatrixError e) {
                        SearchViewModel.this.getController().isLoading().setValue(false);
                        Log.Companion.e("SearchViewModel", "loadFiles: " + e);
                    }

                    @Override
                    public void onNetworkError(@Nullable Exception e) {
                        SearchViewModel.this.getController().isLoading().setValue(false);
                        Log.Companion.e("SearchViewModel",
                                new StringBuilder().append("loadFiles: ").append(e != null ? e.getLocalizedMessage() : null)
                                        .toString());
                    }

                    @Override
                    public void onUnexpectedError(@Nullable Exception e) {
                        SearchViewModel.this.getController().isLoading().setValue(false);
                        Log.Companion.e("SearchViewModel",
                                new StringBuilder().append("loadFiles: ").append(e != null ? e.getLocalizedMessage() : null)
                                        .toString());
                    }
                });
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mRoomId");
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Returns false and changes nothing when the intent is null or carries no extras; the extras
     * themselves are not read. Otherwise it stores the arguments and runs createController,
     * initProvider and loadFilters in that order, because loadFilters reads what the first two
     * create. The Kotlin checks throw on a null colorSpan or roomID.
     */
    public final boolean init(@Nullable Intent intent, @NotNull ForegroundColorSpan colorSpan, @NotNull String roomID, boolean excludeMembers) {
        Intrinsics.checkParameterIsNotNull(colorSpan, "colorSpan");
        Intrinsics.checkParameterIsNotNull(roomID, "roomID");
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle == null) {
            return false;
        }
        this.colorSpan = colorSpan;
        this.roomId = roomID;
        this.excludeMembers = excludeMembers;
        createController();
        initProvider();
        loadFilters();
        return true;
    }

    @NotNull
    public final String getSearchType() {
        return this.searchType;
    }

    /**
     * Changes only the field. The new type is used at the next search call, and also by any
     * response that arrives afterwards, since the callback reads the type when applying results.
     */
    public final void setSearchType(@NotNull String searchType) {
        Intrinsics.checkParameterIsNotNull(searchType, "<set-?>");
        this.searchType = searchType;
    }

    /**
     * Throws when init has not set roomId.
     */
    @NotNull
    public final String getRoomId() {
        String roomId = this.roomId;
        if (roomId != null) {
            return roomId;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRoomId");
        throw null;
    }

    /**
     * Keeps the application context of the Application passed in for all later string lookups. The
     * Kotlin check throws on a null argument.
     */
    public SearchViewModel(@NotNull Application context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
    }
}
