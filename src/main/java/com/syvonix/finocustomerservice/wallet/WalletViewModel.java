/*
 * Holds the wallet screen's data as LiveData: the staff integral, the total record count with a
 * loading flag, the top rank and rank list wrapped in Resource, and a paged list of order records.
 * Each load method starts one API request and publishes its result with postValue, which may be
 * called from any thread. The paged list is built once in the constructor on a fixed thread pool
 * that onCleared shuts down. Rank errors carried in a CommonRsp become Resource.Error values,
 * while thrown errors are dropped or only logged.
 */
package com.syvonix.finocustomerservice.wallet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finocustomerservice.model.IntegralRank;
import com.syvonix.finocustomerservice.model.OrderRecordRsp;
import com.syvonix.finocustomerservice.model.RankInfo;
import com.syvonix.finocustomerservice.model.Resource;
import com.syvonix.finocustomerservice.model.StaffIntegral;
import com.syvonix.finocustomerservice.model.WorkOrder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WalletViewModel extends ViewModel {
    @NotNull
    private MutableLiveData<StaffIntegral> staffIntegral = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Integer> totalCount = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Assigned only in the constructor and never replaced, so observers need to subscribe to it
     * just once.
     */
    @Nullable
    private LiveData<PagedList<WorkOrder>> pagedList;
    /**
     * A fixed pool of 20 threads used as the paged list's fetch executor; this view model owns it
     * and shuts it down in onCleared.
     */
    private final ExecutorService executorService;

    /**
     * Passed to onLoading; it takes a Boolean, posts it to loading, and returns Unit as a
     * Function1 must.
     */
    private final class TotalLoadingHandler extends Lambda implements Function1 {

        TotalLoadingHandler() {
            super(1);
        }

        public final void setLoading(boolean it) {
            getLoading().postValue(it);
        }

        @Override
        public Object invoke(Object o) {
            setLoading((Boolean) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Turns an error-carrying CommonRsp into a Resource.Error with no data and posts it to
     * rankResource.
     */
    private final class RankErrorFunction extends Lambda implements Function1 {

        RankErrorFunction() {
            super(1);
        }

        public final void handle(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            rankResource.postValue(new Resource.Error(it.getError(), null));
        }

        @Override
        public Object invoke(Object o) {
            handle((CommonRsp) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as RankErrorFunction but posts to rankListResource, so the two rank results fail
     * independently.
     */
    private final class RanksErrorFunction extends Lambda implements Function1 {
        RanksErrorFunction() {
            super(1);
        }

        public final void handle(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            rankListResource.postValue(new Resource.Error(it.getError(), null));
        }

        @Override
        public Object invoke(Object o) {
            handle((CommonRsp) o);
            return Unit.INSTANCE;
        }
    }

    @Nullable
    public final LiveData<PagedList<WorkOrder>> getPagedList() {
        return this.pagedList;
    }

    @NotNull
    public final MutableLiveData<Integer> getTotalCount() {
        return this.totalCount;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    /**
     * Holds the top rank as Resource.Success or Resource.Error; nothing is posted while the
     * request is still running.
     */
    @NotNull
    private final MutableLiveData<Resource<IntegralRank>> rankResource = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<Resource<IntegralRank>> getRankResource() {
        return this.rankResource;
    }

    @NotNull
    private final MutableLiveData<Resource<List<RankInfo>>> rankListResource = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<Resource<List<RankInfo>>> getRankListResource() {
        return this.rankListResource;
    }

    @NotNull
    public final MutableLiveData<StaffIntegral> getStaffIntegral() {
        return this.staffIntegral;
    }

    /**
     * Uses only the total from the record response. The loading flag follows the request through
     * TotalLoadingHandler, and failures are only logged.
     */
    public final void loadTotalCount() {
        Disposable disposable = ReactiveXKt.onLoading(ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.orderIntegralRecord(PosterApiKt.providePosterApi(), null, 0, 0, null, 0, 0, null, null, 255, null)), new TotalLoadingHandler()).subscribe(new Consumer<OrderRecordRsp>() {
            @Override
            public final void accept(OrderRecordRsp rsp) {
                getTotalCount().postValue(rsp.getTotal());
            }
        }, OrderTotalErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.orderIntegralRe…essage)\n                }");
    }

    /**
     * Success posts Resource.Success. An error reply handed to RankErrorFunction posts
     * Resource.Error, while a thrown error reaches RankErrorHandler and is dropped.
     */
    public final void loadIntegralRank() {
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(PosterApiKt.providePosterApi().topIntegralRank()), new RankErrorFunction()).subscribe(new Consumer<IntegralRank>() {
            @Override
            public final void accept(IntegralRank it) {
                MutableLiveData<Resource<IntegralRank>> resource = rankResource;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                resource.postValue(new Resource.Success(it));
            }
        }, RankErrorHandler.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.integralRank()\n…t))\n                }) {}");
    }

    /**
     * Mirrors loadIntegralRank for the rank list: it posts to rankListResource through
     * RanksErrorFunction and drops thrown errors in RanksErrorHandler.
     */
    public final void loadIntegralRanks() {
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.integralRanks(PosterApiKt.providePosterApi(), 0, 1, null)), new RanksErrorFunction()).subscribe(new Consumer<List<RankInfo>>() {
            @Override
            public final void accept(List<RankInfo> it) {
                MutableLiveData<Resource<List<RankInfo>>> resource = rankListResource;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                resource.postValue(new Resource.Success(it));
            }
        }, RanksErrorHandler.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.integralRanks()…t))\n                }) {}");
    }

    /**
     * Posts the response straight to staffIntegral with no loading flag and no error value;
     * failures are only logged, so the last value stays in place.
     */
    public final void loadStaffIntegral() {
        Disposable disposable = ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.staffIntegral(PosterApiKt.providePosterApi(), null, 1, null)).subscribe(new Consumer<StaffIntegral>() {
            @Override
            public final void accept(StaffIntegral it) {
                getStaffIntegral().postValue(it);
            }
        }, StaffIntegralErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.staffIntegral()…essage)\n                }");
    }

    /**
     * Has no members; the static block constructs one instance when the class loads.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public WalletViewModel() {
        this.executorService = Executors.newFixedThreadPool(20);
        WalletDataSourceFactory factory = new WalletDataSourceFactory();
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setEnablePlaceholders(false);
        // The initial hint equals the page size, so loadInitial asks for 20 records, like every
        // loadAfter. Placeholders are off, so unloaded rows never appear as null items.
        builder.setInitialLoadSizeHint(20);
        // With a prefetch distance of 10, the next page is requested once binding comes within 10
        // items of the end of what is loaded, about the 10th of the first 20 rows.
        builder.setPrefetchDistance(10);
        builder.setPageSize(20);
        PagedList.Config config = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(config, "PagedList.Config.Builder…\n                .build()");
        LivePagedListBuilder<Long, WorkOrder> pagedListBuilder = new LivePagedListBuilder<>(factory, config);
        // Each data source's loadInitial and loadAfter calls are started on this pool.
        pagedListBuilder.setFetchExecutor(executorService);
        this.pagedList = pagedListBuilder.build();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the pool from taking new work once the view model is gone; tasks already submitted
        // still run.
        this.executorService.shutdown();
    }
}
