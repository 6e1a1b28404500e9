/*
 * Shows a link-preview popup while the user types a URL into a message box. It watches the
 * EditText, waits 300 ms after typing stops, drops changes while suspended, checks the text
 * against a URL pattern, then asks the server for a preview. A response is shown only if it is for
 * the most recently requested URL and has a title; otherwise the popup hides. The public getters
 * let callers read the previewed fields, and all subscriptions are bound to the activity's
 * lifecycle.
 */
package com.syvonix.finochatmessage.capture;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvonix.finochat.model.room.UrlPreviewReq;
import com.syvonix.finochat.model.room.UrlPreviewResp;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.UrlPreviewPopView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.gallarel.androidsdk.util.Log;

@SuppressLint("CheckResult")
public class UrlPreviewHelper {

    /**
     * When true, debounced text changes are dropped by the filter in observeInput, so no URL check
     * or request starts.
     */
    private boolean suspended;

    private EditText inputView;

    private UrlPreviewPopView previewView;

    private RxAppCompatActivity activity;

    /**
     * The URL of the latest request; replies for any other URL are ignored so a slow older reply
     * cannot overwrite a newer one.
     */
    private String lastUrl;

    public UrlPreviewHelper(RxAppCompatActivity activity, EditText inputView) {
        // When the URL-message feature or the preview setting is off, every field stays null and
        // no input is watched; the getters then return "" and isPreviewVisible returns false.
        if (!SessionKt.getFinoFeature().isURLMessage() ||
                !SessionKt.getFinoAppConfig().setting.urlPreview) {
            return;
        }

        this.activity = activity;
        this.inputView = inputView;
        this.previewView = activity.findViewById(R.id.url_preview_pop_view);
        observeInput();
    }

    private static ObservableSource<UrlPreviewResp> wrapPreview(UrlPreviewResp resp) throws Exception {
        // Re-emits the single response unchanged, so switchMap drops an earlier inner stream when
        // a new response arrives.
        return Observable.just(resp)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static boolean isUrl(CharSequence input) {
        // Text shorter than four characters is rejected before the regex runs.
        if (TextUtils.isEmpty(input) || input.length() < 4) {
            return false;
        }

        Pattern pattern = Pattern.compile("^(((http[s]?)://)|www.)([\\w-]+.)+[\\w-]+(/[\\w-./?%&=]*)?",
                Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    private void checkUrl(final CharSequence url) {
        // Invalid text turns into an error rather than a skip, which hidePreviewOnError handles by
        // hiding the popup.
        Single.<CharSequence>create(emitter -> UrlPreviewHelper.emitIfValidUrl(url, emitter))
                .compose(activity.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDebouncedText, this::hidePreviewOnError);
    }

    private void onDebouncedText(CharSequence it) throws Exception {
        loadUrlInfo(it.toString());
    }

    private void loadUrlInfo(String url) {
        // Stored before the request starts so applyPreview can tell whether a reply is still
        // current.
        lastUrl = url;
        Log.i("UrlHelper", "loadUrlInfo url == " + url);
        UrlPreviewReq req = new UrlPreviewReq("url", url);
        RetrofitUtil.apiService()
                .getUrlPreview(req)
                .switchMap(UrlPreviewHelper::wrapPreview)
                .compose(activity.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(it -> onPreviewResponse(url, it), it -> onPreviewError(url, it));
    }

    private void onPreviewResponse(String url, UrlPreviewResp it) throws Exception {
        applyPreview(url, it);
    }

    private void onPreviewError(String url, Throwable it) throws Exception {
        handlePreviewError(url, it);
    }

    private static void emitIfValidUrl(CharSequence url, SingleEmitter<CharSequence> t) throws Exception {
        if (UrlPreviewHelper.isUrl(url)) {
            t.onSuccess(url);
        } else {
            t.onError(new Throwable());
        }

    }

    private void applyPreview(String url, UrlPreviewResp data) {
        if (!TextUtils.equals(lastUrl, url)) {
            return;
        }

        // An empty title counts as "no preview" and hides the popup instead of showing empty
        // fields.
        if (TextUtils.isEmpty(data.title)) {
            previewView.hide();
        } else {
            // The body is the whole current input text, not just the URL.
            fillPreview(inputView.getText().toString(), data.title,
                    data.description, data.domain,
                    data.url, data.image);
            previewView.show();
        }
    }

    private void fillPreview(String body, String title, String description, String domain, String url,
                             String image) {
        previewView.setBody(body);
        previewView.setTitle(title);
        previewView.setDescription(description);
        previewView.setDomain(domain);
        previewView.setUrl(url);
        previewView.setImage(image);
    }

    private void handlePreviewError(String url, Throwable err) {

        // Hides only if the failed URL is still exactly the whole input text; otherwise the popup
        // is left as it is.
        if (TextUtils.equals(url, inputView.getText().toString())) {
            previewView.hide();
        }
        Log.e("UrlHelper", err.getLocalizedMessage());
    }

    private void hidePreviewOnError(Throwable it) throws Exception {
        previewView.hide();
    }

    private boolean isNotSuspended(CharSequence it) throws Exception {
        return !suspended;
    }

    private static void logError(Throwable error) throws Exception {
        Log.e("UrlHelper", error.getLocalizedMessage());
    }

    private void observeInput() {
        RxTextView
                .textChanges(inputView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(this::isNotSuspended)
                .switchMap(Observable::just)
                .compose(activity.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::checkUrl, UrlPreviewHelper::logError);
    }

    public String getBody() {
        // Returns "" when the helper was built with previews disabled and no popup view was found.
        return previewView == null ? "" : previewView.getBody();
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public String getDescription() {
        return previewView == null ? "" : previewView.getDescription();
    }

    public String getDomain() {
        return previewView == null ? "" : previewView.getDomain();
    }

    public String getImage() {
        return previewView == null ? "" : previewView.getImage();
    }

    public String getTitle() {
        return previewView == null ? "" : previewView.getTitle();
    }

    public String getUrl() {
        return previewView == null ? "" : previewView.getUrl();
    }

    public boolean isPreviewVisible() {
        // False when previews are disabled, as well as when the popup is hidden.
        return previewView != null && previewView.getVisibility() == View.VISIBLE;
    }
}
