package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finowork.model.DeleteTodoReq;
import com.syvonix.finowork.model.Todo;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface TodoApi
{
    @GET("todo-service/{fcid}/all")
    @NotNull
    Single<List<Todo>> getTodoList(@Path("fcid") @NotNull String fcid);

    /**
     * Returns a list even for a single memo id. The signature takes memoId first although the path
     * puts fcid first, which works because binding is by name.
     */
    @GET("todo-service/{fcid}/{memo_id}")
    @NotNull
    Single<List<Todo>> getTodo(@Path("memo_id") @NotNull String memoId, @Path("fcid") @NotNull String fcid);

    @HTTP(method = "DELETE", path = "todo-service/{fcid}/delete", hasBody = true)
    @NotNull
    Completable deleteTodo(@Body @NotNull DeleteTodoReq req, @Path("fcid") @NotNull String fcid);

    @PUT("todo-service/{fcid}/update")
    @NotNull
    Completable updateTodo(@Body @NotNull Todo todo, @Path("fcid") @NotNull String fcid);

    @POST("todo-service/{fcid}/add")
    @NotNull
    Completable createTodo(@Body @NotNull Todo todo, @Path("fcid") @NotNull String fcid);

    // The callers' forms, the fcid defaulted to the current user's id.
    default Single<List<Todo>> todoList() { return TodoApiDefaults.todoList(this, null, 1, null); }
    default Single<List<Todo>> getTodo(String memoId) { return TodoApiDefaults.todoDetail(this, memoId, null, 2, null); }
    /**
     * deleteTodo, updateTodo and createTodo likewise take fcid second, so their short forms also
     * pass bit 2.
     */
    default Completable deleteTodo(DeleteTodoReq req) { return TodoApiDefaults.deleteTodo(this, req, null, 2, null); }
    default Completable updateTodo(Todo todo) { return TodoApiDefaults.updateTodo(this, todo, null, 2, null); }
    default Completable createTodo(Todo todo) { return TodoApiDefaults.createTodo(this, todo, null, 2, null); }

    // Default-argument helpers: each bit of "defaults" marks a parameter to be filled in,
    // the fcid with the current user's id, which must exist.
    final class TodoApiDefaults {
        /**
         * Bit 1 marks fcid, the only parameter after api. When the bit is clear, the caller's fcid
         * is used as it is, without a null check. A non-null superCall is rejected.
         */
        public static Single<List<Todo>> todoList(TodoApi api, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: todoList");
            }
            if ((defaults & 1) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                // A missing session and a session without a user id both end in the same
                // NullPointerException below.
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    throw new NullPointerException();
                }
            }
            return api.getTodoList(fcid);
        }

        public static Single<List<Todo>> todoDetail(TodoApi api, String memoId, String fcid, int defaults,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: todoDetail");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    throw new NullPointerException();
                }
            }
            return api.getTodo(memoId, fcid);
        }

        /**
         * Bit 2 marks fcid, and req is forwarded as the request body, so the delete carries both a
         * path id and a body.
         */
        public static Completable deleteTodo(TodoApi api, DeleteTodoReq req, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteTodo");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    throw new NullPointerException();
                }
            }
            return api.deleteTodo(req, fcid);
        }

        public static Completable createTodo(TodoApi api, Todo todo, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTodo");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    throw new NullPointerException();
                }
            }
            return api.createTodo(todo, fcid);
        }

        public static Completable updateTodo(TodoApi api, Todo todo, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateTodo");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    fcid = currentSession.getMyUserId();
                } else {
                    fcid = null;
                }
                if (fcid == null) {
                    throw new NullPointerException();
                }
            }
            return api.updateTodo(todo, fcid);
        }
    }
}
