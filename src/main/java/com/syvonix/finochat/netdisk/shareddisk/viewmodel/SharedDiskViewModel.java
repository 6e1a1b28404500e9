/*
 * Holds LiveData for shared-disk groups, a page of files, search results, deleted ids, one file's
 * details and error text, and fills each from an asynchronous SharedDiskApi call. Each load method
 * creates an API client, wraps the request with ReactiveXKt.asyncIO, posts a success into its own
 * LiveData with setValue, and sends failures to a dedicated error consumer. Every subscription is
 * added to one lazily created CompositeDisposable. onCleared clears that container, so requests
 * still pending are disposed when the ViewModel is discarded.
 */
package com.syvonix.finochat.netdisk.shareddisk.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.model.space.SharedDiskFile;
import com.syvonix.finochat.model.space.SharedDiskFiles;
import com.syvonix.finochat.model.space.SharedDiskGroup;
import com.syvonix.finochat.model.space.SharedDiskGroups;
import com.syvonix.finochat.netdisk.api2.NetdiskServices;
import com.syvonix.finochat.netdisk.api2.SharedDiskApi;
import com.syvonix.finochat.utils.Log;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SharedDiskViewModel extends ViewModel {
    /**
     * Holds the property reference for compositeDisposable, built in the static initializer; only
     * index 0 is filled.
     */
    static final KProperty[] $$delegatedProperties;
    @NotNull
    private final MutableLiveData<List<SharedDiskGroup>> groups = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<SharedDiskFiles> files = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<SharedDiskFiles> searchResults = new MutableLiveData<>();
    /**
     * Set to the requested id after a successful delete and to an empty string after a failed one.
     */
    @NotNull
    private final MutableLiveData<String> deletedId = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<SharedDiskFile> fileDetail = new MutableLiveData<>();
    /**
     * Written only by the error handler in loadFileById, with the error text of a failed response.
     */
    @NotNull
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Built on the first getCompositeDisposable call through CompositeDisposableFactory.
     */
    @NotNull
    private final Lazy compositeDisposable$delegate = LazyKt.lazy(CompositeDisposableFactory.INSTANCE);

    @NotNull
    public final MutableLiveData<List<SharedDiskGroup>> getGroups() {
        return this.groups;
    }

    @NotNull
    public final MutableLiveData<SharedDiskFiles> getFiles() {
        return this.files;
    }

    @NotNull
    public final MutableLiveData<SharedDiskFiles> getSearchResults() {
        return this.searchResults;
    }

    @NotNull
    public final MutableLiveData<String> getDeletedId() {
        return this.deletedId;
    }

    @NotNull
    public final MutableLiveData<SharedDiskFile> getFileDetail() {
        return this.fileDetail;
    }

    @NotNull
    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    public final void loadGroups(int pageNum, int pageSize) {
        // Posts only the content list of the SharedDiskGroups response, so observers never see the
        // paging wrapper. A later call replaces the earlier list.
        Disposable disposable = ReactiveXKt.asyncIO(NetdiskServices.createSharedDiskApi().listGroups(pageNum, pageSize)).subscribe(new Consumer<SharedDiskGroups>() {
            @Override
            public final void accept(SharedDiskGroups it) {
                SharedDiskViewModel.this.getGroups().setValue(it.getContent());
            }
        }, GroupsErrorLogger.INSTANCE);
        // Throws if subscribe returned null; the string is only the message for that check.
        Intrinsics.checkExpressionValueIsNotNull(disposable, "sharedDiskApi.groups(pag…s\", it)\n                }");
        // Tracking the subscription lets onCleared cancel it if the request is still running.
        this.getCompositeDisposable().add(disposable);
    }

    // Bit 1 of mask defaults pageNum to 0, bit 2 defaults pageSize to 10000.
    public static void loadGroups$default(SharedDiskViewModel viewModel, int pageNum, int pageSize, int mask, Object marker) {
        if ((mask & 1) != 0) {
            pageNum = 0;
        }

        if ((mask & 2) != 0) {
            pageSize = 10000;
        }

        viewModel.loadGroups(pageNum, pageSize);
    }

    /**
     * Throws on a null group; type may be null and is passed to listFiles unchanged.
     */
    public final void loadFilesByGroup(@NotNull String group, int pageNum, int pageSize, @Nullable Integer type) {
        Intrinsics.checkParameterIsNotNull(group, "group");
        Disposable disposable = ReactiveXKt.asyncIO(NetdiskServices.createSharedDiskApi().listFiles(group, pageNum, pageSize, type)).subscribe(new Consumer<SharedDiskFiles>() {
            @Override
            public final void accept(SharedDiskFiles it) {
                // The whole response is posted, so each page replaces the previous value rather
                // than adding to it.
                SharedDiskViewModel.this.getFiles().setValue(it);
            }
        }, FilesByGroupErrorLogger.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "sharedDiskApi.files(grou…p\", it)\n                }");
        this.getCompositeDisposable().add(disposable);
    }

    // Bits 2, 4 and 8 of mask default pageNum to 0, pageSize to 20 and type to null.
    public static void loadFilesByGroup$default(SharedDiskViewModel viewModel, String group, int pageNum, int pageSize, Integer type, int mask, Object marker) {
        if ((mask & 2) != 0) {
            pageNum = 0;
        }

        if ((mask & 4) != 0) {
            pageSize = 20;
        }

        if ((mask & 8) != 0) {
            type = null;
        }

        viewModel.loadFilesByGroup(group, pageNum, pageSize, type);
    }

    public final void searchFiles(@NotNull final String key, @Nullable Integer type) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // key and type follow an empty string and two zeros, and mask 6 tells
        // SharedDiskApiDefaults which of those leading arguments to replace with its own defaults.
        Disposable disposable = ReactiveXKt.asyncIO(SharedDiskApi.SharedDiskApiDefaults.searchFiles$default(NetdiskServices.createSharedDiskApi(),
                "", 0, 0, key, type, 6, null)).subscribe(new Consumer<SharedDiskFiles>() {
            @Override
            public final void accept(SharedDiskFiles it) {
                SharedDiskViewModel.this.getSearchResults().setValue(it);
            }
        }, SearchErrorLogger.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "sharedDiskApi.searchFile…h\", it)\n                }");
        this.getCompositeDisposable().add(disposable);
    }

    public final void deleteFile(@NotNull final String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        // A success carries no value, so the id that was requested is published. LiveData notifies
        // on every setValue, even when the same id is posted twice.
        Disposable disposable = ReactiveXKt.asyncIO(NetdiskServices.createSharedDiskApi().deleteFile(id)).subscribe(new Action() {
            @Override
            public final void run() {
                SharedDiskViewModel.this.getDeletedId().setValue(id);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // An empty id tells observers the delete failed, and the throwable is then logged
                // under "delFile".
                SharedDiskViewModel.this.getDeletedId().setValue("");
                Log.Companion companion = Log.Companion;
                String tag = "SharedDiskViewModel";
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                companion.e(tag, "delFile", it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "sharedDiskApi.delete(id)…e\", it)\n                }");
        this.getCompositeDisposable().add(disposable);
    }

    public final void loadFileById(@NotNull final String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");

        // Publishes the error text of a failed response.
        final class ErrorHandler extends Lambda implements Function1 {
            public final void handleError(@NotNull CommonRsp it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Publishes the response's error text to errorMessage.
                SharedDiskViewModel.this.getErrorMessage().setValue(it.getError());
            }

            @Override
            public Object invoke(Object rsp) {
                this.handleError((CommonRsp) rsp);
                // Returns Unit to satisfy the Function1 contract.
                return Unit.INSTANCE;
            }

            ErrorHandler() {
                // Declares an arity of one to match Function1.
                super(1);
            }
        }

        // ReactiveXKt.onError is given the ErrorHandler, which posts a CommonRsp's error text.
        // Errors that reach subscribe are logged by FileByIdErrorLogger, and a success is posted
        // to fileDetail.
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(NetdiskServices.createSharedDiskApi().getFile(id)), new ErrorHandler())
                .subscribe(new Consumer<SharedDiskFile>() {
            @Override
            public final void accept(SharedDiskFile it) {
                SharedDiskViewModel.this.getFileDetail().setValue(it);
            }
        }, FileByIdErrorLogger.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "sharedDiskApi.fileById(i…d\", it)\n                }");
        this.getCompositeDisposable().add(disposable);
    }

    @NotNull
    public final CompositeDisposable getCompositeDisposable() {
        // Kotlin's lazy builds the container at most once, even across threads, and returns that
        // same instance on later calls.
        Lazy delegate = this.compositeDisposable$delegate;
        KProperty property = $$delegatedProperties[0];
        return (CompositeDisposable) delegate.getValue();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every tracked subscription but leaves the container usable, unlike
        // dispose.
        this.getCompositeDisposable().clear();
    }

    static {
        KProperty[] properties = new KProperty[1];
        // Describes the compositeDisposable property by name and getter signature for the delegate
        // array.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SharedDiskViewModel.class), "compositeDisposable", "getCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new SharedDiskViewModel.ViewModelDefaults((DefaultConstructorMarker) null);
    }

    /**
     * Has no state or methods; its public constructor takes a DefaultConstructorMarker and
     * delegates to the private one.
     */
    public static final class ViewModelDefaults {
        private ViewModelDefaults() {
        }

        public ViewModelDefaults(DefaultConstructorMarker marker) {
            this();
        }
    }
}
