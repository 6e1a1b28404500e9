/*
 * Declares the Retrofit endpoints for tasks: a paged list fetched as a suspending call, unread
 * counts, task details, a paged reply flow, and writes for hurrying, status changes, delays,
 * replies, publishing and deleting replies. Where a user id is sent, it travels as an fcid query
 * parameter instead of a path segment. Reads return a Single and writes a Completable, except the
 * list, which delivers its PageData through a Continuation. The nested helpers supply values for
 * omitted arguments, mostly the fcid from the current session, and the one-argument getTaskDetail
 * routes through them.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finowork.model.HurryReq;
import com.syvonix.finowork.model.PageData;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskDelayReq;
import com.syvonix.finowork.model.TaskReply;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.model.TaskResp;
import com.syvonix.finowork.model.UnreadTask;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface TaskApi
{
    // Suspending call: the result is delivered through the continuation.
    @GET("todo-task/task/list/query")
    @Nullable
    Object getTaskList(
            @Query("filter") @NotNull String filter,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("fcid") @NotNull String fcid,
            @NotNull Continuation<? super PageData<Task>> continuation
    );

    @GET("todo-task/task/count/unread")
    @NotNull
    Single<UnreadTask> getUnreadTaskCount(@Query("fcid") @NotNull String fcid);

    @GET("todo-task/task/query")
    @NotNull
    Single<Task> getTaskDetail(@Query("taskId") @NotNull String taskId, @Query("fcid") @NotNull String fcid);

    /**
     * getType is sent as a plain query string, and the getReply helper supplies "all" when the
     * caller omits it.
     */
    @GET("todo-task/task/reply/flow")
    @NotNull
    Single<TaskResp> getTaskReplyFlow(
            @Query("taskId") @NotNull String taskId,
            @Query("fcid") @NotNull String fcid,
            @Query("getType") @NotNull String getType,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
    );

    @POST("todo-task/task/hurry")
    @NotNull
    Completable hurryTask(@Body @NotNull HurryReq request);

    @PUT("todo-task/task/status")
    @NotNull
    Completable updateTaskStatus(@Body @NotNull StatusReq request);

    @POST("todo-task/task/delay")
    @NotNull
    Completable delayTask(@Body @NotNull TaskDelayReq request);

    @POST("todo-task/task/reply")
    @NotNull
    Completable replyTask(@Body @NotNull TaskReply request);

    @POST("todo-task/task/publish")
    @NotNull
    Completable publishTask(@Body @NotNull TaskReq request);

    @DELETE("todo-task/task/reply")
    @NotNull
    Completable deleteTaskReply(@Query("fcid") @NotNull String fcid, @Query("taskId") @NotNull String taskId, @Query("fromCommentId") @NotNull String fromCommentId);

    // The callers' form, the fcid defaulted to the current user's id.
    default Single<Task> getTaskDetail(String taskId) { return TaskApiDefaults.taskDetail(this, taskId, null, 2, null); }

    // Default-argument helpers: each bit of "defaults" marks a parameter to be filled in,
    // the fcid with the current user's id.
    final class TaskApiDefaults {
        /**
         * Bits follow the parameter order after api: 1 filter, 2 page, 4 pageSize, 8 fcid. For
         * example, defaults = 12 sends pageSize 20 and the current user's id, with filter and page
         * as given. The continuation is forwarded unchanged, so the returned Object is whatever
         * the suspending call returns. A non-null superCall is rejected.
         */
        public static Object taskList(TaskApi api, String filter, int page, int pageSize, String fcid,
                Continuation continuation, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: taskList");
            }
            int size = (defaults & 4) != 0 ? 20 : pageSize;
            if ((defaults & 8) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.getTaskList(filter, page, size, fcid, continuation);
        }

        /**
         * Unlike the other helpers, a missing session or user id yields an empty fcid rather than
         * an exception, so the request is still sent.
         */
        public static Single<UnreadTask> unreadTask(TaskApi api, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unreadTask");
            }
            if ((defaults & 1) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                // A null session and a null user id are folded into the single empty-string check
                // below.
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    fcid = "";
                }
            }
            return api.getUnreadTaskCount(fcid);
        }

        /**
         * Bit 2 marks fcid. The interface's one-argument getTaskDetail calls this with defaults =
         * 2 and a null fcid, so the id always comes from the current session, which must exist.
         */
        public static Single<Task> taskDetail(TaskApi api, String taskId, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: taskDetail");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.getTaskDetail(taskId, fcid);
        }

        /**
         * Bits: 1 taskId, 2 fcid, 4 getType (defaults to "all"), 8 pageNo (0), 16 pageSize (0).
         * For defaults = 26 (2+8+16), the request uses the session's user id and the caller's
         * getType, with pageNo and pageSize both 0.
         */
        public static Single<TaskResp> getReply(TaskApi api, String taskId, String fcid, String getType, int pageNo,
                int pageSize, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReply");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.getTaskReplyFlow(taskId, fcid, (defaults & 4) != 0 ? "all" : getType,
                    (defaults & 8) != 0 ? 0 : pageNo, (defaults & 0x10) != 0 ? 0 : pageSize);
        }

        /**
         * Bit 1 marks fcid, the first parameter after api, while taskId and fromCommentId have no
         * default and always pass through.
         */
        public static Completable delete(TaskApi api, String fcid, String taskId, String fromCommentId, int defaults,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            }
            if ((defaults & 1) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.deleteTaskReply(fcid, taskId, fromCommentId);
        }
    }
}
