/*
 * Collects a phone number and requests a code for it. The fragment uses a RegisterViewModel taken
 * from the host activity, so it shares that instance with SetPasswordFragment. onViewCreated
 * re-checks the phone field on every edit to enable or disable the get-code button, and a click
 * passes the typed number to getCode. Views are found through a per-fragment id cache, which
 * onDestroyView empties after disposing the phone watcher.
 */
package com.syvonix.finocustomerservice.mine.register;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.mine.register.viewModel.RegisterViewModel;
import com.syvonix.finocustomerservice.util.UtilsKt;
import com.syvonix.utility.views.ClearableEditText;

import java.util.HashMap;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetPasswordFragment extends com.syvonix.finochat.modules.base.BaseFragment {
    /**
     * Resolved on first use rather than in the constructor, because getActivity returns null until
     * the fragment is attached.
     */
    private final kotlin.Lazy registerVm$delegate;
    /**
     * Maps a view id to the View found for it. It is created lazily and emptied when the view is
     * destroyed, so views from an old layout are never returned.
     */
    private java.util.HashMap _$_findViewCache;
    private Disposable phoneDisposable;
    
    private final com.syvonix.finocustomerservice.mine.register.viewModel.RegisterViewModel getRegisterVm() {
        return (RegisterViewModel) registerVm$delegate.getValue();
    }
    
    public void _$_clearFindViewByIdCache() {
        HashMap cache = _$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }
    
    /**
     * Searches the current root once per id and caches the hit. It returns null while the fragment
     * has no view. A null lookup is stored too, but it is searched again on the next call, because
     * only a non-null entry skips the search.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
    
    @org.jetbrains.annotations.Nullable()
    @java.lang.Override()
    public android.view.View onCreateView(@org.jetbrains.annotations.NotNull()
    android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
    android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.activity_reset, container, false);
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the phone watcher together with the view, so it never touches a destroyed
        // layout. It is also registered with onDestroyDisposer. Setting the field to null drops
        // the reference.
        if (phoneDisposable != null) {
            phoneDisposable.dispose();
            phoneDisposable = null;
        }
        // Cleared last, so a later view never receives views cached from this one.
        _$_clearFindViewByIdCache();
    }
    
    @java.lang.Override()
    public void onViewCreated(@org.jetbrains.annotations.NotNull()
    android.view.View view, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        io.sellmair.disposer.Disposer onDestroyDisposer = getOnDestroyDisposer();
        // The get-code button is only enabled for a valid phone number
        Disposable disposable = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_phone))
                .skipInitialValue().subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(CharSequence text) {
                Button getCodeButton = (Button) _$_findCachedViewById(R.id.bt_get_code);
                AppCompatEditText phoneInput = (ClearableEditText) _$_findCachedViewById(R.id.et_phone);
                // Reads the field again rather than using text; both hold the same content.
                getCodeButton.setEnabled(UtilsKt.isPhone(String.valueOf(phoneInput.getText())));
            }
        });
        onDestroyDisposer.add(disposable);
        phoneDisposable = disposable;
        ((Button) _$_findCachedViewById(R.id.bt_get_code))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RegisterViewModel registerVm = getRegisterVm();
                AppCompatEditText phoneInput = (ClearableEditText) _$_findCachedViewById(R.id.et_phone);
                // The number is sent exactly as typed. Its format was only checked to decide
                // whether the button is enabled.
                registerVm.getCode(String.valueOf(phoneInput.getText()));
            }
        });
    }
    
    public ResetPasswordFragment() {
        super();
        final class RegisterVmProvider extends Lambda<RegisterViewModel>
                implements Function0<RegisterViewModel> {
            RegisterVmProvider() {
                super(0);
            }

            @Override
            @NotNull
            public final RegisterViewModel invoke() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    // Throws if getRegisterVm is first called while the fragment is not attached
                    // to an activity.
                    throw new NullPointerException();
                }
                // Scoped to the activity, so every fragment of that activity that asks for
                // RegisterViewModel gets the same instance and its state.
                return ViewModelProviders.of(activity).get(RegisterViewModel.class);
            }
        }
        registerVm$delegate = LazyKt.lazy(new RegisterVmProvider());
    }
}
