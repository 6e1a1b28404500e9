package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.modules.base.BaseActivity;

/**
 * An ARouter IProvider, so implementations are obtained through ARouter rather than constructed
 * directly. The declared IllegalArgumentException is unchecked, so callers are not forced to catch
 * it.
 */
public interface IAccountManager extends IProvider {

    /**
     * 是否已登录
     */
    boolean isLogin();

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     */
    void login(String username, String password, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * Same as the two-credential login, with a tenant added.
     */
    void login(String username, String password, String tenant, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * The tenant comes before frontAccess. All are Strings, so swapped arguments still compile.
     */
    void login(String username, String password, String tenant, String frontAccess, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * The params argument sits before frontAccess. Both are Strings, so a swap compiles silently
     * and sends the wrong values.
     */
    void login(String username, String password, String tenant, String params, String frontAccess, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * 登录，获取fin token
     *
     * @param username 用户名
     * @param password 密码
     */
    void loginGetCredential(String username, String password, String tenant, String frontAccess, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * 根据短信验证码登录
     *
     * @param phone    手机号  大陆手机号码带国际区号
     * @param code     短信验证码
     * @param callback callback
     */
    void loginWithSms(String phone, String code, String scene, FinoCallBack callback)
            throws IllegalArgumentException;


    /**
     * @param phone    手机号  大陆手机号码带国际区号
     * @param code     短信验证码
     * @param callback callback
     */
    void loginWithSms(String phone, String code, String scene, String params, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * 根据token登录
     *
     * @param token accessToken
     */
    void loginWithToken(String token, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * Adds a type string alongside the token. Like the other token login, it may throw the
     * unchecked IllegalArgumentException.
     */
    void loginWithToken(String token, String type, FinoCallBack callback)
            throws IllegalArgumentException;

    /**
     * 登出
     */
    void logout();

    /**
     * The overload with a callback lets the caller learn when logout finishes. The no-argument
     * logout gives no result.
     */
    void logout(FinoCallBack callback);

    /**
     * 设置消息通知开关
     *
     * @param enabled true: 通知开启；false：通知关闭
     */
    void setNotificationEnabled(boolean enabled);

    /**
     * 获取消息通知开关状态
     *
     * @return true: 消息通知开启; false: 消息通知关闭
     */
    boolean isNotificationEnabled();

    /**
     * 查询当前账号是否设置密码
     *
     * @param phone    手机号
     * @param callback 结果
     */
    void isPasswordExists(String phone, final FinoCallBack<Boolean> callback);

    /**
     * 查询用户名是否已注册
     *
     * @param baseActivity baseActivity
     * @param username     username
     * @param callBack     是否已注册
     */
    void isUsernameAvailable(BaseActivity baseActivity, String username, FinoCallBack<Integer> callBack);

    /**
     * 查询账号是否已注册
     *
     * @param accountId    accountId
     * @param baseActivity baseActivity
     */
    void isPhoneAvailable(BaseActivity baseActivity, String accountId, final FinoCallBack<Integer> callBack);

    /**
     * 获取验证码
     *
     * @param phone    手机号
     * @param callback callback
     */
    void getRegisterSms(BaseActivity baseActivity, String phone, final FinoCallBack<Void> callback);

    /**
     * 验证手机号并获取重置token
     *
     * @param baseActivity baseActivity
     * @param accountId    accountId
     * @param smsCode      smsCode
     * @param callback     重置token
     */
    void verifyPhoneNumber(BaseActivity baseActivity, String accountId, String smsCode, final FinoCallBack<Void> callback);

    /**
     * 注册
     */
    void accountRegister(BaseActivity activity, String username, String password, String code, String bindSms, final FinoCallBack<Void> callback);

    /**
     * 匿名登录
     */
    void loginAnonymous(final FinoCallBack callback);

    /**
     * 登录userId
     *
     * @return userId
     */
    String loginUserId();

    /**
     * 通过账号、密码重置密码接口
     *
     * @param accountId   accountId
     * @param password    密码
     * @param token       重置token
     * @param finoCallBack 重置密码结果
     */
    void resetPassword(String accountId, String password, String token, final FinoCallBack<Void> finoCallBack);

    /**
     * 更新displayname
     */
    void setDisplayName(String displayName, FinoCallBack<Void> callback);

    /**
     * 获取缓存文件大小
     */
    void getCacheSize(BaseActivity session, FinoCallBack<Long> callback);

    /**
     * 清理缓存文件
     */
    void clearCacheSize(Context session, FinoCallBack<Void> callBack);


    /**
     * 获取注册验证码, fin
     *
     * @param baseActivity baseActivity
     * @param accountId    手机号
     * @param callback     callback
     */
    void getFinRegisterSms(BaseActivity baseActivity, String accountId, final FinoCallBack<Void> callback);

    /**
     * 查询账号是否已注册, fin
     *
     * @param accountId    accountId
     * @param baseActivity baseActivity
     */
    void finIsPhoneAvailable(BaseActivity baseActivity, String accountId, final FinoCallBack<Integer> callBack);

    /**
     * 重置密码接口, fin
     *
     * @param accountId accountId
     * @param code      验证码
     * @param password  密码
     */
    void finResetPassword(String accountId, String code, String password, final FinoCallBack<Void> callBack);

    /**
     * 验证手机号并获取重置token, fin
     *
     * @param baseActivity baseActivity
     * @param accountId    accountId
     * @param code         验证码
     * @param scene        scene
     * @param callback     重置token
     */
    void finVerifyPhoneNumber(BaseActivity baseActivity, String accountId, String code, String scene, final FinoCallBack<Void> callback);

    /**
     * 注册, fin
     */
    void finAccountRegister(BaseActivity baseActivity, String username, String password, String code, String bindSms, final FinoCallBack<Void> callback);
}
