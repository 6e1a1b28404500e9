/*
 * Builds verification-code entry from one EditText with its cursor hidden and six TextViews in the
 * inflated layout. Every text change in the EditText is copied character by character into the six
 * boxes, padded with spaces. On each change the listener hears inputComplete once the text has at
 * least six characters, or invalidContent otherwise, so both callbacks can fire repeatedly as the
 * user types or deletes. clearInputContent, getInputContent and showSoftInput all act on that same
 * EditText.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public final class VerifyCodeView extends RelativeLayout {

    @Nullable
    private VerifyCodeView.InputCompleteListener inputCompleteListener;

    public VerifyCodeView(@NotNull Context context) {
        this(context, null);
    }

    public VerifyCodeView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_verification_code, this);
        // List order is display order: index 0 gets the first typed character. The list size, six,
        // is the completion threshold used below.
        List<TextView> numbers = CollectionsKt.listOf(new TextView[]{(TextView) this.findViewById(R.id.tv_first), (TextView) this.findViewById(R.id.tv_second), (TextView) this.findViewById(R.id.tv_third), (TextView) this.findViewById(R.id.tv_forth), (TextView) this.findViewById(R.id.tv_fifth), (TextView) this.findViewById(R.id.tv_sixth)});
        EditText et_code = (EditText) this.findViewById(R.id.et_code);
        // With the cursor hidden, the six boxes are the visible entry while the field still
        // receives the keystrokes.
        et_code.setCursorVisible(false);
        ((EditText) this.findViewById(R.id.et_code)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
                // Example: typing the sixth digit makes length 6, so inputComplete fires; deleting
                // one then gives length 5 and invalidContent.
                if (s.length() >= numbers.size()) {
                    VerifyCodeView.InputCompleteListener listener = VerifyCodeView.this.getInputCompleteListener();
                    if (listener != null) {
                        listener.inputComplete();
                    }
                } else {
                    VerifyCodeView.InputCompleteListener listener = VerifyCodeView.this.getInputCompleteListener();
                    if (listener != null) {
                        listener.invalidContent();
                    }
                }

                // show each character of the six-place input in its own box
                CharSequence padded = StringsKt.padEnd(s, 6, ' ');
                int i = 0;
                int index = 0;

                // index advances with i, so character i lands in box i. Example: s = "12" pads to
                // "12" plus four spaces, so boxes one and two show 1 and 2 and the other four show
                // a space, erasing any older digits.
                for (int length = padded.length(); i < length; ++i) {
                    char digit = padded.charAt(i);
                    int current = index++;
                    TextView textView = (TextView) numbers.get(current);
                    textView.setText(String.valueOf(digit));
                }

            }

            @Override
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(@Nullable Editable s) {
            }
        });
    }

    /**
     * Clearing a non-empty code fires onTextChanged with empty text, blanking every box and
     * reporting invalidContent.
     */
    public final void clearInputContent() {
        EditText et_code = (EditText) this.findViewById(R.id.et_code);
        et_code.getText().clear();
    }

    @Nullable
    public final VerifyCodeView.InputCompleteListener getInputCompleteListener() {
        return this.inputCompleteListener;
    }

    /**
     * The text may be shorter than six characters, since nothing here blocks reading before
     * inputComplete.
     */
    @NotNull
    public final String getInputContent() {
        EditText et_code = (EditText) this.findViewById(R.id.et_code);
        return et_code.getText().toString();
    }

    public final void setInputCompleteListener(@Nullable VerifyCodeView.InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public final void showSoftInput() {
        EmoticonsKeyboardUtils.openSoftKeyboard((EditText) this.findViewById(R.id.et_code));
    }

    /**
     * Both callbacks are called on every text change, not only when the length crosses six.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

}
