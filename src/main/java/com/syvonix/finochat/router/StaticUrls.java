/*
 * Holds server-relative paths, format templates and a few absolute image and page URLs for the
 * chat UI. The constant fields are relative paths, and callers join them to a base URL and fill
 * any %s or %b slots with String.format. The instance getters instead build absolute URLs by
 * reading the SDK options from ServiceFactory at each call. STOCK_DETAIL_URL is the exception: it
 * is built once when the class loads, so the options must already exist when StaticUrls is first
 * touched.
 */
package com.syvonix.finochat.router;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;

public final class StaticUrls {

    /**
     * The getters are instance methods, so callers reach them through this single instance.
     */
    public static final StaticUrls INSTANCE = new StaticUrls();

    /**
     * 投资者教育与风险控制
     */
    public static final @NotNull String confirmation = "/statics/confirmation/";
    public static final @NotNull String confirmationImage = "/statics/images/risk.png";
    /**
     * 客户账号
     */
    public static final @NotNull String account = "/statics/account/";
    /**
     * 产品页
     */
    public static final @NotNull String products = "/webapps/pages/products?login=%b&customerId=%s";

    /**
     * 客户首页
     */
    public static final @NotNull String customers = "/webapps/customer/";

    /**
     * 客户详情页
     */
    public static final @NotNull String customerDetail = "/webapps/customer/detail/%s";

    /**
     * 钱包首页
     */
    public static final @NotNull String wallet = "/webapps/wallet/";
    /**
     * 钱包帮助中心
     */
    public static final @NotNull String walletHelp = "/webapps/wallet/help";
    /**
     * 钱包登录密码设置
     */
    public static final @NotNull String walletPasswordLogin = "/webapps/wallet/password/login";
    /**
     * 钱包支付密码设置
     */
    public static final @NotNull String walletPasswordPay = "/webapps/wallet/password/pay";
    /**
     * 账户图片
     */
    public static final @NotNull String accountImage = "/statics/images/account.png";
    /**
     * 服务协议
     */
    public static final @NotNull String termsofService = "/statics/agreement/index.html";

    /**
     * 意见反馈
     */
    public static final @NotNull String feedback = "/complaint/report/h5/#/feedback?withScreenShot=true";
    /**
     * 举报
     */
    public static final @NotNull String complaint = "/complaint/report/h5/#/report?userId=%s&reportedUserId=%s&id=%s&name=%s&type=%s";

    /**
     * 积分页面
     */
    public static final @NotNull String integral = "/webapps/pages/integral";

    /**
     * Reads the trimmed API URL on every call, so a later change to the options shows up in the
     * next result.
     */
    public final @NotNull String getWeChatLink() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return options.getApiURLTrimmed() +
                "/statics/images/adviser_zone/share_link.png";
    }
    public final @NotNull String getInviteOpenAccount() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return options.getApiURLTrimmed() + "/statics/images/turkey_bubble_ico_account.png";
    }
    public final @NotNull String getInviteLogin() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return options.getApiURLTrimmed() + "/statics/images/turkey_bubble_ico_login.png";
    }

    /**
     * Demo consult pages; like the other constants, these are relative and need a base URL in
     * front.
     */
    public static final @NotNull String stockDemo = "/statics/consult/stock.html";
    public static final @NotNull String newsDemo = "/statics/consult/news.html";
    public static final @NotNull String productsDemo = "/statics/consult/product.html";

    /**
     * Fixed for the life of the class once the static block runs; later option changes do not
     * update it.
     */
    private static final @NotNull String STOCK_DETAIL_URL;

    static {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        // Uses the untrimmed getApiURL plus getApiPrefix, unlike the getters, which use
        // getApiURLTrimmed. The three %s slots are filled in order: path segment, code, exchange.
        STOCK_DETAIL_URL = options.getApiURL() + ServiceFactory.getInstance().getOptions().getApiPrefix() +
                "knowledge/stockQuote/%s?code=%s&exchange=%s";
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private StaticUrls() {
    }

    public final @NotNull String getSTOCK_DETAIL_URL() {
        return STOCK_DETAIL_URL;
    }

    /**
     * Returns a template with three %s slots in the order code, market, staffId. For example,
     * formatting with "600000", "SH" and "s1" ends in
     * "stockdetail?code=600000&market=SH&staffId=s1".
     */
    public final @NotNull String getStockDetailUrl() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return options.getApiURLTrimmed() +
                "/webapps/pages/stockdetail?code=%s&market=%s&staffId=%s";
    }
}
