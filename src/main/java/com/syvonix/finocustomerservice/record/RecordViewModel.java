/*
 * Loads paged order records for the signed-in user and publishes them to observers.
 * fetchOrderRecord reads the current orderType, sends the request asynchronously and pushes each
 * response into recordSubject. For page 1 only, it reports loading state through the loading
 * LiveData. Errors go to FetchErrorLogger. setOrderType must be called before a fetch for its
 * filter to apply to that fetch.
 */
package com.syvonix.finocustomerservice.record;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.OrderRecordRsp;
import com.syvonix.finocustomerservice.model.OrderType;

import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class RecordViewModel extends ViewModel {
    @NotNull
    private final PublishSubject<OrderRecordRsp> recordSubject;

    /**
     * Filter sent with the next fetch; null and the ALL value both mean no filter.
     */
    @Nullable
    private Integer orderType;

    @NotNull
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    // Default-argument entry point: the page falls back to 1 when bit 0 of the mask is set
    public static void fetchOrderRecord$default(RecordViewModel viewModel, int page, int mask, Object marker) {
        // Example: mask 1 with page 5 fetches page 1, while mask 0 with page 5 fetches page 5.
        if ((mask & 1) != 0) {
            page = 1;
        }
        viewModel.fetchOrderRecord(page);
    }

    @SuppressLint("CheckResult")
    public final void fetchOrderRecord(int page) {
        CustomerServiceApi posterApi = PosterApiKt.providePosterApi();
        ServiceFactory instance = ServiceFactory.getInstance();
        MXSession currentSession = instance.getSessionManager().getCurrentSession();
        // With no current session the method throws NullPointerException and sends no request.
        if (currentSession != null) {
            String myUserId = currentSession.getMyUserId();
            Integer type = this.orderType;
            int value = OrderType.ALL.getValue();
            // ALL is requested without a type filter
            if (type != null && type.intValue() == value) {
                type = null;
            }
            // The onLoading callback receives the loading flag. postValue lets the LiveData be
            // updated off the main thread. Responses reach recordSubject through the
            // OnNextReference wrapper, and errors reach FetchErrorLogger.
            ReactiveXKt.asyncIO(ReactiveXKt.onLoading(CustomerServiceApi.OrderApi.orderRecord(posterApi, myUserId, type, 0, page, 20, null, null, 100, null), isLoading -> {
                // Only the first page drives the loading indicator
                if (page == 1) {
                    loading.postValue(isLoading);
                }
                return Unit.INSTANCE;
            })).subscribe(new FunctionConsumer(new OnNextReference(this.recordSubject)), FetchErrorLogger.INSTANCE);
            return;
        }
        throw new NullPointerException();
    }

    public final void setOrderType(@Nullable Integer orderType) {
        this.orderType = orderType;
    }

    @Nullable
    public final Integer getOrderType() {
        return this.orderType;
    }

    @NotNull
    public final PublishSubject<OrderRecordRsp> getRecordSubject() {
        return this.recordSubject;
    }

    public RecordViewModel() {
        // Created once here and never replaced, so an observer taken from getRecordSubject sees
        // every later page.
        this.recordSubject = PublishSubject.create();
    }
}
