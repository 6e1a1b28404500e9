package com.syvonix.finochatapp.modules.login.ui.viewModel;

import androidx.lifecycle.f0;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x;
import androidx.lifecycle.y;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.rest.ApiServiceKt;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;

import java.util.Map;

import n.b.i0.a;
import n.b.i0.b;
import n.b.k0.f_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e;
import r.e0.d.c0;
import r.e0.d.l_2;
import r.e0.d.w_2;
import r.g_2;
import r.i0.j_2;

/**
 * Tracks the selected tab and login type and exposes one result stream per login method.
 */
public final class LoginViewModel extends f0 {
    public static final int TAB_COMPANY = 103;
    public static final int TAB_PERSON = 104;
    private static final String TAG = "LoginViewModel";
    public static final int TYPE_ACCOUNT = 100;
    public static final int TYPE_CODE = 101;
    /**
     * The login type used for every tab other than TAB_PERSON.
     */
    public static final int TYPE_CODE_ID = 102;

    /**
     * Holds a single entry, the "composite" property descriptor, which getComposite reads at index
     * 0.
     */
    static final j_2[] delegatedProperties;
    public static final Companion Companion;

    // Lazily created container for this view model's subscriptions.
    private final e compositeDelegate = g_2.a( new r.e0.c.a<a>() {
        @Override
        public a invoke() {
            return new a();
        }
    } );
    private final x<Integer> 		 currentTab;
    private final x<Integer> currentType;
    @NotNull
    private final v_2<Integer> loginType;
    @NotNull
    private final x<Resource<Map<String, Object>>> loginAccount;
    @NotNull
    private final x<Resource<Map<String, Object>>> loginCode;
    @NotNull
    private final x<Resource<Map<String, Object>>> loginCodeId;
    @NotNull
    private final x<Resource<Boolean>> getCode;

    private final a getComposite() {
        e delegate = this.compositeDelegate;
        j_2 property = delegatedProperties[0];
        return (a)delegate.getValue();
    }

    /**
     * Requests a verification code for the given mobile. Success posts Success(true), and any
     * failure posts an Error whose data is null.
     */
    public final void getCode(@NotNull String mobile) {
        l_2.b(mobile, "mobile");
        b disposable = ReactiveXKt.asyncIO(ApiServiceKt.getApiService().fetchVerifyCode(mobile)).a(new n.b.k0.a() {
            @Override
            public void run() {
                LoginViewModel.this.getGetCode().a(new Resource.Success(Boolean.valueOf(true)));
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable it) {
                CommonRsp error = ReactiveXKt. throwable2CommonRsp(it);
                // A throwable that cannot be turned into a response, or a response without error
                // text, gets a fixed rate-limit message instead.
                if ( (error!=null? error.getError() :null)==null ) {
                    LoginViewModel.this.getGetCode().a(new Resource.Error("请求频率过高",null,2,null ) );
                } else {
                    LoginViewModel.this.getGetCode().a(new Resource.Error( error.getError() ,null,2,null ) );
                }
            }
        });
        l_2.a(disposable, "apiService.fetchVerifyCo…      }\n                }");
        this.getComposite().c( disposable );
    }
    @NotNull
    public final x<Resource<Boolean>> getGetCode() {
        return getCode;
    }
    @NotNull
    public final x<Resource<Map<String, Object>>> getLoginAccount() {
        return loginAccount;
    }
    @NotNull
    public final x<Resource<Map<String, Object>>> getLoginCode() {
        return loginCode;
    }
    @NotNull
    public final x<Resource<Map<String, Object>>> getLoginCodeId() {
        return loginCodeId;
    }
    @NotNull
    public final v_2<Integer> getLoginType() {
        return loginType;
    }
    public final void loginAccount(@NotNull String userName, @NotNull String password) {
        l_2.b(userName, "userName");
        l_2.b(password, "password");
        // The fourth argument is the fixed "666666" here. loginCodeId passes the caller's idCode
        // in the same position.
        FinoChatClient.getInstance().accountManager().login(userName, password, null, "666666", new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onError(int i, @NotNull String message) {
                l_2.b(message, "message");
                LoginViewModel.this.getLoginAccount().a(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                // Loading is posted again on every progress report, not just once.
                LoginViewModel.this.getLoginAccount().a(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginAccount().a(new Resource.Success(t));
            }
        });
    }
    public final void loginCode(@NotNull String phone, @NotNull String code) {
        l_2.b(phone, "phone");
        l_2.b(code, "code");
        // Same result flow as loginAccount, but it goes through the SMS login with the "phone"
        // type and the fixed "666666".
        FinoChatClient.getInstance().accountManager().loginWithSms(phone, code, "phone", "666666", new FinoCallBack<Map<String, ? extends Object>>() {

            @Override
            public void onError(int i, @NotNull String message) {
                l_2.b(message, "message");
                LoginViewModel.this.getLoginCode().a(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                LoginViewModel.this.getLoginCode().a(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginCode().a(new Resource.Success(t));
            }
        });
    }

    public final void loginCodeId(@NotNull String idCode, @NotNull String userName, @NotNull String password) {
        l_2.b(idCode, "idCode");
        l_2.b(userName, "userName");
        l_2.b(password, "password");
        FinoChatClient.getInstance().accountManager().login(userName, password, null, idCode, new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onError(int i, @NotNull String message) {
                l_2.b(message, "message");
                LoginViewModel.this.getLoginCodeId().a(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                LoginViewModel.this.getLoginCodeId().a(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginCodeId().a(new Resource.Success(t));
            }
        });

    }

    protected void onCleared() {
        super.onCleared();
        this.getComposite().a();
    }

    public final void select(int tab) {
        currentTab.a( Integer.valueOf(tab) );
    }

    public final void selectType(int type) {
        currentType.a( Integer.valueOf( type) );
    }

    static {
        j_2[] properties = new j_2[1];
        w_2 compositeProperty = new w_2( c0.a(LoginViewModel.class), "composite", "getComposite()Lio/reactivex/disposables/CompositeDisposable;");
        c0.a( compositeProperty );
        properties[0] = compositeProperty;
        delegatedProperties = properties;
        Companion = new Companion( null);
    }

    /**
     * Starts on tab 104 (TAB_PERSON) with type 101 (TYPE_CODE).
     */
    public LoginViewModel() {
        x<Integer>  tabData = new x<>();
        tabData.b( Integer.valueOf(104) );
        this.currentTab = tabData;
        x<Integer>  typeData = new x<>();
        typeData.b( Integer.valueOf(101) );
        this.currentType = typeData;
        this.loginType = new v_2<>();
        this.loginAccount = new x<>();
        this.loginCode = new x<>();
        this.loginCodeId = new x<>();
        this.getCode = new x<>();
        // loginType merges two sources. Changing the tab re-derives the type, while changing the
        // type passes it straight through whatever the tab. Example: after select(103),
        // selectType(100) still yields 100.
        this.loginType.a(this.currentTab, new y<Integer>() {
            @Override
            public final void onChanged(Integer tab) {
                // The null check comes first because comparing a null Integer with an int would
                // unbox it and throw.
                if ((tab == null) || (tab != TAB_PERSON)) {
                    LoginViewModel.this.getLoginType().b(102);
                } else {
                    // On the person tab, the last selected type is reused. It can be null if no
                    // type value is held yet.
                    LoginViewModel.this.getLoginType().b(LoginViewModel.this.currentType.a());
                }

            }
        });
        this.loginType.a(this.currentType, new y<Integer>() {
            @Override
            public final void onChanged(Integer type) {
                LoginViewModel.this.getLoginType().b(type);
            }
        });
    }



    public static final class Companion {
        private Companion() {
        }

        public Companion(r.e0.d.g_2 marker) {
            this();
        }
    }

}
