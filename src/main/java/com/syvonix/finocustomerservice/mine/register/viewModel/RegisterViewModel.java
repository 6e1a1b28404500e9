/*
 * Drives a code-verified password reset and exposes each step's outcome as LiveData of
 * Resource<Boolean>. getCode requests an SMS code and, on success, stores the mobile. verifyCode
 * checks a code against that stored mobile and, on success, stores the code. resetPassword fetches
 * an RSA key, then sends both stored values with the new password. The calls depend on that order,
 * since each later request reads fields set only by an earlier success. Every subscription is
 * added to one lazily created CompositeDisposable, which onCleared clears.
 */
package com.syvonix.finocustomerservice.mine.register.viewModel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.model.account.ResetPasswordReq;
import com.syvonix.finochat.model.account.RsaPublicKeyRsp;
import com.syvonix.finochat.model.account.VerifyCodeReq;
import com.syvonix.finochat.rest.ApiService;
import com.syvonix.finochat.rest.ApiServiceKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.utils.RsaUtils;
import com.syvonix.finocustomerservice.model.Resource;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RegisterViewModel extends ViewModel {
    static final KProperty[] delegatedProperties;
    /**
     * Outcome of getCode; values are posted, so observers receive them on the main thread whatever
     * thread the callback runs on.
     */
    @NotNull
    private final MutableLiveData<Resource<Boolean>> fetchCodeResult = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Resource<Boolean>> resetPasswordResult = new MutableLiveData<>();
    /**
     * Outcome of verifyCode, observed by VerifyCodeFragment.
     */
    @NotNull
    private final MutableLiveData<Resource<Boolean>> verifyCodeResult = new MutableLiveData<>();
    /**
     * Built by CompositesFactory on the first getComposites call.
     */
    private final Lazy composites = LazyKt.lazy(CompositesFactory.instance);
    /**
     * Empty until getCode succeeds; verifyCode and resetPassword send whatever value is here.
     */
    private String mobile = "";
    /**
     * Empty until verifyCode succeeds; resetPassword sends it with the new password.
     */
    private String verificationCode = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final void getCode(@NotNull String mobile) {
        Intrinsics.checkParameterIsNotNull(mobile, "mobile");
        // The mobile is stored only in the success callback, so a failed request leaves the
        // previous number in place.
        Disposable disposable = ReactiveXKt.asyncIO(ApiServiceKt.getApiService().fetchVerifyCode(mobile)).subscribe(new Action() {
            @Override
            public final void run() {
                RegisterViewModel.this.mobile = mobile;
                RegisterViewModel.this.getFetchCodeResult().postValue(new Resource.Success(Boolean.valueOf(true)));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                Intrinsics.checkExpressionValueIsNotNull(error, "it");
                CommonRsp rsp = ReactiveXKt.throwable2CommonRsp(error);
                // When throwable2CommonRsp returns null or a response without error text, a fixed
                // local message is posted instead of the server's error.
                if ((rsp != null ? rsp.getError() : null) == null) {
                    RegisterViewModel.this.getFetchCodeResult().postValue(new Resource.Error("\u8bf7\u6c42\u9891\u7387\u8fc7\u9ad8", null));
                } else {
                    RegisterViewModel.this.getFetchCodeResult().postValue(new Resource.Error(rsp.getError(), null));
                }
                Log.Companion.e("RegisterViewModel", "getCode", error);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "apiService.fetchVerifyCo\u2026e\", it)\n                }");
        // Registering the subscription lets onCleared dispose it if the model is cleared before
        // the request finishes.
        getComposites().add(disposable);
    }

    @NotNull
    public final String getMobile() {
        return this.mobile;
    }

    public final void verifyCode(@NotNull String verificationCode) {
        Intrinsics.checkParameterIsNotNull(verificationCode, "verificationCode");
        // Turns a CommonRsp into an Error on verifyCodeResult; the bridging invoke(Object) casts
        // its argument and returns Unit.
        final class VerifyCodeErrorHandler extends Lambda implements Function1 {
            VerifyCodeErrorHandler() {
                super(1);
            }

            public final void invoke(@NotNull CommonRsp it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RegisterViewModel.this.getVerifyCodeResult().postValue(new Resource.Error(it.getError(), null));
            }

            @Override
            public Object invoke(Object o) {
                invoke((CommonRsp) o);
                return Unit.INSTANCE;
            }
        }
        // Uses the mobile stored by getCode, and keeps the code only in the success action, once
        // the server accepts it. The subscribe error consumer only logs, so any Error posted here
        // comes from the handler passed to onError.
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(ApiServiceKt.getApiService().verfiySms(new VerifyCodeReq(this.mobile, verificationCode))), new VerifyCodeErrorHandler()).subscribe(new Action() {
            @Override
            public final void run() {
                RegisterViewModel.this.verificationCode = verificationCode;
                RegisterViewModel.this.getVerifyCodeResult().postValue(new Resource.Success(Boolean.valueOf(true)));
            }
        }, VerifyCodeErrorLogger.instance);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "apiService.verfiySms(Ver\u2026e\", it)\n                }");
        getComposites().add(disposable);
    }

    @NotNull
    public final MutableLiveData<Resource<Boolean>> getFetchCodeResult() {
        return this.fetchCodeResult;
    }

    static {
        delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RegisterViewModel.class), "composites", "getComposites()Lio/reactivex/disposables/CompositeDisposable;"))};
        new Companion(null);
    }

    private final CompositeDisposable getComposites() {
        Lazy lazy = this.composites;
        KProperty kProperty = delegatedProperties[0];
        return (CompositeDisposable) lazy.getValue();
    }

    public final void resetPassword(@NotNull String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        // The reset is two chained requests: the public key request runs first and the reset
        // request is built inside flatMap from its response, so a failed key request means no
        // reset is sent.
        Single resetRequest = ApiServiceKt.getApiService().getRsaPublicKey().flatMap(new Function() {
            @NotNull
            public final Single apply(@NotNull RsaPublicKeyRsp it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // encrypt the password only when the server asks for it
                String finalPassword = it.getCrypto() ? RsaUtils.encrypt(it.getPublicKey(), password) : password;
                ApiService apiService = ApiServiceKt.getApiService();
                ServiceFactory instance = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
                FinoChatOption options = instance.getOptions();
                Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
                // The app type comes from the global options held by ServiceFactory.
                String appType = options.getAppType();
                Intrinsics.checkExpressionValueIsNotNull(appType, "finoOptions.appType");
                String mobileNumber = RegisterViewModel.this.mobile;
                String code = RegisterViewModel.this.verificationCode;
                Intrinsics.checkExpressionValueIsNotNull(finalPassword, "finalPassword");
                // The stored mobile and code are read here, when the key response arrives, not
                // when resetPassword is called.
                return apiService.resetPassword(new ResetPasswordReq(appType, "666666", mobileNumber, code, finalPassword));
            }

            @Override
            public Object apply(Object o) {
                return apply((RsaPublicKeyRsp) o);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(resetRequest, "apiService.getRsaPublicK\u2026sword))\n                }");
        final class ResetPasswordErrorHandler extends Lambda implements Function1 {
            ResetPasswordErrorHandler() {
                super(1);
            }

            public final void invoke(@NotNull CommonRsp it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RegisterViewModel.this.getResetPasswordResult().postValue(new Resource.Error(it.getError(), null));
            }

            @Override
            public Object invoke(Object o) {
                invoke((CommonRsp) o);
                return Unit.INSTANCE;
            }
        }
        // Success is posted for any CommonRsp that reaches this consumer; its contents are not
        // inspected.
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(resetRequest), new ResetPasswordErrorHandler()).subscribe(new Consumer<CommonRsp>() {
            @Override
            public final void accept(CommonRsp rsp) {
                RegisterViewModel.this.getResetPasswordResult().postValue(new Resource.Success(Boolean.valueOf(true)));
            }
        }, ResetPasswordErrorLogger.instance);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "apiService.getRsaPublicK\u2026d\", it)\n                }");
        getComposites().add(disposable);
    }

    @NotNull
    public final MutableLiveData<Resource<Boolean>> getResetPasswordResult() {
        return this.resetPasswordResult;
    }

    @NotNull
    public final MutableLiveData<Resource<Boolean>> getVerifyCodeResult() {
        return this.verifyCodeResult;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every pending request, so no callback posts to the LiveData of a cleared model.
        getComposites().clear();
    }
}
