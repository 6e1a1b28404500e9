/*
 * Loads the signed-in staff member's Worker record and republishes it to observers. fetchWorker
 * reads the current session's user id and calls the staffWorker endpoint through asyncIO. It
 * pushes each result into a BehaviorSubject, which replays the latest worker to late subscribers.
 * Failures go to WorkerErrorLogger and leave the subject unchanged. Every subscription is held in
 * a CompositeDisposable that onCleared disposes.
 */
package com.syvonix.finocustomerservice.mine;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.Worker;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import org.gallarel.androidsdk.MXSession;

public final class EmployeeViewModel extends androidx.lifecycle.ViewModel {
    @org.jetbrains.annotations.NotNull()
    private final io.reactivex.subjects.BehaviorSubject<com.syvonix.finocustomerservice.model.Worker> workerSubject;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    
    public final void fetchWorker() {
        CustomerServiceApi orderApi = PosterApiKt.getOrderApi();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        // Precondition: a session must be active. Without one, the call fails with
        // NullPointerException before any request is made.
        if (currentSession == null) {
            throw new NullPointerException();
        }
        String myUserId = currentSession.getMyUserId();
        Disposable disposable = ReactiveXKt.asyncIO(orderApi.staffWorker(myUserId)).subscribe(new Consumer<Worker>() {
            @Override
            public final void accept(Worker worker) {
                getWorkerSubject().onNext(worker);
            }
        }, WorkerErrorLogger.instance);
        // Tracked so that onCleared can cancel a request still in flight.
        disposables.add(disposable);
    }
    
    @org.jetbrains.annotations.NotNull()
    public final io.reactivex.subjects.BehaviorSubject<com.syvonix.finocustomerservice.model.Worker> getWorkerSubject() {
        return workerSubject;
    }
    
    /** The worker records as they come in; MineFragment binds the staff card from them. */
    @org.jetbrains.annotations.NotNull()
    public final io.reactivex.Observable<com.syvonix.finocustomerservice.model.Worker> getEmployee() {
        return workerSubject;
    }

    /** Fetches the worker again, e.g. after the online status was changed. */
    public final void refresh() {
        fetchWorker();
    }

    @java.lang.Override()
    protected void onCleared() {
        super.onCleared();
        // Unlike clear, dispose leaves the container unusable. Any fetchWorker call after this
        // point has its new subscription disposed at once.
        disposables.dispose();
    }
    
    public EmployeeViewModel() {
        super();
        workerSubject = BehaviorSubject.create();
    }
}
