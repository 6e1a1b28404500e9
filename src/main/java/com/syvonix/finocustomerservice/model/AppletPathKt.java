/*
 * Holds constant strings: one app id and a set of page paths, each an absolute route beginning
 * with /pages/. The class has only static final fields, so callers read them directly and need no
 * instance. Most paths repeat the folder name as the page name, as in /pages/activity/activity.
 * Create and detail pages add a suffix to that name, as in /pages/forward/forward-detail. The
 * ranking path uses main instead of repeating the folder.
 */
package com.syvonix.finocustomerservice.model;

import org.jetbrains.annotations.NotNull;

public final class AppletPathKt {

    /**
     * None of the paths below include this id, so it stays a separate value from every route.
     */
    @NotNull
    public static final String APP_ID = "adviser_zone";

    // 活动
    @NotNull
    public static final String PATH_ACTIVITY_MANAGEMENT = "/pages/activity/activity";
    @NotNull
    public static final String PATH_ACTIVITY_CREATE = "/pages/activity/activity-create";
    // 发单
    @NotNull
    public static final String PATH_DISPATCH_TRACK = "/pages/track/track";
    // 商品
    @NotNull
    public static final String PATH_PRODUCT_MANAGEMENT = "/pages/product/product";
    @NotNull
    public static final String PATH_PRODUCT_CREATE = "/pages/product/product-create";
    // 知识库
    @NotNull
    public static final String PATH_KNOWLEDGE = "/pages/knowledge/knowledge";
    // 签到
    @NotNull
    public static final String PATH_SIGN_IN = "/pages/check-in/check-in";
    // 分销
    @NotNull
    public static final String PATH_CONTENT_DISPATCH = "/pages/distribution/distribution";
    // 裂变雷达
    @NotNull
    public static final String PATH_FISSION_RADAR = "/pages/fission/fission";
    // 转发
    @NotNull
    public static final String PATH_TRANSMIT = "/pages/forward/forward";
    @NotNull
    public static final String PATH_TRANSMIT_DETAIL = "/pages/forward/forward-detail";
    // 数据总览
    @NotNull
    public static final String PATH_DATA_OVERVIEW = "/pages/data-view/data-view";
    /**
     * The three view constants point into the tweet folder, not a view folder, so the constant
     * names and the path segments differ here.
     */
    @NotNull
    public static final String PATH_VIEW_MANAGEMENT = "/pages/tweet/tweet";
    @NotNull
    public static final String PATH_VIEW_CREATE = "/pages/tweet/tweet-create";
    /**
     * History has its own folder rather than sharing the tweet folder of the two view constants
     * above it.
     */
    @NotNull
    public static final String PATH_VIEW_HISTORY = "/pages/history/history";
    // 我的线索
    @NotNull
    public static final String PATH_MY_CLUE = "/pages/clue/clue";

    // 访客
    @NotNull
    public static final String PATH_VISITOR_LIST = "/pages/visitor/visitor";
    @NotNull
    public static final String PATH_VISITOR_DETAIL = "/pages/visitor/visitor-detail";
    // 排行榜
    @NotNull
    public static final String PATH_RANKING = "/pages/list/main";

}
