/*
 * Lets the user type a new password twice and submit it. onViewCreated opens the keyboard on the
 * first field. It then feeds the trimmed text of both fields through combineLatest and
 * PasswordLengthChecker to set whether the confirm button is enabled. On click the raw texts are
 * compared: a mismatch shows a toast, and a match sends the text to resetPassword on the
 * activity-scoped RegisterViewModel. Views come from a per-fragment id cache that onDestroyView
 * clears.
 */
package com.syvonix.finocustomerservice.mine.register;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.mine.register.viewModel.RegisterViewModel;
import com.syvonix.utility.views.ClearableEditText;

import java.util.HashMap;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetPasswordFragment extends com.syvonix.finochat.modules.base.BaseFragment {
    /**
     * Resolved on first use, because getActivity returns null until the fragment is attached.
     */
    private final kotlin.Lazy registerVm$delegate;
    /**
     * Maps a view id to its View. It is created lazily and emptied when the view is destroyed, so
     * old views are not reused.
     */
    private java.util.HashMap _$_findViewCache;
    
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
     * has no view, and a cached null is searched again on the next call.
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
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.activity_set_password, container, false);
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view cache is cleared here. The button-state subscription was handed to
        // onDestroyDisposer instead.
        _$_clearFindViewByIdCache();
    }
    
    @java.lang.Override()
    public void onViewCreated(@org.jetbrains.annotations.NotNull()
    android.view.View view, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focuses the first field and shows the keyboard so the user can start typing at once.
        sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard((ClearableEditText) _$_findCachedViewById(R.id.et_new_password));
        Observable<CharSequence> newPasswordChanges = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_new_password))
                .map(NewPasswordTrimmer.instance);
        Observable<CharSequence> confirmPasswordChanges = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_new_password_again))
                .map(ConfirmPasswordTrimmer.instance);
        io.sellmair.disposer.Disposer onDestroyDisposer = getOnDestroyDisposer();
        // combineLatest emits only after both fields have emitted. textChanges emits the current
        // text on subscribe, so the button state is set immediately: false for two empty fields.
        Disposable disposable = Observable.combineLatest(newPasswordChanges, confirmPasswordChanges, PasswordLengthChecker.instance)
                .subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean enabled) {
                Button confirmButton = (Button) _$_findCachedViewById(R.id.bt_confirm);
                confirmButton.setEnabled(enabled);
            }
        });
        onDestroyDisposer.add(disposable);
        ((Button) _$_findCachedViewById(R.id.bt_confirm))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppCompatEditText newPasswordInput = (ClearableEditText) _$_findCachedViewById(R.id.et_new_password);
                String newPassword = String.valueOf(newPasswordInput.getText());
                AppCompatEditText confirmInput = (ClearableEditText) _$_findCachedViewById(R.id.et_new_password_again);
                // Compares the untrimmed texts. For example, "abcdef" and "abcdef " differ here,
                // even though both passed the trimmed length check.
                if (!newPassword.equals(String.valueOf(confirmInput.getText()))) {
                    Fragment fragment = SetPasswordFragment.this;
                    String message = fragment.getString(R.string.swan_confirm_pwd_error);
                    // requireActivity throws if the fragment is detached. A click can only arrive
                    // while the view exists, and therefore while the fragment is attached.
                    FragmentActivity activity = fragment.requireActivity();
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    RegisterViewModel registerVm = getRegisterVm();
                    AppCompatEditText passwordInput = (ClearableEditText) _$_findCachedViewById(R.id.et_new_password_again);
                    // Sends the confirm field's text, which at this point equals the new password.
                    registerVm.resetPassword(String.valueOf(passwordInput.getText()));
                }
            }
        });
    }
    
    public SetPasswordFragment() {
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
                // Scoped to the activity, so this is the same RegisterViewModel instance that
                // ResetPasswordFragment gets from the same activity.
                return ViewModelProviders.of(activity).get(RegisterViewModel.class);
            }
        }
        registerVm$delegate = LazyKt.lazy(new RegisterVmProvider());
    }
}
