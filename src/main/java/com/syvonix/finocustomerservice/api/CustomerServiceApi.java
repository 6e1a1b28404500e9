/*
 * Declares, as a Retrofit interface, the HTTP calls to a customer-service backend for dispatch,
 * work orders, knowledge questions, staff profiles, integral rankings and articles. Each call
 * returns an RxJava Single, Completable or Observable, so no request is sent until a caller
 * subscribes. The nested OrderApi class supplies default argument values. A caller passes the
 * explicit arguments, a bitmask whose bit n-1 marks parameter n as omitted, and a marker that must
 * be null. Each helper then substitutes fixed values, configuration options or the current
 * session's user id for the marked parameters and delegates to the matching interface method.
 */
package com.syvonix.finocustomerservice.api;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.model.AddQuestionReq;
import com.syvonix.finocustomerservice.model.AddReplyReq;
import com.syvonix.finocustomerservice.model.AddReplyRsp;
import com.syvonix.finocustomerservice.model.AppSwitch;
import com.syvonix.finocustomerservice.model.AssetsTotalResponse;
import com.syvonix.finocustomerservice.model.AuditConfig;
import com.syvonix.finocustomerservice.model.Categories;
import com.syvonix.finocustomerservice.model.Cert;
import com.syvonix.finocustomerservice.model.ChatHistory;
import com.syvonix.finocustomerservice.model.CloseKnowledgeReq;
import com.syvonix.finocustomerservice.model.CloseOrderReq;
import com.syvonix.finocustomerservice.model.CommonRsp;
import com.syvonix.finocustomerservice.model.CreateKnowledgeReq;
import com.syvonix.finocustomerservice.model.DialReq;
import com.syvonix.finocustomerservice.model.DuplicateReq;
import com.syvonix.finocustomerservice.model.DuplicateRsp;
import com.syvonix.finocustomerservice.model.EvaluateReq;
import com.syvonix.finocustomerservice.model.EvaluationReq;
import com.syvonix.finocustomerservice.model.FeedContent;
import com.syvonix.finocustomerservice.model.FeedContentReview;
import com.syvonix.finocustomerservice.model.Feeds;
import com.syvonix.finocustomerservice.model.GetDispatchRoomRsp;
import com.syvonix.finocustomerservice.model.GrabOrderReq;
import com.syvonix.finocustomerservice.model.GrabOrderRsp;
import com.syvonix.finocustomerservice.model.GroupInfo;
import com.syvonix.finocustomerservice.model.GroupStaffOnlineInfo;
import com.syvonix.finocustomerservice.model.GroupsOnlineInfo;
import com.syvonix.finocustomerservice.model.Industry;
import com.syvonix.finocustomerservice.model.IntegralRank;
import com.syvonix.finocustomerservice.model.IntentNotice;
import com.syvonix.finocustomerservice.model.Intention;
import com.syvonix.finocustomerservice.model.KnowledgeQuestion;
import com.syvonix.finocustomerservice.model.LeaveMsgReq;
import com.syvonix.finocustomerservice.model.LeaveMsgRsp;
import com.syvonix.finocustomerservice.model.MergeKnowledgeReq;
import com.syvonix.finocustomerservice.model.MergeKnowledgeRsp;
import com.syvonix.finocustomerservice.model.Notice;
import com.syvonix.finocustomerservice.model.NoticeReq;
import com.syvonix.finocustomerservice.model.OnlineReq;
import com.syvonix.finocustomerservice.model.OrderNoteReq;
import com.syvonix.finocustomerservice.model.OrderRecordRsp;
import com.syvonix.finocustomerservice.model.PersonalDetail;
import com.syvonix.finocustomerservice.model.Profile;
import com.syvonix.finocustomerservice.model.RankInfo;
import com.syvonix.finocustomerservice.model.Replies;
import com.syvonix.finocustomerservice.model.ReplyKnowledgeReq;
import com.syvonix.finocustomerservice.model.ReplyKnowledgeRsp;
import com.syvonix.finocustomerservice.model.ReplyLeaveMsgReq;
import com.syvonix.finocustomerservice.model.ReplyLeaveMsgRsp;
import com.syvonix.finocustomerservice.model.RequestDispatchOrderReq;
import com.syvonix.finocustomerservice.model.RequestDispatchOrderRsp;
import com.syvonix.finocustomerservice.model.Result;
import com.syvonix.finocustomerservice.model.RetailResp;
import com.syvonix.finocustomerservice.model.Similarities;
import com.syvonix.finocustomerservice.model.StaffAuditRsp;
import com.syvonix.finocustomerservice.model.StaffDetail;
import com.syvonix.finocustomerservice.model.StaffIntegral;
import com.syvonix.finocustomerservice.model.TurnOrderReq;
import com.syvonix.finocustomerservice.model.UnHandledOrderRsp;
import com.syvonix.finocustomerservice.model.UnReadSummary;
import com.syvonix.finocustomerservice.model.UpdatePersonalDetailReq;
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq;
import com.syvonix.finocustomerservice.model.WorkOrder;
import com.syvonix.finocustomerservice.model.WorkOrderType;
import com.syvonix.finocustomerservice.model.Worker;
import com.syvonix.finocustomerserviceapi.CompensateStateReq;
import com.syvonix.finocustomerserviceapi.DispatchStateResp;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerServiceApi {

    /**
     * 获取证书列表.
     */
    @GET("swan/manager/certificate")
    @NotNull
    Single<List<Cert>> listCertificates();

    /**
     * 询问是否导流到其它房间
     *
     * @param retailId 商户标识
     * @param pattern  分发模式
     */
    @GET("swan/bot/dispatch/{pattern}/{retailId}/room?")
    @NotNull
    Single<GetDispatchRoomRsp> getDispatchRoom(@Path("retailId") @NotNull String retailId,
                                @Path("pattern") @NotNull String pattern);

    /**
     * 获取个人详情
     *
     * @param staffId 员工id
     */
    @GET("swan/manager/fzone/{staffId}/detail")
    @NotNull
    Single<PersonalDetail> getStaffDetails(@Path("staffId") @NotNull String staffId,
                                           @Query("showMerchant") boolean showMerchant);

    /**
     * 查询积分排行
     * @param top 请求的行数
     */
    @GET("swan/gearing/integral/rank")
    @NotNull
    Single<List<RankInfo>> integralRanks(@Query("top") int top);

    /**
     * 获取所有工单类型
     *
     * @param backlog 是否只返回积压的工单
     */
    @GET("swan/workorder/types")
    @NotNull
    Single<List<WorkOrderType>> getAllOrderType(@Query("backlog") boolean backlog);

    /**
     * 查询标准问.
     *
     * @param id 标准问id
     * @return see {@link KnowledgeQuestion}
     */
    @GET("swan/knowledge/question/query/{id}")
    @NotNull
    Single<KnowledgeQuestion> queryQuestion(@Path("id") @NotNull String id);

    /**
     * 查询相似问.
     *
     * @param question 问题
     * @param size     数目
     */
    @GET("swan/knowledge/search/similarity")
    @NotNull
    Single<Similarities> fetchSimilarities(@Query("question") @NotNull String question,
                                           @Query("size") int size);

    /**
     * 查询分组内客服在线状态.
     *
     * @param id 分组id
     * @return see {@link GroupStaffOnlineInfo}
     */
    @GET("swan/manager/online/group/{groupId}")
    @NotNull
    Single<GroupStaffOnlineInfo> groupOnline(@Path("groupId") @NotNull String id);

    /**
     * Assets total response.
     *
     * @param clientId  the client id
     * @param moneyType the money type
     * @return the assets total response
     */
    @GET("stocktrade/assets/total/{clientId}/{moneyType}")
    @NotNull
    Observable<AssetsTotalResponse> getAssetsTotal(@Path("clientId") @NotNull String clientId,
                                                   @Path("moneyType") int moneyType);

    /**
     * 获取工单列表.
     *
     * @param staffId   接单id
     * @param orderTypeId   工单类型，全部类型传-1
     * @param orderStatus   工单状态，全部状态传-2
     * @param from      来源，默认 wallet
     * @param page      页
     * @param size      数目
     */
    @GET("swan/workorder/orders")
    @NotNull
    Single<OrderRecordRsp> orderIntegralRecord(@Query("staffId") @NotNull String staffId,
                                               @Query("orderTypeId") int orderTypeId,
                                               @Query("orderStatus") int orderStatus,
                                               @Query("from") @NotNull String from,
                                               @Query("page") int page,
                                               @Query("size") int size,
                                               @Query("startTime") @Nullable String startTime,
                                               @Query("endTime") @Nullable String endTime);

    /**
     * 添加快捷回复.
     *
     * @param staffId 员工id
     * @param req     快捷回复内容
     */
    @POST("swan/gearing/config/replies/{staffId}")
    @NotNull
    Single<AddReplyRsp> addReply(@Path("staffId") @NotNull String staffId,
                                 @Body @NotNull AddReplyReq req);

    /**
     * 编辑个人信息
     *
     * @param staffId 员工id
     * @param request 个人信息
     */
    @PUT("swan/manager/fzone/{staffId}")
    @NotNull
    Completable updatePersonalDetail(@Path("staffId") @NotNull String staffId,
                                     @Body @NotNull UpdatePersonalDetailReq request);

    /**
     * 修改智能名片
     */
    @PUT("swan/manager/staff/{staffId}/vc")
    @NotNull
    Completable updateSmartCard(@Path("staffId") @NotNull String staffId,
                                @Body @NotNull UpdateSmartCardReq req);

    /**
     *  添加问题
     */
    @POST("swan/bot/dispatch/question")
    @NotNull
    Completable addQuestion(@Body @NotNull AddQuestionReq request);

    /**
     * 拨打虚拟号码.
     *
     * @param req 拨号信息
     */
    @POST("/api/v1/swan/gearing/virtual-phone/_call")
    @NotNull
    Completable dial(@Body @NotNull DialReq req);

    /**
     * 删除快速回复.
     *
     * @param staffId 员工id
     * @param rid     快速回复id
     */
    @DELETE("swan/gearing/config/replies/{staffId}/{rid}")
    @NotNull
    Completable delReply(@Path("staffId") @NotNull String staffId,
                         @Path("rid") @NotNull String rid);

    /**
     * 修改通知状态
     *
     * @param staffId 员工id
     * @param request 编辑后的通知状态
     */
    @PUT("swan/manager/staff/{id}/notice")
    @NotNull
    Completable updateNotice(@Path("id") @NotNull String staffId,
                             @Body @NotNull NoticeReq request);

    /**
     * 修改客服在线状态
     *
     * @param staffId 员工id
     * @param request 编辑后的在线状态
     */
    @PUT("swan/manager/online/{staffId}")
    @NotNull
    Completable updateOnline(@Path("staffId") @NotNull String staffId,
                             @Body @NotNull OnlineReq request);

    /**
     * 完善个人信息
     *
     * @param staffId 员工id
     * @param request 完善的个人信息
     */
    @PUT("swan/manager/staff/{staffId}")
    @NotNull
    Completable updateProfile(@Path("staffId") @NotNull String staffId,
                              @Body @NotNull Profile request);

    /**
     * 更新工单的分发状态.
     *
     * @param orderId 工单标识
     * @param req     分发状态
     */
    @PUT("swan/bot/dispatch/{orderId}/dispatchState")
    @NotNull
    Completable compensateDispatchState(@Path("orderId") @NotNull String orderId,
                                        @Body @NotNull CompensateStateReq req);

    /**
     * 查询工单的分发状态.
     *
     * @param orderId 工单标识
     */
    @GET("swan/bot/dispatch/{orderId}/dispatchState")
    @NotNull
    Single<DispatchStateResp> getDispatchState(@Path("orderId") @NotNull String orderId);

    /**
     * 获取意向通知
     *
     * @param staffId 客服id
     */
    @GET("adviserZone/intention/staffId/{staffId}")
    @NotNull
    Single<List<IntentNotice>> intentionNotice(@Path("staffId") @NotNull String staffId);

    /**
     * 查询客服新增的意向.
     *
     * @param staffId 客服id
     */
    @GET("adviserZone/intention/staffId/{staffId}/increment")
    @NotNull
    Single<List<Intention>> intents(@Path("staffId") @NotNull String staffId);

    /**
     * 随手记.
     *
     * @param req 备注信息
     */
    @POST("swan/workorder/knowledge")
    @NotNull
    Single<WorkOrder> createKnowledge(@Body @NotNull CreateKnowledgeReq req);

    /**
     * 检查标准问是否重复
     */
    @POST("swan/workorder/knowledge/question")
    @NotNull
    Single<DuplicateRsp> checkDuplicate(@Body @NotNull DuplicateReq req);

    /**
     * 获取未读工作汇总.
     */
    @GET("swan/gearing/work/summary")
    @NotNull
    Single<UnReadSummary> workSummary();

    /**
     * 获取员工详情.
     *
     * @param staffId        员工id
     */
    @GET("swan/manager/staff/{staffId}")
    @NotNull
    Single<Worker> staffWorker(@Path("staffId") @NotNull String staffId);

    /**
     * 获取问题类型.
     */
    @GET("swan/gearing/config/questiontypes")
    @NotNull
    Single<Categories> questionTypes();

    /**
     * 获取应用开关配置.
     */
    @GET("swan/gearing/config/appSwitch")
    @NotNull
    Single<AppSwitch> appSwitch();

    /**
     * 获取审核配置.
     */
    @GET("swan/manager/audit")
    @NotNull
    Single<AuditConfig> auditConfig();

    /**
     * 抢单记录.
     *
     * @param staffId 接单客服标识
     */
    @GET("swan/workorder/staffs/{staffId}/rush")
    @NotNull
    Single<OrderRecordRsp> listRushOrders(@Path("staffId") @NotNull String staffId,
                                          @Query("orderTypeId") @Nullable Integer orderTypeId,
                                          @Query("page") int page,
                                          @Query("size") int size);

    /**
     * 查询工单列表.
     */
    @GET("swan/workorder/orders")
    @NotNull
    Single<OrderRecordRsp> orderRecord(@Query("staffId") @NotNull String staffId,
                                       @Query("orderTypeId") @Nullable Integer orderTypeId,
                                       @Query("orderStatus") int orderStatus,
                                       @Query("page") int page,
                                       @Query("size") int size,
                                       @Query("beginDay") @Nullable String beginDay,
                                       @Query("endDay") @Nullable String endDay);

    /**
     * 获取工单详情.
     *
     * @param orderId 工单标识
     */
    @GET("swan/workorder/orders/{orderId}")
    @NotNull
    Single<WorkOrder> getOrder(@Path("orderId") @NotNull String orderId);

    /**
     * 客户详情页获取商户员工的详情信息.
     *
     * @param customerId 当前客户ID
     * @param staffId    员工id
     */
    @GET("swan/manager/customer/{customerId}/find/{staffId}")
    @NotNull
    Single<StaffDetail> findStaff(@Path("customerId") @NotNull String customerId,
                                  @Path("staffId") @NotNull String staffId);

    /**
     * 工单历史记录.
     *
     * @param staffId 员工标识
     */
    @GET("swan/workorder/staffs/{staffId}/deliver")
    @NotNull
    Single<OrderRecordRsp> deliverOrders(@Path("staffId") @NotNull String staffId,
                                         @Query("orderTypeId") @Nullable Integer orderTypeId,
                                         @Query("page") int page,
                                         @Query("size") int size);

    /**
     * 获取商户信息.
     *
     * @param retailId 商户标识
     */
    @GET("swan/retail/{retailId}")
    @NotNull
    Single<RetailResp> getRetail(@Path("retailId") @NotNull String retailId);

    /**
     * 行业列表.
     */
    @GET("swan/manager/company")
    @NotNull
    Single<List<Industry>> listIndustries();

    /**
     * 查询快捷回复.
     *
     * @param staffId 员工标识
     */
    @GET("swan/gearing/config/replies/{staffId}")
    @NotNull
    Single<Replies> queryQuickReplies(@Path("staffId") @NotNull String staffId);

    /**
     * 查询未处理的工单.
     *
     * @param retailId 商户标识
     */
    @GET("swan/workorder/advisories/{retailId}/dispatch")
    @NotNull
    Single<UnHandledOrderRsp> queryUnHandledOrder(@Path("retailId") @NotNull String retailId);

    /**
     * 查询在线客服.
     *
     * @return see {@link GroupsOnlineInfo}
     */
    @GET("swan/manager/online")
    @NotNull
    Single<GroupsOnlineInfo> listOnlineStaff();

    /**
     * 查询员工通知状态.
     *
     * @param id       员工id
     * @return see {@link Notice}
     */
    @GET("swan/manager/staff/{id}/notice")
    @NotNull
    Single<Notice> queryNotice(@Path("id") @NotNull String id);

    /**
     * 获取知识库问题归类下的标准问.
     *
     * @param page 页数
     * @param size 每页数据量
     */
    @GET("swan/knowledge/question/groupall")
    @NotNull
    Single<GroupInfo> fetchGroup(@Query("page") int page, @Query("size") int size);

    /**
     * 查询员工审核状态.
     * @param staffId       员工id
     * @return see {@link StaffAuditRsp}
     */
    @GET("swan/manager/staffs/audit/staff/{staffId}")
    @NotNull
    Single<StaffAuditRsp> staffAudit(@Path("staffId") @NotNull String staffId);

    /**
     * 分页获取资讯.
     * @param categoryId 分类
     * @param page       页数
     * @param size       每页数据量
     * @param limitDays  过滤时间
     * @param sort       排序方式
     */
    @GET("adviserZone/forward/articles/feed")
    @NotNull
    Single<Feeds> articles(@Query("categoryId") @NotNull String categoryId,
                           @Query("page") int page,
                           @Query("size") int size,
                           @Query("limitDays") int limitDays,
                           @Query("sort") @NotNull String sort);

    /**
     * 查询员工积分.
     * @param staffId       员工id
     * @return see {@link StaffIntegral}
     */
    @GET("swan/integral/integrals/{staffId}")
    @NotNull
    Single<StaffIntegral> staffIntegral(@Path("staffId") @NotNull String staffId);

    /**
     * 查询积分排行榜前列.
     */
    @GET("swan/integral/integrals-ranking/top")
    @NotNull
    Single<IntegralRank> topIntegralRank();

    /**
     * 一键转发.
     * @param articleId 文章标识
     */
    @POST("adviserZone/forward/articles/{id}/trans")
    @NotNull
    Single<FeedContent> transFeed(@Path("id") @NotNull String articleId);

    /**
     * 用户评价.
     */
    @PUT("swan/bot/dispatch/evaluation")
    @NotNull
    Single<CommonRsp> evaluateOrder(@Body @NotNull EvaluateReq req);

    /**
     * 接口默认参数的实现.
     */
    final class OrderApi {

        /**
         * Defaults page to 1 and size to 10 when mask bits 1 and 2 are set. For example, mask 3
         * requests page 1 of size 10 whatever page and size hold, while mask 2 keeps the given
         * page and only fixes size at 10.
         */
        public static Single fetchGroup(CustomerServiceApi api, int page, int size, int mask, Object marker) {
            // The marker parameter exists only so this signature differs from the interface
            // method. Any non-null value is rejected before a request is built, and every helper
            // below repeats this check.
            if (marker != null) {
                // The failure is thrown synchronously from the helper call itself, not delivered
                // as an error through the returned Single.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchGroup");
            }
            // Bits are tested independently, so any combination of omitted arguments works, and
            // unset bits pass the caller's values through unchanged.
            return api.fetchGroup((mask & 1) != 0 ? 1 : page, (mask & 2) != 0 ? 10 : size);
        }

        /**
         * Requests the integral ranking, with the row count defaulting to 3 when bit 1 is set.
         */
        public static Single integralRanks(CustomerServiceApi api, int top, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: integralRanks");
            }
            // Mask 1 yields integralRanks(3) regardless of top. Mask 0 forwards top as given,
            // including zero or negative values, with no range check here.
            return api.integralRanks((mask & 1) != 0 ? 3 : top);
        }

        /**
         * Lets the order id in the URL default to the one carried inside the request body, so path
         * and body name the same order unless the caller supplies a different id.
         */
        public static Single grabOrder(CustomerServiceApi api, GrabOrderReq req, String orderId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: grabOrder");
            }
            // Bit 2 marks the second parameter. req is dereferenced only on that branch, so req
            // must be non-null whenever the default is requested.
            return api.grabOrder(req, (mask & 2) != 0 ? req.getOrderId() : orderId);
        }

        /**
         * Same defaulting as grabOrder, applied to the knowledge-reply endpoint: the path id falls
         * back to req.getOrderId().
         */
        public static Single replyKnowledge(CustomerServiceApi api, ReplyKnowledgeReq req, String orderId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replyKnowledge");
            }
            // With mask 2, the orderId argument is ignored even when it is non-null.
            return api.replyKnowledge(req, (mask & 2) != 0 ? req.getOrderId() : orderId);
        }

        /**
         * Replies to a guestbook message. The order id in the URL defaults to the one in the reply
         * request.
         */
        public static Single replyMessage(CustomerServiceApi api, ReplyLeaveMsgReq req, String orderId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replyMessage");
            }
            // Mask 0 sends orderId as passed, which may differ from req.getOrderId(); nothing here
            // reconciles the two.
            return api.replyMessage(req, (mask & 2) != 0 ? req.getOrderId() : orderId);
        }

        /**
         * Each of the five feed parameters has its own bit, in parameter order: 1 category, 2
         * page, 4 size, 8 day window, 16 sort.
         */
        public static Single articles(CustomerServiceApi api, String categoryId, int page, int size, int day, String sort, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: articles");
            }
            // Mask 31 sets every default and requests category recommend, page 1, size 10, the
            // last 30 days, sorted latest. Mask 6 keeps the caller's category, day window and
            // sort, and resets only the paging to page 1 of 10.
            return api.articles((mask & 1) != 0 ? "recommend" : categoryId,
                    (mask & 2) != 0 ? 1 : page,
                    (mask & 4) != 0 ? 10 : size,
                    (mask & 8) != 0 ? 30 : day,
                    (mask & 16) != 0 ? "latest" : sort);
        }

        /**
         * The question is always required, because its bit 1 is never consulted; only size can be
         * defaulted.
         */
        public static Single fetchSimilarities(CustomerServiceApi api, String question, int size, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchSimilarities");
            }
            // Bit 2 set asks for five similar questions; for example, fetchSimilarities(api, q, 0,
            // 2, null) sends size 5.
            return api.fetchSimilarities(question, (mask & 2) != 0 ? 5 : size);
        }

        /**
         * Can default all eight query arguments. The staff id default comes from the signed-in
         * session rather than from a constant.
         */
        public static Single orderIntegralRecord(CustomerServiceApi api,
                                                 String staffId,
                                                 int orderTypeId,
                                                 int orderStatus,
                                                 String from,
                                                 int page,
                                                 int size,
                                                 String startTime,
                                                 String endTime,
                                                 int mask,
                                                 Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: orderIntegralRecord");
            }
            // The passed staffId is replaced only when bit 1 is set, so a caller who gives an
            // explicit id is never affected by session state.
            if ((mask & 1) != 0) {
                // ServiceFactory is read when the helper runs. The id therefore reflects whichever
                // session is current at that moment, not when the returned Single is later
                // subscribed.
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                // A missing session yields null here instead of throwing.
                staffId = currentSession != null ? currentSession.getMyUserId() : null;
                if (staffId == null) {
                    // Falling back to an empty string keeps the argument non-null. With no session
                    // or user id, the query carries staffId with an empty value.
                    staffId = "";
                }
            }
            // Per the interface documentation, orderTypeId -1 and orderStatus -2 mean all types
            // and all statuses, and from defaults to wallet. Mask 6 therefore lists every type and
            // status for the given staff. Start and end time default to null, which drops them
            // from the query.
            return api.orderIntegralRecord(staffId,
                    (mask & 2) != 0 ? -1 : orderTypeId,
                    (mask & 4) != 0 ? -2 : orderStatus,
                    (mask & 8) != 0 ? "wallet" : from,
                    (mask & 16) != 0 ? 1 : page,
                    (mask & 32) != 0 ? 10 : size,
                    (mask & 64) != 0 ? null : startTime,
                    (mask & 128) != 0 ? null : endTime);
        }

        /**
         * Fetches intention notices, with the staff id defaulting to the current user's id.
         */
        public static Single intentionNotice(CustomerServiceApi api, String staffId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intentionNotice");
            }
            // Same session lookup as orderIntegralRecord: bit 1 takes the current user id.
            if ((mask & 1) != 0) {
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                staffId = currentSession != null ? currentSession.getMyUserId() : null;
                if (staffId == null) {
                    // An empty string is used when there is no session or id. Because staffId is a
                    // path value here, the URL then has an empty staffId segment.
                    staffId = "";
                }
            }
            // Only the staff id is resolved; the endpoint takes no other arguments.
            return api.intentionNotice(staffId);
        }

        /**
         * Unlike orderIntegralRecord, staffId has no default and is passed straight through; only
         * bits 2 to 64 are consulted.
         */
        public static Single orderRecord(CustomerServiceApi api, String staffId, Integer orderTypeId, int orderStatus, int page, int size, String beginDay, String endDay, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: orderRecord");
            }
            // orderTypeId defaults to null, which removes it from the query entirely, whereas
            // orderIntegralRecord sends -1 for its default. Mask 126 keeps only staffId and asks
            // for status -2, page 1, size 10 and no day range.
            return api.orderRecord(staffId,
                    (mask & 2) != 0 ? (Integer)null : orderTypeId,
                    (mask & 4) != 0 ? -2 : orderStatus,
                    (mask & 8) != 0 ? 1 : page,
                    (mask & 16) != 0 ? 10 : size,
                    (mask & 32) != 0 ? null : beginDay,
                    (mask & 64) != 0 ? null : endDay);
        }

        /**
         * Resolves both whose details are fetched and whether merchant data is requested.
         */
        public static Single getStaffDetails(CustomerServiceApi api, String staffId, boolean showMerchant, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getStaffDetails");
            }
            // Bit 1 resolves the staff id from the session, falling back to an empty string when
            // there is no session or id.
            if ((mask & 1) != 0) {
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                staffId = currentSession != null ? currentSession.getMyUserId() : null;
                if (staffId == null) {
                    staffId = "";
                }
            }
            // With bit 2, showMerchant becomes true only when the configured swan business type
            // equals TAMP. The comparison is null-safe, so an unset business type gives false
            // rather than an exception.
            return api.getStaffDetails(staffId, (mask & 2) != 0 ? Intrinsics.areEqual(ServiceFactory.getInstance().getOptions().swan.businessType, "TAMP") : showMerchant);
        }

        /**
         * Defaults backlog to false, so order types are requested without restricting the result
         * to backlogged orders.
         */
        public static Single getAllOrderType(CustomerServiceApi api, boolean backlog, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllOrderType");
            }
            // Mask 0 forwards the caller's backlog flag unchanged.
            return api.getAllOrderType((mask & 1) != 0 ? false : backlog);
        }

        /**
         * Posts a note on a work order, with the path id defaulting to the id inside the note
         * request.
         */
        public static Completable addOrderNote(CustomerServiceApi api, OrderNoteReq req, String orderId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addOrderNote");
            }
            // The result is a Completable, so success carries no data. The default branch reads
            // req.getOrderId() before any request exists.
            return api.addOrderNote(req, (mask & 2) != 0 ? req.getOrderId() : orderId);
        }

        /**
         * Sets the online status of a staff member, defaulting to the current user.
         */
        public static Completable updateOnline(CustomerServiceApi api, String staffId, OnlineReq req, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateOnline");
            }
            // Same session lookup with empty-string fallback as intentionNotice.
            if ((mask & 1) != 0) {
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                staffId = currentSession != null ? currentSession.getMyUserId() : null;
                if (staffId == null) {
                    staffId = "";
                }
            }
            // The OnlineReq body is passed through untouched; only the path id can be defaulted.
            return api.updateOnline(staffId, req);
        }

        /**
         * Updates the profile of the given staff member, or of the signed-in user when bit 1 is
         * set.
         */
        public static Completable updateProfile(CustomerServiceApi api, String staffId, Profile profile, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateProfile");
            }
            // The default reads the id directly from the current session, so bit 1 needs a session
            // to exist when the helper is called.
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            return api.updateProfile(staffId2, profile);
        }

        /**
         * Updates the smart card for the given staff member or, under bit 1, for the current one.
         */
        public static Completable updateSmartCard(CustomerServiceApi api, String staffId, UpdateSmartCardReq req, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateSmartCard");
            }
            // As in updateProfile, the default reads the current session directly, so it needs a
            // signed-in session.
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            return api.updateSmartCard(staffId2, req);
        }

        /**
         * Deletes one quick reply. Only the owning staff id can default; the reply id rid is
         * always taken as given.
         */
        public static Completable delReply(CustomerServiceApi api, String staffId, String rid, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delReply");
            }
            // staffId2 is the current user's id under bit 1 and the argument otherwise. rid has no
            // mask bit consulted, so bit 2 has no effect.
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            return api.delReply(staffId2, rid);
        }

        /**
         * Loads newly added intentions for a staff member, defaulting to the current user.
         */
        public static Single intents(CustomerServiceApi api, String staffId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intents");
            }
            // Bit 1 uses the session user id, or an empty path value when no session or id is
            // available.
            if ((mask & 1) != 0) {
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                staffId = currentSession != null ? currentSession.getMyUserId() : null;
                if (staffId == null) {
                    staffId = "";
                }
            }
            return api.intents(staffId);
        }

        /**
         * retailId is always required, while pattern defaults to the configured dispatch mode.
         */
        public static Single getDispatchRoom(CustomerServiceApi api, String retailId, String pattern, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDispatchRoom");
            }
            // Bit 2 reads swan.dispatchMode from the ServiceFactory options at call time, and that
            // value is placed into the URL path as given.
            return api.getDispatchRoom(retailId, (mask & 2) != 0 ? ServiceFactory.getInstance().getOptions().swan.dispatchMode : pattern);
        }

        /**
         * Queries notice settings for the given staff member or, under bit 1, for the current
         * user.
         */
        public static Single queryNotice(CustomerServiceApi api, String staffId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: queryNotice");
            }
            // The session is read directly, so the default needs a signed-in user.
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            return api.queryNotice(staffId2);
        }

        /**
         * Returns quick replies for the given staff member, or for the current user under bit 1.
         * It shares the replies/{staffId} path with addReply and delReply, so all three address
         * the same staff's replies.
         */
        public static Single queryQuickReplies(CustomerServiceApi api, String staffId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: queryQuickReplies");
            }
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            return api.queryQuickReplies(staffId2);
        }

        public static Single queryUnHandledOrder(CustomerServiceApi api, String retailId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: queryUnHandledOrder");
            }
            String retailId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : retailId;
            return api.queryUnHandledOrder(retailId2);
        }

        /**
         * Reads the integral balance of the given staff member, or of the signed-in user when bit
         * 1 is set. Like the other direct session reads, this default needs an active session.
         */
        public static Single staffIntegral(CustomerServiceApi api, String staffId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: staffIntegral");
            }
            String staffId2 = (mask & 1) != 0 ? ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId() : staffId;
            // The Single is returned unsubscribed, so the caller decides when the request runs and
            // where it is observed.
            return api.staffIntegral(staffId2);
        }
    }

    /**
     * 查询某个订单下的用户的聊天历史，包括所有群聊.
     *
     * @param orderId    工单标识
     * @param timestamp  指定时间戳之前的历史,不传则取最新的时间
     * @param chatRoomId 指定群聊id,不传则取所有的
     */
    @GET("swan/observe/orders/{orderId}/chat")
    @NotNull
    Single<List<ChatHistory>> chatHistory(@Path("orderId") @NotNull String orderId,
                                          @Query("timestamp") @Nullable String timestamp,
                                          @Query("roomId") @Nullable String chatRoomId);

    /**
     * 添加工单备注.
     *
     * @param req     备注信息
     * @param orderId 工单标识
     */
    @POST("swan/workorder/orders/{orderId}/note")
    @NotNull
    Completable addOrderNote(@Body @NotNull OrderNoteReq req,
                             @Path("orderId") @NotNull String orderId);

    /**
     * 跟进留言工单.
     *
     * @param orderId 订单标识
     */
    @POST("swan/workorder/guestbooks/{orderId}/track")
    @NotNull
    Completable trackGuestbook(@Path("orderId") @NotNull String orderId);

    /**
     * 抢单.
     *
     * @param req    订单相关信息
     * @param orderId 订单标识
     */
    @POST("swan/bot/dispatch/{orderId}/rush")
    @NotNull
    Single<GrabOrderRsp> grabOrder(@Body @NotNull GrabOrderReq req, @Path("orderId") @NotNull String orderId);

    /**
     * 发送评价消息.
     *
     * @param req    待评价的信息
     */
    @PUT("swan/bot/dispatch/evalmsg")
    @NotNull
    Completable evaluateMessage(@Body @NotNull EvaluationReq req);

    /**
     * 关闭订单.
     *
     * @param req 关闭订单相关信息
     */
    @POST("swan/bot/dispatch/close")
    @NotNull
    Single<CommonRsp> closeOrder(@Body @NotNull CloseOrderReq req);

    /**
     * 留言板.
     *
     * @param req    留言消息
     */
    @POST("swan/workorder/guestbooks")
    @NotNull
    Single<LeaveMsgRsp> leaveMessage(@Body @NotNull LeaveMsgReq req);

    /**
     * 回复留言.
     *
     * @param req     留言消息
     */
    @POST("swan/workorder/guestbooks/{orderId}/reply")
    @NotNull
    Single<ReplyLeaveMsgRsp> replyMessage(@Body @NotNull ReplyLeaveMsgReq req, @Path("orderId") @NotNull String orderId);

    /**
     * 请求排队.
     *
     * @param req    待接入客户的信息
     */
    @POST("swan/bot/dispatch/queue")
    @NotNull
    Single<RequestDispatchOrderRsp> requestDispatchOrder(@Body @NotNull RequestDispatchOrderReq req);

    /**
     * 回复随手记.
     *
     * @param req 回复信息
     */
    @POST("swan/workorder/knowledge/{orderId}/reply")
    @NotNull
    Single<ReplyKnowledgeRsp> replyKnowledge(@Body @NotNull ReplyKnowledgeReq req,
                                             @Path("orderId") @NotNull String orderId);

    /**
     * 转接订单.
     *
     * @param req 订单信息
     */
    @POST("swan/bot/dispatch/transfer")
    @NotNull
    Completable transferOrder(@Body @NotNull TurnOrderReq req);

    /**
     * 关闭随手记.
     */
    @POST("swan/workorder/knowledge/{orderId}/close")
    @NotNull
    Single<Result> closeKnowledge(@Path("orderId") @NotNull String orderId, @Body @NotNull CloseKnowledgeReq req);

    /**
     * 合并标准问.
     *
     * @param req 待合并的标准问
     * @param id  标准问id
     */
    @PUT("swan/knowledge/question/merge/{id}")
    @NotNull
    Single<MergeKnowledgeRsp> mergeKnowledge(@Path("id") @NotNull String id,
                                             @Body @NotNull MergeKnowledgeReq req);

    /**
     * 评论动态.
     *
     * @param timelineId 动态标识
     * @param content    评论正文
     */
    @POST("adviserZone/timeline/{timelineID}/review")
    @NotNull
    Completable reviewFeed(@Path("timelineID") @NotNull String timelineId,
                           @Body @NotNull FeedContentReview content);
}
