package org.gallarel.androidsdk.rest.model.login;

import com.google.gson.annotations.SerializedName;

/** The body of a login of the app's own kinds (password, token, sms). */
public class LoginUser {
    public String userId;
    public String password;
    public String token;
    public String mobile;
    public String verification;
    @SerializedName("login_type")
    public String loginType;
    public String platform;
    public String appType;
    public String account_type;
    public String deviceId;
    public String displayName;
    public String organization;
    public String mid;

    public LoginUser(String userId, String password, String token, String loginType, String platform, String appType, String accountType) {
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.loginType = loginType;
        this.platform = platform;
        this.appType = appType;
        this.account_type = accountType;
    }

    public LoginUser(String userId, String password, String mobile, String verification, String token, String loginType,
                     String platform, String appType, String accountType) {
        this(userId, password, token, loginType, platform, appType, accountType);
        this.mobile = mobile;
        this.verification = verification;
    }
}
