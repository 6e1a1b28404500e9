package com.syvonix.finochat.share.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.syvonix.finochat.model.room.UrlPreviewReq;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.rest.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import io.reactivex.Observable;

/**
 * A target of Android's share intents (ACTION_SEND, ACTION_SEND_MULTIPLE): it hands the incoming
 * intent to its subclass, which sends the text, link or files on and closes.
 */
public abstract class BaseShareActivity extends BaseActivity {

    public abstract void handleIncomingIntent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIncomingIntent();
    }

    /** The files the intent carries (its EXTRA_STREAM, one or a list), else its clip's uris; null when none. */
    @Nullable
    public ArrayList<SharedDataItem> getSharedDataItems() {
        Intent intent = getIntent();
        ArrayList<SharedDataItem> items = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    if (p instanceof Uri) items.add(new SharedDataItem((Uri) p, null, false));
                }
            }
        } else {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) items.add(new SharedDataItem((Uri) stream, null, false));
        }
        if (items.isEmpty()) {
            List<SharedDataItem> clip = SharedDataItem.Companion.listSharedDataItems(intent);
            items.addAll(clip);
        }
        return items.isEmpty() ? null : items;
    }

    public boolean hasSharedDataItems() {
        return getSharedDataItems() != null;
    }

    /** The first web address in the text; "" when there is none. */
    public Observable<String> findUrl(@Nullable final String text) {
        return Observable.fromCallable(() -> {
            if (text == null) return "";
            Matcher m = Patterns.WEB_URL.matcher(text);
            return m.find() ? m.group() : "";
        });
    }

    /** The link's preview from the server, with the address standing in for a missing title. */
    public Observable<SharedUrl> getSharedUrlObservable(final String url) {
        return RetrofitUtil.apiService().getUrlPreview(new UrlPreviewReq("url", url)).map(it -> new SharedUrl(
                it.title == null || it.title.isEmpty() ? url : it.title, it.description,
                it.url == null || it.url.isEmpty() ? url : it.url, it.image, it.domain));
    }
}
