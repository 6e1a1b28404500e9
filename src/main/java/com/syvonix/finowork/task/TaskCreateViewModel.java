/*
 * Holds the state of the task-creation screen and turns it into a publish request. The UI writes
 * the message, receivers, organizations and toAll flag through setters, and observes LiveData for
 * end time, reminder, repeat mode, upload progress, the uploaded file and draft restoration.
 * attachFile runs one file upload at a time and fills uploadedFile. buildRequest combines that
 * file with the current session user and the form fields into a TaskReq, which createTask
 * publishes and saveDraft stores as JSON in preferences. restoreDraft reads that JSON back, and
 * reset or onCleared cancel any running upload.
 */
package com.syvonix.finowork.task;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.content.PrefDelegate;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;
import com.syvonix.finochat.repository.matrix.MediaCacheExtKt;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finowork.api.TaskApiKt;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeOrganization;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.OrganizationReceiver;
import com.syvonix.finowork.model.TaskReq;

import java.util.ArrayList;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.util.ContentManager;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class TaskCreateViewModel extends ViewModel {
    /**
     * Property references handed to the draft preference delegate; index 0 is the "draft" property
     * built in the static initializer.
     */
    static final KProperty[] delegatedProperties;
    @NotNull
    private final MutableLiveData<Integer> uploadProgress = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Unit> taskSaved = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Long> endTime = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Integer> reminder = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Integer> repeatMode = new MutableLiveData<>();
    @NotNull
    private String message = "";
    private boolean toAll;
    @Nullable
    private String fileUrl;
    /**
     * Backed by the preference key "taskDraft" with an empty default, and read and written only
     * through getDraft and storeDraft.
     */
    @NotNull
    private final PrefDelegate draftPref$delegate;
    @NotNull
    private final MutableLiveData<UploadFile> uploadedFile = new MutableLiveData<>();
    @NotNull
    private ArrayList<NoticeUser> receivers = new ArrayList<>();
    @NotNull
    private ArrayList<NoticeOrganization> organizations = new ArrayList<>();
    /**
     * The current upload subscription: replaced by attachFile, and disposed by reset, onCleared
     * and the next attachFile.
     */
    private Disposable uploadDisposable;
    /**
     * Taken from the shared item or the restored draft, and sent as the NoticeFile size in
     * buildRequest.
     */
    private long fileSize;

    @NotNull
    public final MutableLiveData<Integer> getUploadProgress() {
        return this.uploadProgress;
    }

    @NotNull
    public final MutableLiveData<Unit> getTaskSaved() {
        return this.taskSaved;
    }

    @NotNull
    public final MutableLiveData<Long> getEndTime() {
        return this.endTime;
    }

    @NotNull
    public final MutableLiveData<Integer> getReminder() {
        return this.reminder;
    }

    @NotNull
    public final MutableLiveData<Integer> getRepeatMode() {
        return this.repeatMode;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(@NotNull String message) {
        this.message = message;
    }

    public final void setToAll(boolean toAll) {
        this.toAll = toAll;
    }

    public final boolean isToAll() {
        return this.toAll;
    }

    @Nullable
    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setFileUrl(@Nullable String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @NotNull
    public final MutableLiveData<UploadFile> getUploadedFile() {
        return this.uploadedFile;
    }

    @NotNull
    public final ArrayList<NoticeUser> getReceivers() {
        return this.receivers;
    }

    public final void setReceivers(@NotNull ArrayList<NoticeUser> receivers) {
        this.receivers = receivers;
    }

    @NotNull
    public final ArrayList<NoticeOrganization> getOrganizations() {
        return this.organizations;
    }

    public final void setOrganizations(@NotNull ArrayList<NoticeOrganization> organizations) {
        this.organizations = organizations;
    }

    public final void onMediaUploaded(@Nullable MediaMessage msg) {
    }

    /**
     * Cancels the running upload and clears all file state, so a later buildRequest sends no file.
     */
    public final void reset() {
        Disposable disposable = this.uploadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        this.uploadedFile.setValue((UploadFile) null);
        this.fileUrl = null;
        this.fileSize = 0L;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Disposable disposable = this.uploadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @NotNull
    public final String getDraft() {
        return (String) this.draftPref$delegate.getValue(this, delegatedProperties[0]);
    }

    public final void storeDraft(@NotNull String taskDraft) {
        this.draftPref$delegate.setValue(this, delegatedProperties[0], taskDraft);
    }

    /**
     * Records the item's URI and size, then subscribes to the upload stream. Each emission carries
     * the uploaded file (possibly null), a progress value and a media message, which are routed to
     * uploadedFile, uploadProgress and onMediaUploaded.
     */
    public final void attachFile(@NotNull SharedDataItem item) {
        this.fileUrl = item.getUri().toString();
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Context context = sessionManager.getApplicationContext();
        this.fileSize = item.getFileSize(context);
        // Tags the shared item with the "task" name space before the upload starts.
        item.setNameSpace("task");
        // Keeps only one upload live: attaching a second file cancels the first before the new
        // subscription is stored.
        Disposable previous = this.uploadDisposable;
        if (previous != null) {
            previous.dispose();
        }
        // Upload failures go to UploadErrorLogger and are logged only; no LiveData reports them.
        this.uploadDisposable = ReactiveXKt.asyncIO(MediaCacheExtKt.uploadFileWithProgress(item)).subscribe(
                new Consumer<Triple<UploadFile, Integer, ? extends MediaMessage>>() {
            @Override
            public final void accept(Triple<UploadFile, Integer, ? extends MediaMessage> result) {
                UploadFile file = result.component1();
                int progress = result.component2().intValue();
                MediaMessage msg = result.component3();
                // A null file leaves the last posted file in place.
                if (file != null) {
                    TaskCreateViewModel.this.getUploadedFile().setValue(file);
                }

                // Values of 100 or more are dropped: for example, 40 and 80 are posted, but 100 is
                // not.
                if (progress < 100) {
                    TaskCreateViewModel.this.getUploadProgress().setValue(Integer.valueOf(progress));
                }

                TaskCreateViewModel.this.onMediaUploaded(msg);
            }
        }, UploadErrorLogger.instance);
    }

    /**
     * Parses the stored JSON into a TaskReq and copies the message, receivers, toAll flag and end
     * time back. Organizations, reminder and repeat mode are not read from the draft.
     */
    public final void restoreDraft() {
        String draft = this.getDraft();
        TaskReq req = GsonKt.getGson().fromJson(draft, TaskReq.class);
        this.message = req.getContent().getMessage();
        this.receivers = new ArrayList<>(req.getReceivers());
        this.toAll = req.getToAll();
        this.taskSaved.setValue(Unit.INSTANCE);
        this.endTime.setValue(Long.valueOf(req.getEndTime()));
        if (req.getFile() != null) {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession session = sessionManager.getCurrentSession();
            ContentManager contentManager;
            String downloadableUrl;
            // Without a current session or content manager, fileUrl stays null, but the file
            // itself is still restored below.
            if (session != null && (contentManager = session.getContentManager()) != null) {
                downloadableUrl = contentManager.getDownloadableUrl(req.getFile().getId(), false);
            } else {
                downloadableUrl = null;
            }

            this.fileUrl = downloadableUrl;
            this.fileSize = req.getFile().getSize();
            // Rebuilds an UploadFile from the draft's file name, id and mime type, so buildRequest
            // includes the same file again. The draft's file id is passed for both id arguments.
            this.uploadedFile.setValue(new UploadFile("", req.getFile().getName(), req.getFile().getId(), req.getFile().getMimetype(), true, 5, 100, req.getFile().getId(), null));
        }

    }

    /**
     * Stores a draft only when it has a message, at least one receiver or a file. Organizations,
     * toAll or an end time alone do not cause a save, and the earlier stored draft is then left as
     * it was.
     */
    public final void saveDraft() {
        TaskReq r = this.buildRequest();
        if (r.getContent().getMessage().length() > 0 || !r.getReceivers().isEmpty() || r.getFile() != null) {
            this.storeDraft(GsonKt.toJson(r));
        }
    }

    /**
     * When the uploaded file's status equals 1, returns a Completable that never completes, so
     * nothing is published. Otherwise, subscribing publishes the request built from the current
     * state.
     */
    @NotNull
    public final Completable createTask() {
        UploadFile file = this.uploadedFile.getValue();
        if (file != null && file.getStatus() == 1) {
            return Completable.never();
        } else {
            return ReactiveXKt.asyncIO(TaskApiKt.createTaskApi().publishTask(this.buildRequest()));
        }
    }

    /**
     * Assembles the TaskReq from the form fields, the current session user as sender and the
     * uploaded file, if any. A current session must exist, because its user is read without a null
     * check.
     */
    private final TaskReq buildRequest() {
        NoticeContent content = new NoticeContent("m.text", this.message, null);
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        String userId = session.getMyUserId();
        serviceFactory = ServiceFactory.getInstance();
        sessionManager = serviceFactory.getSessionManager();
        session = sessionManager.getCurrentSession();
        String displayName = session.getMyUser().displayname;
        // A user without a display name is sent with an empty name.
        if (displayName == null) {
            displayName = "";
        }
        IUserAvatarLoader avatarLoader = ImageLoaders.userAvatarLoader();
        serviceFactory = ServiceFactory.getInstance();
        sessionManager = serviceFactory.getSessionManager();
        session = sessionManager.getCurrentSession();
        String avatarUrl = avatarLoader.getUrl(session.getMyUserId());
        NoticeUser sender = new NoticeUser(userId, displayName, avatarUrl);
        UploadFile uploaded = this.uploadedFile.getValue();
        NoticeFile file;
        if (uploaded != null) {
            String msgType;
            // Case-sensitive substring test: "image/png" gives m.image, and "application/pdf"
            // gives m.file.
            if (StringsKt.contains((CharSequence) uploaded.getMimeType(), (CharSequence) "image", false)) {
                msgType = "m.image";
            } else {
                msgType = "m.file";
            }

            Log.Companion.e("TaskCreateViewModel", "netdisk " + uploaded.getNetdiskID());
            // Prefer the netdisk id, fall back to the upload id
            String netdiskId = uploaded.getNetdiskID();
            String fileId;
            if (netdiskId != null) {
                fileId = netdiskId;
            } else {
                fileId = uploaded.getId();
            }

            file = new NoticeFile(msgType, uploaded.getName(), uploaded.getMimeType(), this.fileSize, fileId);
        } else {
            file = null;
        }

        // remind is 0 only when the reminder value is exactly 0; null or any other value gives 1.
        Integer reminderValue = this.reminder.getValue();
        int remind;
        if (reminderValue != null && reminderValue == 0) {
            remind = 0;
        } else {
            remind = 1;
        }

        long remindInterval = TaskRemindKt.remindIntervalMillis(this.reminder.getValue());
        // For example, an end time of 1,000,000 and an interval of 600,000 give a remindTime of
        // 400,000; a null end time counts as 0.
        long remindTime = (this.endTime.getValue() == null ? 0L : this.endTime.getValue()) - remindInterval;
        ArrayList<NoticeUser> users = this.receivers;
        // Each organization becomes one id-and-name receiver, in list order.
        ArrayList<OrganizationReceiver> organizationReceivers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.organizations, 10));
        for (NoticeOrganization organization : this.organizations) {
            organizationReceivers.add(new OrganizationReceiver(organization.getId(), organization.getName()));
        }

        boolean toAll = this.toAll;
        Long endTimeValue = this.endTime.getValue();
        long end;
        if (endTimeValue == null) {
            end = 0L;
        } else {
            end = endTimeValue;
        }

        return new TaskReq(content, file, sender, users, organizationReceivers, toAll, end, remind, remindTime);
    }

    static {
        // Creates the "draft" property reference that PrefDelegate receives on every get and set.
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskCreateViewModel.class), "draft", "getDraft()Ljava/lang/String;");
        Reflection.mutableProperty1(property);
        delegatedProperties = new KProperty[]{property};
        new TaskCreateViewModel.Companion(null);
    }

    public TaskCreateViewModel() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Context context = sessionManager.getApplicationContext();
        // The application context comes from the session manager, so ServiceFactory must be ready
        // before this ViewModel is constructed.
        this.draftPref$delegate = new PrefDelegate<>(context, "taskDraft", "", null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
