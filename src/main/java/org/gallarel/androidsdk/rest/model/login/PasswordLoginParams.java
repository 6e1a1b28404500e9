package org.gallarel.androidsdk.rest.model.login;

import java.util.HashMap;
import java.util.Map;

/** The body of POST login: m.login.password or m.login.token. */
public class PasswordLoginParams {
    public String type;
    public Map<String, String> identifier;
    public String user;
    public String password;
    public String token;
    public String device_id;
    public String initial_device_display_name;

    public static PasswordLoginParams password(String user, String password) {
        PasswordLoginParams params = new PasswordLoginParams();
        params.type = "m.login.password";
        params.identifier = new HashMap<>();
        params.identifier.put("type", "m.id.user");
        params.identifier.put("user", user);
        params.user = user;
        params.password = password;
        return params;
    }

    public static PasswordLoginParams token(String token) {
        PasswordLoginParams params = new PasswordLoginParams();
        params.type = "m.login.token";
        params.token = token;
        return params;
    }
}
