/*
 * Builds a web-answer panel from a layout with close, send and forward buttons, and hosts a
 * WebViewFragment in the activity's fragment container. loadAnswer records the answer and points
 * the fragment at a URL. The send and forward buttons then pass the most recently loaded answer to
 * the AnswerListener given to setListener. The inflater's context must be a FragmentActivity.
 */
package com.syvonix.finochatmessage.keyboard.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvonix.finochat.modules.common.WebViewFragment;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.knowledge.Answer;

public class KnowledgeWebView {
    private TextView sendButton;
    private ImageView closeButton;
    private ImageView forwardButton;
    private Answer answer;
    private View rootView;
    private WebViewFragment webFragment;

    public KnowledgeWebView(LayoutInflater inflater){
        initViews(inflater);
        // Casts the inflater's context, so a context that is not a FragmentActivity throws
        // ClassCastException here.
        attachWebFragment((FragmentActivity)inflater.getContext());
    }

    private void initViews(LayoutInflater inflater){
        rootView = inflater.inflate(R.layout.view_searcher_webview, null);
        closeButton = rootView.findViewById(R.id.searcher_web_close);
        sendButton = rootView.findViewById(R.id.searcher_web_send);
        forwardButton = rootView.findViewById(R.id.searcher_web_forward);
        // Forwarding is hidden when chat forwarding is off in the app config or when the feature
        // flags report isSwan.
        if (!SessionKt.getFinoAppConfig().chat.forward || SessionKt.getFinoFeature().isSwan()) {
            forwardButton.setVisibility(View.GONE);
        }
    }

    private void attachWebFragment(FragmentActivity activity){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Reuses a fragment already in the container, so views built in the same activity share
        // one web fragment; setCanGoBack is applied only to a newly created one.
        webFragment = (WebViewFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (webFragment == null) {
            webFragment = new WebViewFragment();
            webFragment.setCanGoBack(false);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, webFragment);
            fragmentTransaction.commit();
        }
    }

    private void onSendClicked(AnswerListener listener, View view){
        // The answer is whatever loadAnswer last stored, and is null if no answer has been loaded
        // yet.
        listener.onAnswerSent(answer);
    }

    private void onForwardClicked(AnswerListener listener, View view){
        listener.onAnswerForwarded(answer);
    }

    public View getView(){
        return rootView;
    }

    public void setCloseListener(View.OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    public void setListener(AnswerListener listener){
        // The listener is captured in both click handlers; calling setListener again replaces
        // both.
        sendButton.setOnClickListener((view) -> onSendClicked(listener, view));
        forwardButton.setOnClickListener((view) -> onForwardClicked(listener, view));
    }

    public void loadAnswer(String url, Answer answer){
        // The answer is stored before loading, so a later click refers to the answer matching the
        // page being shown.
        this.answer = answer;
        webFragment.loadUrl(url);
    }
}
