/*
 * Builds a loading indicator by inflating the view_loading layout into itself and showing a
 * message in its tv_message text view. Every constructor runs initView, which reads the message
 * from the loadingMessage styled attribute. Either setMessage overload can replace it later.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingView extends RelativeLayout {
    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(attrs, defStyleAttr);
    }

    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(attrs, 0);
    }

    public LoadingView(@Nullable Context context) {
        super(context);
        this.initView((AttributeSet) null, 0);
    }

    private final void initView(AttributeSet attrs, int defStyleAttr) {
        // Inflation must come first, because setMessage looks up tv_message among the inflated
        // children.
        View.inflate(getContext(), R.layout.view_loading, this);
        Context context = getContext();
        TypedArray res = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, 0);
        String message = res.getString(R.styleable.LoadingView_loadingMessage);
        if (message == null) {
            // With no loadingMessage attribute, the text is set to empty rather than left as the
            // layout defines it.
            message = "";
        }

        this.setMessage(message);
        // The TypedArray is recycled only after the string has been read from it.
        res.recycle();
    }

    @NotNull
    public final LoadingView setMessage(int resId) {
        TextView tv_message = (TextView) this.findViewById(R.id.tv_message);
        // The resource is resolved at call time, so an unknown id throws instead of showing blank
        // text.
        tv_message.setText(this.getContext().getString(resId));
        return this;
    }

    @NotNull
    public final LoadingView setMessage(@NotNull String message) {
        TextView tv_message = (TextView) this.findViewById(R.id.tv_message);
        tv_message.setText(message);
        // Returns this so calls can be chained after construction.
        return this;
    }
}
