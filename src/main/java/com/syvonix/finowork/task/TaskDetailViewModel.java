/*
 * Loads one task and its replies for the detail screen, and sends new replies. The UI sets taskId;
 * loadTask then requests the task detail and calls loadReplies. Each request posts its result to
 * its own LiveData, or its failure to the shared error LiveData. replyTask builds a reply from the
 * current session user and the replyTo target set beforehand, and returns a Completable that the
 * caller subscribes to.
 */
package com.syvonix.finowork.task;

import android.annotation.SuppressLint;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApiKt;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskFlow;
import com.syvonix.finowork.model.TaskReply;
import com.syvonix.finowork.model.TaskResp;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TaskDetailViewModel extends ViewModel {
   @NotNull
   private final MutableLiveData<Task> task = new MutableLiveData<>();
   @NotNull
   private final MutableLiveData<List<TaskReply>> replies = new MutableLiveData<>();
   @NotNull
   private final MutableLiveData<Throwable> error = new MutableLiveData<>();
   @NotNull
   private final List<NoticeUser> members = new ArrayList<>();
   /**
    * Must be set with setTaskId before loadTask or replyTask, because both read it as it stands.
    */
   @NotNull
   public String taskId;
   /**
    * Set by the UI when answering a specific reply. replyToId also selects the reply type in
    * replyTask.
    */
   @Nullable
   private NoticeUser replyTo;
   @Nullable
   private String replyToId;

   static {
      new TaskDetailViewModel.Companion(null);
   }

   @NotNull
   public final MutableLiveData<Task> getTask() {
      return this.task;
   }

   @NotNull
   public final MutableLiveData<List<TaskReply>> getReplies() {
      return this.replies;
   }

   @NotNull
   public final MutableLiveData<Throwable> getError() {
      return this.error;
   }

   /**
    * Builds the sender from the current session: the user id, the display name (empty when
    * missing) and the avatar_url stored on the session user, whereas TaskCreateViewModel asks the
    * avatar loader for the URL.
    */
   @NotNull
   public final NoticeUser getCurrentUser() {
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      MXSession session = sessionManager.getCurrentSession();
      String userId = session.getMyUserId();
      serviceFactory = ServiceFactory.getInstance();
      sessionManager = serviceFactory.getSessionManager();
      session = sessionManager.getCurrentSession();
      String displayName = session.getMyUser().displayname;
      if (displayName == null) {
         displayName = "";
      }
      serviceFactory = ServiceFactory.getInstance();
      sessionManager = serviceFactory.getSessionManager();
      session = sessionManager.getCurrentSession();
      String avatarUrl = session.getMyUser().avatar_url;
      return new NoticeUser(userId, displayName, avatarUrl);
   }

   @NotNull
   public final String getTaskId() {
      return this.taskId;
   }

   public final void setTaskId(@NotNull String taskId) {
      this.taskId = taskId;
   }

   public final void setReplyTo(@Nullable NoticeUser replyTo) {
      this.replyTo = replyTo;
   }

   public final void setReplyToId(@Nullable String replyToId) {
      this.replyToId = replyToId;
   }

   @NotNull
   public final List<NoticeUser> getMembers() {
      return this.members;
   }

   @SuppressLint("CheckResult")
   public final void loadTask() {
      TaskApi api = TaskApiKt.createTaskApi();
      String id = this.taskId;
      ReactiveXKt.asyncIO(TaskApi.TaskApiDefaults.taskDetail(api, id, null, 2, null)).subscribe(new Consumer<Task>() {
         @Override
         public final void accept(Task t) {
            TaskDetailViewModel.this.getTask().setValue(t);
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable e1) {
            TaskDetailViewModel.this.getError().setValue(e1);
            Log.Companion companion = Log.Companion;
            companion.e("TaskDetailViewModel", "taskDetail", e1);
         }
      });
      this.loadReplies(this.taskId);
   }

   public final void loadReplies(@NotNull String taskId) {
      // Each successful load replaces the replies with the items of the returned page; nothing is
      // appended to earlier values.
      ReactiveXKt.asyncIO(TaskApi.TaskApiDefaults.getReply(TaskApiKt.createTaskApi(), taskId, null, null, 0, 0, 30, null)).subscribe(new Consumer<TaskResp>() {
         @Override
         public final void accept(TaskResp t) {
            TaskDetailViewModel.this.getReplies().setValue(t.getItems());
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable e1) {
            // Both requests post to the same error LiveData, so its value alone does not show
            // which one failed.
            TaskDetailViewModel.this.getError().setValue(e1);
            Log.Companion companion = Log.Companion;
            companion.e("TaskDetailViewModel", "loadreply", e1);
         }
      });
   }

   @NotNull
   public final Completable replyTask(@Nullable TaskFlow content, @Nullable NoticeFile file) {
      TaskApi api = TaskApiKt.createTaskApi();
      String id = this.taskId;
      // A reply to another reply uses type 2
      int type = this.replyToId == null ? 1 : 2;
      String replyId = this.replyToId;
      NoticeUser sender = this.getCurrentUser();
      NoticeUser target = this.replyTo;
      TaskReply reply = new TaskReply(id, type, replyId, null, content, file, sender, target, null, null, 1);
      return ReactiveXKt.asyncIO(api.replyTask(reply));
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
