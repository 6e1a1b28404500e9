/*
 * Holds the state for one netdisk file screen and keeps a local SpaceFile table in step with the
 * server. Callers set type, plus roomId or owner as the type needs, then call refresh. Refresh
 * fetches on an io thread and writes the result into the table through the Db action objects. It
 * then reloads the screen's list from the table into files. LiveData fields carry the list,
 * errors, loading state and, for the private space, capacity, and every query and action shares
 * one lazily created DAO.
 */
package com.syvonix.finochat.netdisk.rooms;

import android.annotation.SuppressLint;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.model.space.NetDiskKt;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.netdisk.api2.NetdiskApi;
import com.syvonix.finochat.netdisk.api2.NetdiskServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.util.Log;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

/**
 * 文件ViewModel
 */
public final class FileViewModel extends ViewModel {

    /**
     * Resolved once, on first getDao call, by SpaceFileDaoProvider.
     */
    private final Lazy dao$delegate;
    /**
     * Room used by the room query, the room listing and every conversion; empty until setRoomId.
     */
    private String roomId;
    /**
     * Owner whose public files are listed and queried; empty until setOwner.
     */
    private String owner;
    private final MutableLiveData<List<SpaceFile>> files;
    private final MutableLiveData<Throwable> error;
    /**
     * Set at refresh start to the opposite of silent. The subscribe hook and RefreshFinallyAction
     * both read it to decide whether to post loading state.
     */
    private boolean showProgress;
    private final MutableLiveData<Boolean> loadingState;
    private final MutableLiveData<Capacity> capacity;
    /**
     * Must be set before refresh or loading, because fetchFiles and createFileLoader switch on it
     * and a null enum there throws.
     */
    public SpaceType type;

    /**
     * Fallback for a null or empty space type: every stored row, newest timestamp first.
     */
    final class AllFilesQuery extends Lambda<List<? extends com.syvonix.finochat.model.db.SpaceFile>>
            implements Function0<List<? extends com.syvonix.finochat.model.db.SpaceFile>> {

        @Override
        @Nullable
        public final List<com.syvonix.finochat.model.db.SpaceFile> invoke() {
            return FileViewModel.daoFor(FileViewModel.this).queryBuilder().orderDesc(SpaceFileDao.Properties.Timestamp).list();
        }

        AllFilesQuery() {
            super(0);
        }
    }

    /**
     * Rows of the given space type that also belong to roomId, read when invoke runs.
     */
    final class RoomFilesQuery extends Lambda<List<? extends com.syvonix.finochat.model.db.SpaceFile>>
            implements Function0<List<? extends com.syvonix.finochat.model.db.SpaceFile>> {
        final String $spaceType;

        @Override
        @Nullable
        public final List<com.syvonix.finochat.model.db.SpaceFile> invoke() {
            return FileViewModel.daoFor(FileViewModel.this).queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq(this.$spaceType), SpaceFileDao.Properties.RoomId.eq(FileViewModel.this.getRoomId())).orderDesc(SpaceFileDao.Properties.Timestamp).list();
        }

        RoomFilesQuery(String spaceType) {
            super(0);
            this.$spaceType = spaceType;
        }
    }

    /**
     * Rows filtered by space type alone.
     */
    final class SpaceTypeQuery extends Lambda<List<? extends com.syvonix.finochat.model.db.SpaceFile>>
            implements Function0<List<? extends com.syvonix.finochat.model.db.SpaceFile>> {
        final String $spaceType;

        @Override
        @Nullable
        public final List<com.syvonix.finochat.model.db.SpaceFile> invoke() {
            return FileViewModel.daoFor(FileViewModel.this).queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq(this.$spaceType)).orderDesc(SpaceFileDao.Properties.Timestamp).list();
        }

        SpaceTypeQuery(String spaceType) {
            super(0);
            this.$spaceType = spaceType;
        }
    }

    /**
     * Rows flagged public and owned by the current owner, whatever their space type.
     */
    final class PublicFilesQuery extends Lambda<List<? extends com.syvonix.finochat.model.db.SpaceFile>>
            implements Function0<List<? extends com.syvonix.finochat.model.db.SpaceFile>> {

        @Override
        @Nullable
        public final List<com.syvonix.finochat.model.db.SpaceFile> invoke() {
            return FileViewModel.daoFor(FileViewModel.this).queryBuilder().where(SpaceFileDao.Properties.IsPublic.eq(Boolean.TRUE), SpaceFileDao.Properties.Owner.eq(FileViewModel.this.getOwner())).orderDesc(SpaceFileDao.Properties.Timestamp).list();
        }

        PublicFilesQuery() {
            super(0);
        }
    }

    private final SpaceFile toViewFile(com.syvonix.finochat.model.db.SpaceFile spaceFile) {
        return NetDiskKt.toSpaceFile(spaceFile);
    }

    /**
     * Static accessors through which the package's action classes reach this class's private
     * members.
     */
    public static final SpaceFileDao daoFor(FileViewModel fileViewModel) {
        return fileViewModel.getDao();
    }

    public static final List<com.syvonix.finochat.model.db.SpaceFile> queryFilesFor(FileViewModel fileViewModel, String spaceType) {
        return fileViewModel.queryDbFiles(spaceType);
    }

    public static final Single fileLoaderOf(FileViewModel fileViewModel) {
        return fileViewModel.createFileLoader();
    }

    /**
     * The paging arguments reach only the public and room listings; the private event feed ignores
     * them. Each call builds fresh action objects that share one converter. The returned Single
     * does nothing until subscribed.
     */
    private final Single<List<SpaceFile>> fetchFiles(Long start, Long end, Integer limit) {
        Single<List<SpaceFile>> actions;
        SpaceFileConverter spaceFileConverter = new SpaceFileConverter(this);
        DbSaveAction dbSaveAction = new DbSaveAction(this, spaceFileConverter);
        DbRemoveAction dbRemoveAction = new DbRemoveAction(this);
        DbDispatchAction dbDispatchAction = new DbDispatchAction(dbRemoveAction, dbSaveAction);
        DbApplyAction dbApplyAction = new DbApplyAction(this, spaceFileConverter);
        switch (this.type) {
            case Private: {
                // Private files are fetched as events after the highest locally stored index
                List<com.syvonix.finochat.model.db.SpaceFile> list = getDao().queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq("private")).orderDesc(SpaceFileDao.Properties.Index).limit(1).list();
                NetdiskApi netdiskApi = NetdiskServices.createNetdiskApi();
                // Example: with stored private indexes 3, 9 and 7, the query returns the row with
                // 9 and events are requested from 9. An empty table starts from 0.
                long index = 0;
                if (!(list == null || list.isEmpty())) {
                    index = list.get(0).getIndex();
                }
                // doOnSuccess writes the events into the table before subscribers see success, so
                // the later reload reads the updated rows.
                actions = netdiskApi.getEvents(Long.valueOf(index), null).subscribeOn(Schedulers.io()).doOnSuccess(new PrivateFilesConsumer(dbApplyAction));
                break;
            }
            case Public:
                // The listing counts as complete, so DbDispatchAction removes local rows absent
                // from it. A listing narrowed by start, end or limit makes rows outside it look
                // stale.
                actions = NetdiskServices.createNetdiskApi().listPeopleFiles(this.owner, start, end, limit).subscribeOn(Schedulers.io()).doOnSuccess(new PublicFilesConsumer(dbDispatchAction));
                break;
            case Room:
                actions = NetdiskServices.createNetdiskApi().listRoomFiles(this.roomId, start, end, limit).subscribeOn(Schedulers.io()).doOnSuccess(new RoomFilesConsumer(dbDispatchAction));
                break;
            default:
                // Reached only by a SpaceType value that has no branch here.
                throw new NoWhenBranchMatchedException();
        }
        return actions;
    }

    /**
     * Default-argument bridge in which bit 0 of mask means silent was omitted. Example: mask 1
     * with silent true still refreshes with progress shown.
     */
    public static void refresh$default(FileViewModel fileViewModel, boolean silent, int mask, Object marker) {
        if ((mask & 1) != 0) {
            silent = false;
        }
        fileViewModel.refresh(silent);
    }

    private final SpaceFileDao getDao() {
        Lazy lazy = this.dao$delegate;
        return (SpaceFileDao) lazy.getValue();
    }

    public static final List<SpaceFile> loadFilesFor(FileViewModel fileViewModel, String spaceType) {
        return fileViewModel.loadFiles(spaceType);
    }

    /**
     * Maps each stored row to the view file type. A null or empty query result becomes an empty
     * list rather than null.
     */
    private final List<SpaceFile> loadFiles(String spaceType) {
        List<com.syvonix.finochat.model.db.SpaceFile> queryDbFiles = queryDbFiles(spaceType);
        if (queryDbFiles == null || queryDbFiles.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        List<SpaceFile> viewFiles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) queryDbFiles, 10));
        for (com.syvonix.finochat.model.db.SpaceFile spaceFile : queryDbFiles) {
            viewFiles.add(toViewFile(spaceFile));
        }
        return viewFiles;
    }

    private final Single<List<SpaceFile>> createFileLoader() {
        // fromCallable defers the work until subscription, so type is read when the Single runs,
        // not when it is built.
        Single<List<SpaceFile>> single = Single.fromCallable(new Callable<List<SpaceFile>>() {
            @Override
            @Nullable
            public final List<SpaceFile> call() {
                FileViewModel viewModel = FileViewModel.this;
                String spaceType;
                switch (viewModel.getType()) {
                    case Private:
                        spaceType = "private";
                        break;
                    case Public:
                        spaceType = "public";
                        break;
                    case Room:
                        spaceType = "room";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                return FileViewModel.loadFilesFor(viewModel, spaceType);
            }
        });
        return single;
    }

    @NotNull
    public final MutableLiveData<Capacity> getCapacity() {
        return this.capacity;
    }

    public FileViewModel() {
        this.roomId = "";
        this.owner = "";
        this.files = new MutableLiveData<>();
        this.error = new MutableLiveData<>();
        this.showProgress = true;
        this.loadingState = new MutableLiveData<>();
        this.capacity = new MutableLiveData<>();
        this.dao$delegate = LazyKt.lazy(SpaceFileDaoProvider.INSTANCE);
    }

    public final void setType(@NotNull SpaceType spaceType) {
        this.type = spaceType;
    }

    public final void setRoomId(@NotNull String roomId) {
        this.roomId = roomId;
    }

    @SuppressLint({"CheckResult"})
    public final void refresh(boolean silent) {
        // Set before any async work starts. A later refresh overwrites it while callbacks of an
        // earlier one may still be pending.
        this.showProgress = !silent;
        // The network success and failure paths share one RefreshTask, so both reload from the
        // table the same way.
        final RefreshTask refreshTask = new RefreshTask(this);
        // The private space shows how much of the quota its files use.
        if (this.type == SpaceType.Private) {
            // The capacity call runs apart from the file fetch. Its failure is only logged and
            // never posted to error.
            NetdiskServices.createNetdiskApi().getCapacity().subscribeOn(Schedulers.io())
                    .subscribe(this.capacity::postValue, th -> Log.e("FileViwModel", String.valueOf(th)));
        }
        // Loading true is posted on subscription. The matching false comes from
        // RefreshFinallyAction after the local reload, not after the network call. On success
        // RetryAction reloads from the table; on failure the error is posted and the table is
        // reloaded anyway.
        fetchFiles(null, null, null).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                if (FileViewModel.this.getShowProgress()) {
                    FileViewModel.this.getLoadingState().postValue(Boolean.valueOf(true));
                }
            }
        }).observeOn(Schedulers.io()).subscribe(new RetryAction(refreshTask), new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                String localizedMessage;
                // A null throwable or null message is logged as an empty string.
                if (th == null || (localizedMessage = th.getLocalizedMessage()) == null) {
                    localizedMessage = "";
                }
                Log.e("FileViwModel", localizedMessage);
                // The error is posted before the fallback reload, so observers see it even if
                // stored files then appear.
                FileViewModel.this.getError().postValue(th);
                // Fall back to the locally stored files
                refreshTask.invokeRefresh();
            }
        });
    }

    @NotNull
    public final MutableLiveData<Throwable> getError() {
        return this.error;
    }

    public final void setOwner(@NotNull String owner) {
        this.owner = owner;
    }

    @NotNull
    public final MutableLiveData<List<SpaceFile>> getFiles() {
        return this.files;
    }

    @NotNull
    public final String getRoomId() {
        return this.roomId;
    }

    @NotNull
    public final SpaceType getType() {
        return this.type;
    }

    @NotNull
    public final String getOwner() {
        return this.owner;
    }

    public final boolean getShowProgress() {
        return this.showProgress;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoadingState() {
        return this.loadingState;
    }

    /**
     * Returns null for an unknown non-empty space type, while null or empty selects every row. All
     * four query objects are built up front, but only the chosen one runs.
     */
    @Nullable
    private final List<com.syvonix.finochat.model.db.SpaceFile> queryDbFiles(String spaceType) {
        AllFilesQuery allFilesQuery = new AllFilesQuery();
        SpaceTypeQuery spaceTypeQuery = new SpaceTypeQuery(spaceType);
        PublicFilesQuery publicFilesQuery = new PublicFilesQuery();
        RoomFilesQuery roomFilesQuery = new RoomFilesQuery(spaceType);
        if (spaceType == null || spaceType.length() == 0) {
            return allFilesQuery.invoke();
        }
        if (spaceType != null) {
            // The hash comparisons only narrow the choice and equals decides, so unmatched strings
            // reach the null return.
            int hashCode = spaceType.hashCode();
            if (hashCode != -977423767) {
                if (hashCode != -314497661) {
                    if (hashCode == 3506395 && spaceType.equals("room")) {
                        return roomFilesQuery.invoke();
                    }
                } else if (spaceType.equals("private")) {
                    return spaceTypeQuery.invoke();
                }
            } else if (spaceType.equals("public")) {
                return publicFilesQuery.invoke();
            }
        }
        return null;
    }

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
}
