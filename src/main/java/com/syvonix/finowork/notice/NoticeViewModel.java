/*
 * Keeps the state of a paged, filterable notice list in LiveData: a filter index, the notices
 * gathered so far, a loading flag, a more-pages flag, the last error and the current page.
 * loadNotices(page) fetches one page for the NoticeType chosen by the filter index, and reports
 * request progress through onLoading into loading. A successful page 1 replaces the list, while
 * any later page is appended to it and decides hasMore. A failure is stored in error and logged.
 * The second group of getters returns the very same LiveData objects under other names.
 */
package com.syvonix.finowork.notice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiKt;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class NoticeViewModel extends ViewModel {
    /**
     * Holds an index into NoticeType.values(). It starts at 0 and must be non-null and within that
     * array's bounds whenever a page is loaded.
     */
    @NotNull
    private final MutableLiveData<Integer> filterType = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Throwable> error;
    @NotNull
    private final MutableLiveData<Boolean> hasMore;
    @NotNull
    private final MutableLiveData<Boolean> loading;
    @NotNull
    private final MutableLiveData<List<Notice>> notices;
    /**
     * The last page that loaded successfully. It starts at 1 and changes only in the success
     * callback, never when a request starts or fails.
     */
    private int page;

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

    public NoticeViewModel() {
        // Filter 0 selects the first NoticeType. The other LiveData objects start with no value.
        filterType.setValue(Integer.valueOf(0));
        this.notices = new MutableLiveData<>();
        this.page = 1;
        this.hasMore = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        this.error = new MutableLiveData<>();
    }

    /**
     * Default-argument bridge: when bit 0 of mask is set, the page argument is replaced by 1.
     */
    public static void loadNotices$default(NoticeViewModel noticeViewModel, int page, int mask, Object unused) {
        if ((mask & 1) != 0) {
            page = 1;
        }
        noticeViewModel.loadNotices(page);
    }

    @NotNull
    public final MutableLiveData<Throwable> getError() {
        return this.error;
    }

    /**
     * i is the page to fetch. For example, filter 1 and i = 3 request page 3 of the type named by
     * values()[1].
     */
    public final void loadNotices(int i) {
        NoticeApi noticeApi = NoticeApiKt.createNoticeApi();
        NoticeType[] values = NoticeType.values();
        Object filterValue = this.filterType.getValue();
        // With no filter value, the method throws a NullPointerException and sends no request.
        if (filterValue != null) {
            Intrinsics.checkExpressionValueIsNotNull(filterValue, "filterType.value!!");

            final class LoadingHandler extends Lambda implements kotlin.jvm.functions.Function1 {
                LoadingHandler() {
                    super(1);
                }

                public final void onLoadingChanged(boolean isLoading) {
                    NoticeViewModel.this.getLoading().setValue(Boolean.valueOf(isLoading));
                }

                @Override
                public Object invoke(Object loading) {
                    onLoadingChanged((Boolean) loading);
                    return Unit.INSTANCE;
                }
            }

            Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onLoading(ReactiveXKt.asyncIO(NoticeApi.NoticeApiDefaults.noticeList(noticeApi, null, values[((Number) filterValue).intValue()].name(), i, 0, 9, null)), new LoadingHandler()).subscribe(new io.reactivex.functions.Consumer<List<Notice>>() {
                @Override
                public final void accept(List<Notice> list) {
                    Object value = list;
                    NoticeViewModel.this.setPage(i);
                    MutableLiveData target;
                    // For page 1, hasMore is reset to true and the returned list replaces the
                    // notices outright.
                    if (i == 1) {
                        NoticeViewModel.this.getHasMore().setValue(Boolean.valueOf(true));
                        target = NoticeViewModel.this.getNotices();
                    } else {
                        // later pages are appended to the notices already loaded
                        MutableLiveData<List<Notice>> noticeData = NoticeViewModel.this.getNotices();
                        List<Notice> current = (List<Notice>) NoticeViewModel.this.getNotices().getValue();
                        List merged;
                        // If nothing has been loaded yet, the merge starts from an empty list.
                        // plus builds a new list, so observers receive a new object. For example,
                        // 20 loaded notices plus a page of 10 gives 30, and an empty page leaves
                        // 20 and sets hasMore to false.
                        if (current == null || (merged = CollectionsKt.toMutableList((Collection) current)) == null) {
                            merged = CollectionsKt.emptyList();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(list, "it");
                        noticeData.setValue(CollectionsKt.plus((Collection) merged, (Iterable) list));
                        target = NoticeViewModel.this.getHasMore();
                        value = !list.isEmpty();
                    }
                    // One setValue covers both cases: the list goes to notices on page 1, and a
                    // boolean goes to hasMore otherwise.
                    target.setValue(value);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public final void accept(Throwable error) {
                    // Only error is updated on failure, so page and notices keep their previous
                    // values.
                    NoticeViewModel.this.getError().setValue(error);
                    Log.Companion companion = Log.Companion;
                    Intrinsics.checkExpressionValueIsNotNull(error, "it");
                    companion.e("NoticeViewModel", "noticelist", error);
                }
            }), "noticeApi.noticeList(typ…                       })");
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    // The list screen's names of the filter, loading, hasMore and error states, and of the first page's load.
    public final MutableLiveData<Integer> getFilter() { return this.filterType; }

    public final MutableLiveData<Boolean> getRefreshing() { return this.loading; }

    public final MutableLiveData<Boolean> getHasMoreData() { return this.hasMore; }

    public final MutableLiveData<Throwable> getLastError() { return this.error; }

    /**
     * The 0 is discarded because mask bit 0 is set, so this always loads page 1.
     */
    public final void loadNotices() { loadNotices$default(this, 0, 1, null); }

    @NotNull
    public final MutableLiveData<Integer> getFilterType() {
        return this.filterType;
    }

    @NotNull
    public final MutableLiveData<Boolean> getHasMore() {
        return this.hasMore;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    @NotNull
    public final MutableLiveData<List<Notice>> getNotices() {
        return this.notices;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(int i) {
        this.page = i;
    }
}
