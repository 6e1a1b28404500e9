/*
 * Holds the state for an order list: callers set orderGroup and orderType, then call fetchOrders
 * to request one page of 20 records for the current session's user. The group decides which
 * endpoint is called. The request is wrapped with onLoading and asyncIO, and each response is
 * pushed to ordersSubject, which replays its latest value to new subscribers. Loading state
 * reaches the loading LiveData only for page 1, so requests for later pages leave it unchanged.
 * Failures are only logged, through OrderFetchErrorConsumer.
 */
package com.syvonix.finocustomerservice.orders;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.OrderGroup;
import com.syvonix.finocustomerservice.model.OrderRecordRsp;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OrderViewModel extends ViewModel {

    /**
     * Compared with OrderGroup.GRAB's value in fetchOrders to pick the endpoint; it stays 0 until
     * setOrderGroup is called, so set it before fetching.
     */
    private int orderGroup;
    /**
     * Passed unchanged as the order type argument to either endpoint; it defaults to 0.
     */
    private int orderType;

    /**
     * Receives each successful page on its own; pages are not merged here, so an observer sees
     * page 2 as a separate OrderRecordRsp.
     */
    @NotNull
    private final BehaviorSubject<OrderRecordRsp> ordersSubject;

    /**
     * Gets onLoading's true/false only for page-1 requests; postValue allows the update from any
     * thread.
     */
    @NotNull
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    // Bit 0 of the mask selects the default page number 1.
    public static void fetchOrders$default(OrderViewModel orderViewModel, int pageNum, int mask, Object marker) {
        if ((mask & 1) != 0) {
            pageNum = 1;
        }

        orderViewModel.fetchOrders(pageNum);
    }

    /** The first page, as Kotlin callers ask for it without a page number. */
    public final void fetchOrders() {
        fetchOrders(1);
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    /**
     * Reads the current session on every call and builds the request on the calling thread.
     * Example: with an orderGroup other than GRAB's value, orderType 2 and pageNum 3, it calls
     * deliverOrders(userId, 2, 3, 20).
     */
    public final void fetchOrders(final int pageNum) {
        Single<OrderRecordRsp> orders;
        if (this.orderGroup == OrderGroup.GRAB.getValue()) {
            CustomerServiceApi api = PosterApiKt.providePosterApi();
            ServiceFactory factory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = factory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // With no active session, a NullPointerException is thrown before any request is
            // built.
            if (session == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            String userId = session.getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(userId, "currentSession!!.myUserId");
            // Argument order is the order type, then pageNum, then the page size of 20.
            orders = api.listRushOrders(userId, this.orderType, pageNum, 20);
        } else {
            var api = PosterApiKt.providePosterApi();
            ServiceFactory factory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
            var sessionManager = factory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            if (currentSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            String myUserId = currentSession.getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
            orders = api.deliverOrders(myUserId, this.orderType, pageNum, 20);
        }

        // Captures pageNum so that only the first page drives the loading LiveData; later pages
        // load without touching it.
        final class LoadingCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {

            LoadingCallback() {
                super(1);
            }

            public Unit invoke(boolean isLoading) {
                if (pageNum == 1) {
                    OrderViewModel.this.getLoading().postValue(isLoading);
                }

                return Unit.INSTANCE;
            }

            /**
             * Boxed entry point for Function1 callers; unboxing throws if null is passed.
             */
            @Override
            public Unit invoke(Boolean isLoading) {
                return invoke(isLoading.booleanValue());
            }
        }

        // Errors go to OrderFetchErrorConsumer instead of ordersSubject, so the subject never
        // terminates and later fetches can still emit into it.
        ReactiveXKt.asyncIO(ReactiveXKt.onLoading(orders, new LoadingCallback())).subscribe(new Consumer<OrderRecordRsp>() {

            public final void accept(OrderRecordRsp it) {
                OrderViewModel.this.getOrdersSubject().onNext(it);
            }
        }, OrderFetchErrorConsumer.INSTANCE);
    }

    @NotNull
    public final BehaviorSubject<OrderRecordRsp> getOrdersSubject() {
        return this.ordersSubject;
    }

    public final void setOrderGroup(int orderGroup) {
        this.orderGroup = orderGroup;
    }

    public final void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    static {
        // Creates the member-less Companion once, when the class loads.
        new OrderViewModel.Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The subject starts empty, so subscribers get nothing until the first fetch succeeds.
     */
    public OrderViewModel() {
        BehaviorSubject<OrderRecordRsp> subject = BehaviorSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(subject, "BehaviorSubject.create<OrderRecordRsp>()");
        this.ordersSubject = subject;
    }
}
