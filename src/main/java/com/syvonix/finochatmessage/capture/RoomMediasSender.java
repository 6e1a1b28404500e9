/*
 * Sends a queue of shared items (plain or HTML text, images, videos and other files) into the room
 * one at a time. startSending posts the list to one low-priority worker, dispatchNext posts
 * sendNextItem for the head item, and each send path ends in finishCurrentItem, which removes the
 * head and dispatches again. When the queue is empty the message list is scrolled to the bottom.
 * Media are saved into the media cache on the worker and uploaded through the fragment's send
 * service on the UI thread. The queue survives activity recreation through saveState and
 * restoreState.
 */
package com.syvonix.finochatmessage.capture;

import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;

import com.syvonix.finochat.repository.upload.ImageCompressionSizes;
import com.syvonix.finochat.repository.upload.ImageSize;
import com.syvonix.finochat.repository.upload.ImageSizeHelperKt;
import com.syvonix.finochat.repository.upload.ResourceUtils;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.util.ImageUtils;
import org.gallarel.androidsdk.util.Log;

/**
 * Class responsible to send a list of items from SharedDataItems
 */
public class RoomMediasSender {

    private static final String LOG_TAG = "RoomMediasSender";

    /**
     * Bundle key under which saveState stores the pending list and restoreState reads it back.
     */
    private static final String KEY_BUNDLE_MEDIAS_LIST = "KEY_BUNDLE_MEDIAS_LIST";

    /**
     * Static, so every instance queues its work on the same single worker thread, and posted tasks
     * run strictly in posting order.
     */
    private static HandlerThread sendThread;

    /**
     * Bound to sendThread's looper; startSending's assignment and every sendNextItem run on it.
     */
    private static Handler sendHandler;
    
    private MessageListFragment messageListFragment;

    // the sender items list is saved to restore it if there is an activity rotation.
    // it should avoid resend items which have been successfully sent.
    private ArrayList<SharedDataItem> pendingItems;

    /**
     * Each media item's content stream is written here before upload; dispatchNext does nothing
     * while it is null.
     */
    private MXMediasCache mediaCache;

    private RoomActivity activity;

    public RoomMediasSender(final RoomActivity activity, MessageListFragment messageListFragment, MXMediasCache mediaCache) {
        this.mediaCache = mediaCache;
        this.activity = activity;
        this.messageListFragment = messageListFragment;

        // The thread and handler are created only on the first construction; later instances reuse
        // them.
        if (sendThread == null) {
            sendThread = new HandlerThread("RoomMediasSender", Thread.MIN_PRIORITY);
            sendThread.start();
            sendHandler = new Handler(sendThread.getLooper());
        }
    }

    /**
     * Appends one item per Uri under EXTRA_STREAM, which may hold a single Uri or a list. Non-Uri
     * list entries are skipped, a null bundle adds nothing, and an exception while reading is
     * logged, keeping whatever was already appended.
     */
    private void extractStreamItems(Bundle bundle, List<SharedDataItem> items) {
        if (bundle == null) {
            return;
        }

        // Needed so parcelable values inside the bundle can be unmarshalled when read.
        bundle.setClassLoader(SharedDataItem.class.getClassLoader());


        if (bundle.containsKey(Intent.EXTRA_STREAM)) {
            try {
                Object streamValue = bundle.get(Intent.EXTRA_STREAM);

                // a single uri or a list of uris
                if (streamValue instanceof Uri) {
                    items.add(new SharedDataItem((Uri) streamValue));
                } else if (streamValue instanceof List) {
                    List listValue = (List) streamValue;

                    for (Object item : listValue) {
                        if (item instanceof Uri) {
                            items.add(new SharedDataItem((Uri) item));
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "Fail to extract the extra stream: " + e.getMessage());
            }
        }
    }

    private void sendGenericResource(SharedDataItem sharedDataItem, ResourceUtils.Resource resource) {
        String mimeType = sharedDataItem.getMimeType(activity);
        String filename = sharedDataItem.getFileName(activity);

        final String savedMediaPath = mediaCache.saveMedia(resource.mContentStream, null, mimeType);
        // An audio type counts as a voice message only when the item is also flagged as user
        // voice; an unflagged audio/mp4 item is uploaded as a plain file.
        boolean isAudio = !TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/") && sharedDataItem.isUserVoice();

        activity.runOnUiThread(() -> {
            uploadFileAndRelease(savedMediaPath, mimeType, filename, isAudio, resource);
        });

        // The queue advances at once, without waiting for the posted upload, which closes the
        // resource on the UI thread.
        finishCurrentItem();
    }

    private void showFileNotFoundToast() {
        ToastsKt.longToast(activity, R.string.file_not_found);
    }

    /**
     * Plain text is preferred. Without it, the HTML is converted to plain text, and when both are
     * missing a null text is sent alongside a null HTML.
     */
    private void sendTextItem(SharedDataItem sharedDataItem) {
        CharSequence text = sharedDataItem.getText();
        String htmlText = sharedDataItem.getHtmlText();

        String plainText;
        if (null == text) {
            plainText = (null == htmlText) ? null : Html.fromHtml(htmlText).toString();
        } else {
            plainText = text.toString();
        }

        final String finalText = plainText;

        activity.runOnUiThread(() -> {
            sendHtmlText(finalText, htmlText);
        });

        finishCurrentItem();
    }

    private void sendHtmlText(String finalText, String finalHTML) {
        activity.sendMessage(finalText, finalHTML, "org.gallarel.custom.html", null);
    }

    /**
     * Unlike the other media paths, this one does not finish the item itself. finishCurrentItem
     * runs from the send callback, posted back to the worker, and only if the queue captured here
     * is still current. The resource is closed as soon as it is cached, because the upload works
     * from the cached path.
     */
    private void sendImageItem(SharedDataItem sharedDataItem, ResourceUtils.Resource resource) {
        String mimeType = sharedDataItem.getMimeType(activity);

        String savedMediaPath = mediaCache.saveMedia(resource.mContentStream, null, mimeType);
        resource.close();

        if (null != pendingItems) {
            if (!pendingItems.isEmpty()) {
                final ArrayList<SharedDataItem> items = pendingItems;
                sendImageMessage(savedMediaPath, sharedDataItem.getFileName(activity), mimeType, sharedDataItem.isOriginalEnable(), () -> sendHandler.post(() -> {
                    if (items == pendingItems) {
                        finishCurrentItem();
                    }
                }));
            }
        }
    }

    /**
     * There are three routes: upload as original, resize on a worker thread, or upload unchanged.
     * A null path calls the callback at once so the queue advances. A null callback returns
     * without sending.
     */
    private void sendImageMessage(String originMediaPath, String filename, String mimeType, boolean isOriginal, SendCallback callback) {
        if (originMediaPath == null) {
            if (callback != null) {
                callback.onSent();
            }
            return;
        }
        if (callback == null) {
            return;
        }
        // Set only once a compression thread is started; otherwise the image falls through to an
        // unchanged upload below.
        boolean isResized = false;
        if (isOriginal) {
            activity.runOnUiThread(() -> uploadOriginalImage(originMediaPath, filename, mimeType, callback));
        }
        else {
            if (mimeType.startsWith("image/")) {
                try {
                    Uri imageUri = Uri.parse(originMediaPath);
                    String imagePath = imageUri.getPath();
                    int orientation = ImageUtils.getRotationAngleForBitmap(activity, imageUri);
                    final File imageFile = new File(imagePath);
                    FileInputStream fileInputStream = new FileInputStream(imageFile);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are
                    // filled in.
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Preset to -1, so a failed or out-of-memory decode passes -1 x -1 to
                    // computeImageSizes instead of earlier values.
                    options.outWidth = -1;
                    options.outHeight = -1;
                    try {
                        BitmapFactory.decodeStream(fileInputStream, null, options);
                    } catch (OutOfMemoryError ex) {
                        Log.e(LOG_TAG, "sendImageMessage out of memory error : " + ex.getMessage());
                    }
                    final ImageCompressionSizes imageSizes = ImageSizeHelperKt.computeImageSizes(options.outWidth, options.outHeight);
                    fileInputStream.close();
                    ImageSize expectedSize = imageSizes.getExpectedSize();
                    // A non-null expected size means the image gets shrunk, on a separate
                    // minimum-priority thread that is given this sender, both paths and the
                    // callback.
                    if (expectedSize != null) {
                        isResized = true;
                        ImageCompressTask imageCompressTask = new ImageCompressTask(this, originMediaPath, imagePath, imageSizes, expectedSize, orientation, filename, mimeType, isOriginal, callback);
                        Thread thread = new Thread(imageCompressTask);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                } catch (Exception ex) {
                    // A failure before the compression task is built leaves isResized false, so
                    // the image is still uploaded unchanged.
                    Log.e(LOG_TAG, "sendImageMessage failed " + ex.getMessage());
                }
            }

            if (!isResized) {
                activity.runOnUiThread(() -> uploadImageAndNotify(originMediaPath, filename, mimeType, callback));
            }
        }
    }

    /**
     * Runs on the UI thread with the original flag set to true. The callback fires as soon as the
     * upload call returns, which lets sendImageItem advance the queue.
     */
    private void uploadOriginalImage(String url, String filename, String mimeType, SendCallback callback) {
        messageListFragment.getMessageSendService().uploadImageContent(null, null, url, filename, mimeType, true);
        callback.onSent();
    }

    private void uploadImageAndNotify(String url, String filename, String mimeType, SendCallback callback) {
        messageListFragment.getMessageSendService().uploadImageContent(null, null, url, filename, mimeType, true);
        callback.onSent();
    }

    /**
     * Static entry into the private resize path. It runs on the caller's thread, so the resize
     * happens there, and only the upload is posted to the UI thread.
     */
    public static void invokeResizeAndSend(RoomMediasSender sender, String originalUrl, String path, ImageCompressionSizes imageSizes, ImageSize expectedSize, int orientation, String filename, String mimeType, boolean isOriginal, SendCallback callback) {
        sender.resizeAndSendImage(originalUrl, path, imageSizes, expectedSize, orientation, filename, mimeType, isOriginal, callback);
    }

    /**
     * Resizes from the full size to the expected size, applying orientation, with the media cache
     * passed in. The returned url is uploaded with the caller's isOriginal flag.
     */
    private void resizeAndSendImage(final String originalUrl, String path, ImageCompressionSizes imageSizes, ImageSize expectedSize, int orientation, final String filename, final String mimeType, final boolean isOriginal, final SendCallback callback) {
        final String url = ImageSizeHelperKt.resizeImage(activity, mediaCache, originalUrl, path, imageSizes.getFullSize(), expectedSize, orientation);
        activity.runOnUiThread(() -> uploadImage(url, filename, mimeType, isOriginal, callback));
    }

    private void uploadImage(String url, String filename, String mimeType, boolean isOriginal, SendCallback callback){
        messageListFragment.getMessageSendService().uploadImageContent(null, null, url, filename, mimeType, isOriginal);
        callback.onSent();
    }

    private void showFileTooLargeToast() {
        ToastsKt.longToast(activity, R.string.room_message_file_too_large);
    }

    private void sendVideoItem(SharedDataItem sharedDataItem, ResourceUtils.Resource resource) {

        String mimeType = sharedDataItem.getMimeType(activity);
        final String filename = sharedDataItem.getFileName(activity);

        final String savedMediaPath = mediaCache.saveMedia(resource.mContentStream, null, mimeType);
        // The thumbnail url is derived from the cached video path before upload.
        final String thumbnailURL = messageListFragment.getMessageSendService().getVideoThumbnailUrl(savedMediaPath);

        // the video duration
        long videoDuration = -1;

        try {
            // The duration comes from briefly creating a MediaPlayer on the item's uri; if
            // creation returns null or throws, -1 is sent.
            MediaPlayer mediaPlayer = MediaPlayer.create(activity, sharedDataItem.getUri());

            if (null != mediaPlayer) {
                videoDuration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            Log.e("RoomMediaSender", "sendVideoMessage - mp", e);
        }

        final long finalvideoDuration = videoDuration;

        activity.runOnUiThread(() -> uploadVideoAndRelease(savedMediaPath, thumbnailURL, filename, mimeType, finalvideoDuration, resource));
        // As with generic files, the queue moves on before the upload runs; the resource is closed
        // after the upload on the UI thread.
        finishCurrentItem();
    }


    private void uploadVideoAndRelease(String videoUrl, String thumbnailUrl, String filename, String mimeType, long videoDuration, ResourceUtils.Resource resource) {
        messageListFragment.getMessageSendService().uploadVideoContent(videoUrl, thumbnailUrl, filename, mimeType, videoDuration);
        resource.close();
    }

    private void uploadFileAndRelease(String savedMediaPath, String mimeType, String filename, boolean isUserVoice, ResourceUtils.Resource resource) {
        messageListFragment.getMessageSendService().uploadFileContent(savedMediaPath, mimeType, filename, isUserVoice);
        resource.close();
    }


    /**
     * Routes the head item on the worker. Intent-typed items are skipped, and uri-less text/plain
     * or text/html items are sent as text. Other uri-less items are dropped, unopenable uris show
     * a not-found toast, and oversized files show a too-large toast. Everything else goes to the
     * image, video or generic sender by mime prefix.
     */
    private void sendNextItem() {
        SharedDataItem sharedDataItem = pendingItems.get(0);

        String filename = sharedDataItem.getFileName(activity);
        String mimeType = sharedDataItem.getMimeType(activity);

        if (null == mimeType) {
            // Empty instead of null, so the comparisons and startsWith checks below cannot fail;
            // an item with a uri but no type ends up as a generic file.
            mimeType = "";
        }

        // sanity check
        if (TextUtils.equals(ClipDescription.MIMETYPE_TEXT_INTENT, mimeType)) {
            Log.e(LOG_TAG, "Unsupported mime type: " + mimeType + ", skip " + filename);
        } else {
            // check first if it is a text to send
            if ((null == sharedDataItem.getUri()) && (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(mimeType) || ClipDescription.MIMETYPE_TEXT_HTML.equals(mimeType))) {
                sendTextItem(sharedDataItem);
                return;
            } else if (null == sharedDataItem.getUri()) {
                finishCurrentItem();
                return;
            }

            // external medias
            ResourceUtils.Resource resource = ResourceUtils.openResource(activity, sharedDataItem.getUri(), mimeType);

            // get a resource fails
            if (null == resource) {
                Log.e(LOG_TAG, filename + " not found.");

                activity.runOnUiThread(() -> showFileNotFoundToast());
            } else if (sharedDataItem.getFileSize(activity) < SharedDataItem.getMaxFileSize()) {
                if (mimeType.startsWith("image/")) {
                    sendImageItem(sharedDataItem, resource);
                } else if (mimeType.startsWith("video/")) {
                    sendVideoItem(sharedDataItem, resource);
                } else { // other format
                    sendGenericResource(sharedDataItem, resource);
                }
                // the resource will be released in the send method
                return;
            } else {
                // too large
                activity.runOnUiThread(() -> showFileTooLargeToast());
            }
        }

        // Reached by the skip, not-found and too-large branches, which drop the item and move on.
        finishCurrentItem();
    }

    /**
     * Does nothing until activity, fragment and cache are all set. An empty queue is set to null,
     * which also stops resumeSending and saveState from acting, and the list is scrolled to the
     * bottom.
     */
    private void dispatchNext() {
        if (null != activity) {
            if (null != messageListFragment && null != mediaCache) {
                if ((null == pendingItems) || pendingItems.isEmpty()) {
                    pendingItems = null;
                    activity.runOnUiThread(messageListFragment::scrollToBottom);
                } else {
                    // Captured so a task posted for an older queue does nothing if startSending or
                    // restoreState replaced pendingItems before it ran.
                    final ArrayList<SharedDataItem> items = pendingItems;
                    sendHandler.post(() -> {
                        if (items == pendingItems) {
                            sendNextItem();
                        }
                    });
                }
            }
        }
    }

    private void finishCurrentItem() {
        if (null != pendingItems) {
            if (pendingItems.size() > 0) {
                // On a null or already empty queue nothing is removed, and dispatchNext just runs
                // its end-of-queue handling.
                pendingItems.remove(0);
            }
        }

        dispatchNext();
    }

    /**
     * Resume sending the pending items.
     *
     */
    public void resumeSending() {
        if (null != pendingItems) {
            // Typically used after restoreState, which sets the queue without sending anything.
            activity.runOnUiThread(() -> dispatchNext());
        }
    }

    public void handleIntent(Intent intent) {
        // Copied into a mutable ArrayList, because extractStreamItems appends to it and the queue
        // must be an ArrayList to be saved as parcelables.
        ArrayList<SharedDataItem> sharedDataItems = new ArrayList<>(SharedDataItem.listSharedDataItems(intent));

        // fall back to the stream extras when no item could be listed from the intent
        if (sharedDataItems.isEmpty()) {
            extractStreamItems(intent.getExtras(), sharedDataItems);
        }

        startSending(sharedDataItems);
    }

    /**
     * Restore the saved parameters.
     *
     * @param savedInstanceState
     */
    public void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // The restored list becomes the queue, but nothing is sent until resumeSending runs.
            pendingItems = savedInstanceState.getParcelableArrayList(KEY_BUNDLE_MEDIAS_LIST);
        }
    }

    public void sendItem(@NotNull SharedDataItem sharedDataItem) {
        // A one-element queue; once posted it replaces any queue still pending.
        ArrayList<SharedDataItem> pendingItems = new ArrayList<>(1);
        pendingItems.add(sharedDataItem);
        startSending(pendingItems);
    }

    public void setMessageListFragment(MessageListFragment fragment) {
        messageListFragment = fragment;
    }

    public void startSending(final ArrayList<SharedDataItem> sharedDataItems) {
        // Assigning on the worker means the queue never changes while sendNextItem runs there;
        // tasks already posted for the old list then see a different list and do nothing.
        sendHandler.post(() -> {
            pendingItems = sharedDataItems;
            dispatchNext();
        });
    }

    /**
     * Save the current parameters.
     *
     * @param savedInstanceState
     */
    public void saveState(Bundle savedInstanceState) {
        // Only a live queue is saved, so after all items are sent restoreState finds no key and
        // leaves the queue null.
        if (null != pendingItems) {
            savedInstanceState.putParcelableArrayList(KEY_BUNDLE_MEDIAS_LIST, pendingItems);
        }
    }

    /**
     * Called once an image has been handed to the send service; sendImageItem uses it to advance
     * the queue.
     */
    interface SendCallback {
        void onSent();
    }
}
