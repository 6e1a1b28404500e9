/*
 * Holds the login screen's state as LiveData and runs the SDK login calls for three login modes,
 * plus the SMS verify-code request. Each operation posts Resource values to its own LiveData:
 * Loading from onProgress, Success with the result map, or Error with a message, so the UI only
 * has to observe. currentTab and currentType are merged into loginType by a MediatorLiveData whose
 * rules are set in the constructor. The verify-code request is an Rx subscription kept in a lazily
 * created CompositeDisposable, which onCleared clears; the SDK logins use callbacks and are not
 * tracked there.
 */
package com.syvonix.finochatapp.modules.login.ui.viewModel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.rest.ApiServiceKt;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

public final class LoginViewModel extends ViewModel {
    /**
     * Tab values for select; only TAB_PERSON lets currentType pass through to loginType.
     */
    public static final int TAB_COMPANY = 103;
    public static final int TAB_PERSON = 104;
    private static final String TAG = "LoginViewModel";
    /**
     * Login type values for selectType; TYPE_CODE_ID is also forced onto loginType for any tab
     * other than TAB_PERSON.
     */
    public static final int TYPE_ACCOUNT = 100;
    public static final int TYPE_CODE = 101;
    public static final int TYPE_CODE_ID = 102;

    /**
     * Property metadata for the lazy composite delegate, filled once in the static initializer.
     */
    static final KProperty[] delegatedProperties;
    public static final Companion Companion;

    // Lazily created container for this view model's subscriptions.
    private final Lazy compositeDelegate = LazyKt.lazy( new kotlin.jvm.functions.Function0<CompositeDisposable>() {
        @Override
        public CompositeDisposable invoke() {
            return new CompositeDisposable();
        }
    } );
    /**
     * Starts at TAB_PERSON (104) and changes only through select.
     */
    private final MutableLiveData<Integer> 		 currentTab;
    /**
     * Starts at TYPE_CODE (101) and changes only through selectType.
     */
    private final MutableLiveData<Integer> currentType;
    @NotNull
    private final MediatorLiveData<Integer> loginType;
    @NotNull
    private final MutableLiveData<Resource<Map<String, Object>>> loginAccount;
    @NotNull
    private final MutableLiveData<Resource<Map<String, Object>>> loginCode;
    @NotNull
    private final MutableLiveData<Resource<Map<String, Object>>> loginCodeId;
    @NotNull
    private final MutableLiveData<Resource<Boolean>> getCode;

    /**
     * Returns the single CompositeDisposable, creating it on first use.
     */
    private final CompositeDisposable getComposite() {
        Lazy delegate = this.compositeDelegate;
        KProperty property = delegatedProperties[0];
        return (CompositeDisposable)delegate.getValue();
    }

    /**
     * Requests an SMS verify code for mobile and reports the outcome on getCode: Success(true)
     * when the request completes, or Error with a message. The subscription is added to the
     * composite so onCleared can dispose it.
     */
    public final void getCode(@NotNull String mobile) {
        Intrinsics.checkParameterIsNotNull(mobile, "mobile");
        Disposable disposable = ReactiveXKt.asyncIO(ApiServiceKt.getApiService().fetchVerifyCode(mobile)).subscribe(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                LoginViewModel.this.getGetCode().postValue(new Resource.Success(Boolean.valueOf(true)));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                CommonRsp error = ReactiveXKt. throwable2CommonRsp(it);
                // When the error body cannot be turned into a CommonRsp, or it carries no error
                // text, a fixed fallback message is posted; otherwise the server's text is used.
                if ( (error!=null? error.getError() :null)==null ) {
                    // Mask 2 in Resource.Error defaults data to null, so only the message is
                    // carried.
                    LoginViewModel.this.getGetCode().postValue(new Resource.Error("请求频率过高",null,2,null ) );
                } else {
                    LoginViewModel.this.getGetCode().postValue(new Resource.Error( error.getError() ,null,2,null ) );
                }
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "apiService.fetchVerifyCo…      }\n                }");
        this.getComposite().add( disposable );
    }
    @NotNull
    public final MutableLiveData<Resource<Boolean>> getGetCode() {
        return getCode;
    }
    @NotNull
    public final MutableLiveData<Resource<Map<String, Object>>> getLoginAccount() {
        return loginAccount;
    }
    @NotNull
    public final MutableLiveData<Resource<Map<String, Object>>> getLoginCode() {
        return loginCode;
    }
    @NotNull
    public final MutableLiveData<Resource<Map<String, Object>>> getLoginCodeId() {
        return loginCodeId;
    }
    @NotNull
    public final MediatorLiveData<Integer> getLoginType() {
        return loginType;
    }
    public final void loginAccount(@NotNull String userName, @NotNull String password) {
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(password, "password");
        // Account-and-password login, with results posted to loginAccount. postValue lets the SDK
        // call back from any thread, and the value is delivered on the main thread.
        FinoChatClient.getInstance().accountManager().login(userName, password, null, "666666", new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onError(int i, @NotNull String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                LoginViewModel.this.getLoginAccount().postValue(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                LoginViewModel.this.getLoginAccount().postValue(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginAccount().postValue(new Resource.Success(t));
            }
        });
    }
    public final void loginCode(@NotNull String phone, @NotNull String code) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(code, "code");
        // SMS login with the phone number and the code requested through getCode; results go to
        // loginCode in the same Loading/Success/Error pattern.
        FinoChatClient.getInstance().accountManager().loginWithSms(phone, code, "phone", "666666", new FinoCallBack<Map<String, ? extends Object>>() {

            @Override
            public void onError(int i, @NotNull String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                LoginViewModel.this.getLoginCode().postValue(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                LoginViewModel.this.getLoginCode().postValue(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginCode().postValue(new Resource.Success(t));
            }
        });
    }

    public final void loginCodeId(@NotNull String idCode, @NotNull String userName, @NotNull String password) {
        Intrinsics.checkParameterIsNotNull(idCode, "idCode");
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(password, "password");
        // The same login call as loginAccount, but with the caller's idCode in place of the fixed
        // value; results go to loginCodeId.
        FinoChatClient.getInstance().accountManager().login(userName, password, null, idCode, new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onError(int i, @NotNull String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                LoginViewModel.this.getLoginCodeId().postValue(new Resource.Error(message,null,2,null));
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                LoginViewModel.this.getLoginCodeId().postValue(new Resource.Loading());
            }

            @Override
            public void onSuccess(@Nullable Map<String, ? extends Object> t) {
                LoginViewModel.this.getLoginCodeId().postValue(new Resource.Success(t));
            }
        });

    }

    protected void onCleared() {
        super.onCleared();
        // Disposes any verify-code request that is still pending when the view model is cleared.
        this.getComposite().clear();
    }

    public final void select(int tab) {
        // postValue applies the tab later on the main thread, so loginType reflects it only after
        // that task runs.
        currentTab.postValue( Integer.valueOf(tab) );
    }

    public final void selectType(int type) {
        currentType.postValue( Integer.valueOf( type) );
    }

    static {
        // Builds the "composite" property reference that getComposite reads; the Companion created
        // below has no members.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl compositeProperty = new PropertyReference1Impl( Reflection.getOrCreateKotlinClass(LoginViewModel.class), "composite", "getComposite()Lio/reactivex/disposables/CompositeDisposable;");
        Reflection.property1( compositeProperty );
        properties[0] = compositeProperty;
        delegatedProperties = properties;
        Companion = new Companion( null);
    }

    public LoginViewModel() {
        MutableLiveData<Integer>  tabData = new MutableLiveData<>();
        // This starting tab and type make loginType resolve to TYPE_CODE (101) once its sources
        // fire.
        tabData.setValue( Integer.valueOf(104) );
        this.currentTab = tabData;
        MutableLiveData<Integer>  typeData = new MutableLiveData<>();
        typeData.setValue( Integer.valueOf(101) );
        this.currentType = typeData;
        this.loginType = new MediatorLiveData<>();
        this.loginAccount = new MutableLiveData<>();
        this.loginCode = new MutableLiveData<>();
        this.loginCodeId = new MutableLiveData<>();
        this.getCode = new MutableLiveData<>();
        // Tab rule: any tab other than TAB_PERSON, including null, yields TYPE_CODE_ID, while
        // TAB_PERSON restores the current type. For example, select(103) gives 102, and a later
        // select(104) with currentType 100 gives 100.
        this.loginType.addSource(this.currentTab, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer tab) {
                if ((tab == null) || (tab != TAB_PERSON)) {
                    LoginViewModel.this.getLoginType().setValue(102);
                } else {
                    LoginViewModel.this.getLoginType().setValue(LoginViewModel.this.currentType.getValue());
                }

            }
        });
        // Type rule: a new type is copied straight through whatever the tab is, so selectType(100)
        // while on TAB_COMPANY sets loginType to 100 until the tab changes again.
        this.loginType.addSource(this.currentType, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer type) {
                LoginViewModel.this.getLoginType().setValue(type);
            }
        });
    }



    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

}
