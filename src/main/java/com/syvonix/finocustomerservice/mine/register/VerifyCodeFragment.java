/*
 * Shows the screen where the user enters the SMS verification code, using a RegisterViewModel
 * obtained from the host activity so the mobile number and results carry across that activity's
 * fragments. When the view is created it shows a hint containing the stored mobile, starts the
 * resend countdown, and submits the code through verifyCode once the input view reports
 * completion. A successful verification result clears the input and stops the countdown. When the
 * countdown ends the timer shows a resend label, and a kick on it requests a new code. View
 * lookups go through a per-view cache that onDestroyView empties.
 */
package com.syvonix.finocustomerservice.mine.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvonix.finochat.components.content.ActivityKt;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.widget.TimingTextView;
import com.syvonix.finochat.widget.VerifyCodeView;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.mine.register.viewModel.RegisterViewModel;
import com.syvonix.finocustomerservice.model.Resource;
import com.syvonix.utility.utils.ResourceKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 验证码
 */
public final class VerifyCodeFragment extends BaseFragment {
    /**
     * Holds the reflective reference to the lazily delegated registerVm property; getRegisterVm
     * reads entry 0 before reading the Lazy.
     */
    static final KProperty[] delegatedProperties;
    /**
     * Built on first access, not at construction, because the initializer needs getActivity(),
     * which is null until the fragment is attached.
     */
    private final Lazy registerVm = LazyKt.lazy(new RegisterVmInitializer());
    /**
     * Maps view ids to views found in the current view hierarchy; created on first lookup and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    static {
        delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VerifyCodeFragment.class), "registerVm", "getRegisterVm()Lcom/syvonix/finocustomerservice/mine/register/viewModel/RegisterViewModel;"))};
    }

    /**
     * Obtains the view model shared with the hosting activity.
     */
    private final class RegisterVmInitializer extends Lambda<RegisterViewModel> implements Function0<RegisterViewModel> {
        RegisterVmInitializer() {
            super(0);
        }

        @Override
        @NotNull
        public final RegisterViewModel invoke() {
            // Throws NullPointerException if run while detached; the first getRegisterVm call
            // happens in onViewCreated, when an activity is present.
            FragmentActivity activity = VerifyCodeFragment.this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Scoping to the activity means every fragment of that activity asking for
            // RegisterViewModel gets the same instance, which is how the mobile stored by getCode
            // reaches this screen.
            return ViewModelProviders.of(activity).get(RegisterViewModel.class);
        }
    }

    private final RegisterViewModel getRegisterVm() {
        Lazy lazy = this.registerVm;
        KProperty kProperty = delegatedProperties[0];
        return (RegisterViewModel) lazy.getValue();
    }

    /**
     * Forgets cached views without touching them, so the next lookup searches the current view
     * again.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.activity_verification, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down, so a recreated view is never given instances from the
        // old hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_phone_hint);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_phone_hint");
        // The hint is built from the mobile in the shared model, which is still empty if no
        // getCode call has succeeded in this activity.
        StringBuilder sb = new StringBuilder();
        sb.append("短信验证码已发送到 ");
        RegisterViewModel registerViewModel = getRegisterVm();
        sb.append(registerViewModel.getMobile());
        sb.append(" ，请查收");
        textView.setText(sb.toString());
        ((TimingTextView) _$_findCachedViewById(R.id.ttv_code)).autoTiming();
        ((VerifyCodeView) _$_findCachedViewById(R.id.vcv_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = VerifyCodeFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                // The keyboard is only requested when isSoftShowing reports it hidden.
                if (!ActivityKt.isSoftShowing(activity)) {
                    ((VerifyCodeView) VerifyCodeFragment.this._$_findCachedViewById(R.id.vcv_code)).showSoftInput();
                }
            }
        });
        ((VerifyCodeView) _$_findCachedViewById(R.id.vcv_code)).setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Sends the full entered content; the outcome arrives asynchronously on
                // verifyCodeResult, observed below.
                VerifyCodeFragment.this.getRegisterVm()
                        .verifyCode(((VerifyCodeView) VerifyCodeFragment.this._$_findCachedViewById(R.id.vcv_code)).getInputContent());
            }

            // Invalid input is ignored: nothing is sent and nothing is shown.
            @Override
            public void invalidContent() {
            }
        });
        // Bound to this fragment's view lifecycle, so no callbacks arrive after the view is
        // destroyed. Errors are not handled in this observer.
        getRegisterVm().getVerifyCodeResult().observe(getViewLifecycleOwner(), new Observer<Resource<Boolean>>() {
            // Snapshot of the value the LiveData holds at registration, which observe delivers
            // immediately to a new observer; comparing by identity against it drops that one
            // replay.
            private Resource<Boolean> stale = VerifyCodeFragment.this.getRegisterVm().getVerifyCodeResult().getValue();

            @Override
            public final void onChanged(Resource<Boolean> resource) {
                // The result already held when this view was created belongs to an earlier view.
                if (resource != null && resource == this.stale) {
                    // Cleared after the first skip, so any later result is handled even if it is
                    // the same object.
                    this.stale = null;
                    return;
                }
                // Only Success reaches this branch; null, Error and any other value do nothing.
                if (!(resource instanceof Resource.Error) && resource instanceof Resource.Success) {
                    ((VerifyCodeView) VerifyCodeFragment.this._$_findCachedViewById(R.id.vcv_code)).clearInputContent();
                    ((TimingTextView) VerifyCodeFragment.this._$_findCachedViewById(R.id.ttv_code)).stop();
                }
            }
        });
        ((TimingTextView) _$_findCachedViewById(R.id.ttv_code)).setOnTimingListener(new TimingTextView.OnTimingListener() {
            @Override
            public void onComplete() {
                // When the countdown finishes, the timer text takes the theme attribute color and
                // the resend string.
                TextView textView = (TimingTextView) VerifyCodeFragment.this._$_findCachedViewById(R.id.ttv_code);
                Context context = VerifyCodeFragment.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                textView.setTextColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));
                TextView resendView = (TimingTextView) VerifyCodeFragment.this._$_findCachedViewById(R.id.ttv_code);
                Intrinsics.checkExpressionValueIsNotNull(resendView, "ttv_code");
                resendView.setText(VerifyCodeFragment.this.getString(R.string.swan_resend));
            }

            @Override
            public void onKick(boolean kicked) {
                // Only a true kick requests a new code, using the mobile stored by the earlier
                // successful getCode.
                if (kicked) {
                    VerifyCodeFragment.this.getRegisterVm()
                            .getCode(VerifyCodeFragment.this.getRegisterVm().getMobile());
                }
            }

            @Override
            public void onTick(long elapsed) {
                ((TimingTextView) VerifyCodeFragment.this._$_findCachedViewById(R.id.ttv_code)).setTextColor(Color.parseColor("#9b9b9b"));
                // Each tick greys the text and shows the remaining seconds, for example elapsed 15
                // gives 60 - 15 = 45.
                TextView textView = (TimingTextView) VerifyCodeFragment.this._$_findCachedViewById(R.id.ttv_code);
                Intrinsics.checkExpressionValueIsNotNull(textView, "ttv_code");
                // countdown from 60 seconds
                textView.setText("\u91cd\u65b0\u53d1\u9001(" + (60 - elapsed) + "s)");
            }
        });
    }

    /**
     * Returns the cached view for id i, or else searches the current view and caches what it
     * finds. It returns null without caching when there is no view, that is before onCreateView or
     * after the view is destroyed. A null findViewById result is stored, but get then also returns
     * null, so the search is simply retried next time.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }
}
