/*
 * Holds paged feed state for a screen: the page last requested, the sort order sent with each
 * request, a loading flag and a LiveData of Resource<Feeds>. loadFeeds records the page, sets
 * loading, runs the articles request on the IO scheduler and ends on one of three paths. Data
 * posts Resource.Success, a CommonRsp given to the onError callback posts Resource.Error, and a
 * thrown error rolls the page back and is logged. All three paths clear loading. Each subscription
 * goes into one CompositeDisposable that onCleared disposes.
 */
package com.syvonix.finocustomerservice.feed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.Feeds;
import com.syvonix.finocustomerservice.model.Resource;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedsViewModel extends ViewModel {

    /**
     * Sent with every articles request; changing it does not reload, so the caller must call
     * loadFeeds again.
     */
    @NotNull
    private String sortOrder = "latest";

    private int page;

    /**
     * Becomes true when loadFeeds starts and false when a response or an error arrives.
     */
    private boolean loading;

    /**
     * Collects every request's subscription so onCleared can cancel those still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Filled with postValue so the callbacks can update it from any thread.
     */
    @NotNull
    private final MutableLiveData<Resource<Feeds>> feeds = new MutableLiveData<>();

    static {
        new Companion(null);
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int i) {
        page = i;
    }

    /**
     * Page is recorded before the request, so getPage returns the requested page while it is in
     * flight. A failure steps it back by one, so the caller's next ++page asks for it again.
     */
    public final void loadFeeds(int page, int size) {
        this.page = page;
        this.loading = true;
        final CustomerServiceApi orderApi = PosterApiKt.providePosterApi();
        // mask 9 leaves the first and fourth arguments at their defaults
        final Disposable disposable = ReactiveXKt.onError(
                ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.articles(orderApi, null, page, size, 0, sortOrder, 9, null)),
                new Function1() {

                    // A server-reported error becomes a Resource.Error carrying its message, and
                    // the loading flag is cleared.
                    void onError(@NotNull CommonRsp it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        feeds.postValue(new Resource.Error(it.getError(), null));
                        setLoading(false);
                    }

                    @Override
                    public Object invoke(Object o) {
                        onError((CommonRsp) o);
                        return Unit.INSTANCE;
                    }
                })
                .subscribe(new Consumer<Feeds>() {
                    @Override
                    public final void accept(Feeds it) {
                        feeds.postValue(new Resource.Success(it));
                        setLoading(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable t) throws Exception {
                        // The rollback happens only if no later loadFeeds changed page first:
                        // loadFeeds(3) failing leaves page 2, but if loadFeeds(4) ran in between,
                        // page stays 4.
                        if (FeedsViewModel.this.page == page) FeedsViewModel.this.page = page - 1;
                        setLoading(false);
                        // Logging comes after the rollback and the flag reset, so those are done
                        // even if the log call throws.
                        FeedsErrorHandler.instance.accept(t);
                    }
                });
        this.disposables.add(disposable);
    }

    /**
     * Each mask bit restores one default: bit 1 sets page to 0 and bit 2 sets size to 10. For
     * example, mask 3 becomes loadFeeds(0, 10), while the passed values and the marker are
     * ignored.
     */
    public static void loadFeeds$default(FeedsViewModel feedsViewModel, int page, int size, int mask, Object marker) {
        if ((mask & 1) != 0) {
            page = 0;
        }
        if ((mask & 2) != 0) {
            size = 10;
        }
        feedsViewModel.loadFeeds(page, size);
    }

    /** The Kotlin callers' default-argument forms. */
    public final void loadFeeds() {
        // Mask 3 makes this loadFeeds(0, 10).
        loadFeeds$default(this, 0, 0, 3, null);
    }

    public final void loadFeeds(int page) {
        // Mask 2 keeps the given page and uses size 10.
        loadFeeds$default(this, page, 0, 2, null);
    }

    public final void setSortOrder(@NotNull String sortOrder) {
        Intrinsics.checkParameterIsNotNull(sortOrder, "<set-?>");
        this.sortOrder = sortOrder;
    }

    /**
     * Public because each of the request callbacks clears the flag through it.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @NotNull
    public final MutableLiveData<Resource<Feeds>> getFeeds() {
        return feeds;
    }

    @NotNull
    public final String getSortOrder() {
        return sortOrder;
    }

    public final boolean isLoading() {
        return loading;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels pending requests; with RxJava, any disposable added after this point is disposed
        // at once, so loads started later never post.
        disposables.dispose();
    }

    public FeedsViewModel() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
