/*
 * Renders image and video message rows as a sized bubble picture, and shows upload progress on
 * rows the user sent. onBind reads the row type and parses the event content as an image or a
 * video message. It then picks the thumbnail or full URL with its encryption info, size and mime
 * type, and passes them to loadMedia. loadMedia sizes the bubble through resizeImage, records the
 * URL and encryption info for the getters, and loads the picture. Encrypted media goes through the
 * media cache with a failure listener, and plain media through the chat image loader.
 * refreshUploadViews swaps the play icon for the progress circle while an upload runs, and a tap
 * opens the full-screen viewer.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.custom.Arrow;
import com.syvonix.finochat.modules.custom.BubbleImageView;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MessageExtKt;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;
import com.syvonix.utility.views.CircleProgressView;
import com.google.gson.JsonElement;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

public final class ImageViewHolder extends ProgressViewHolder {

    /**
     * Shows the picture or video preview; its layout size is rewritten on every load and it is
     * also the shared transition element.
     */
    private final BubbleImageView bubbleImage;
    /**
     * Play overlay, shown on video rows and hidden while an upload is in progress.
     */
    private final ImageView playIcon;
    /**
     * Encryption info of the last media passed to loadMedia; null for unencrypted media or before
     * any load.
     */
    @Nullable
    private EncryptedFileInfo encryptedFileInfo = null;
    @Nullable
    private String imageUrl = null;

    /**
     * 按照比例大小调整图片显示
     *
     * @return 返回最终适合的尺寸
     */
    private Point resizeImage(int imageW, int imageH) {
        int w = getMAdapter().getMaxImageWidth();
        int h = getMAdapter().getMaxImageHeight();
        int minSize = DimensionsKt.dip(getMContext(), 48);
        int maxSize = DimensionsKt.dip(getMContext(), 134);
        // s is the factor that fits the image into the adapter's maximum box: it fits the width
        // when the image is relatively wider than the box, and the height otherwise.
        float s = ((float) imageW / imageH > (float) w / h) ?
                ((float) w / imageW) : (float) h / imageH;
        // zoom enlarges a small image until its longer side reaches maxSize and never goes below
        // 1, then s caps it. Example at density 1 with a 600x800 box: 50x20 gives s=12 and
        // zoom=2.68, so 134x53; 2000x1000 gives s=0.3 and zoom=0.3, so 600x300.
        float zoom = Math.max(1.0F, imageW > imageH ? maxSize / (float) imageW :
                maxSize / (float) imageH);
        zoom = Math.min(zoom, s);
        Point point = new Point((int) (zoom * imageW), (int) (zoom * imageH));
        // The minimum is clamped per side after scaling, so a thin image loses its aspect ratio,
        // e.g. 300x20 becomes 300x48.
        point.x = Math.max(minSize, point.x);
        point.y = Math.max(minSize, point.y);

        ViewGroup.LayoutParams lp = bubbleImage.getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        bubbleImage.requestLayout();

        return point;
    }

    @Override
    protected void setMsgBubble(@NotNull MessageRow row) {
        bubbleImage.setArrowPosition(isSender(row.getEvent())
                ? Arrow.RIGHT : Arrow.LEFT);
    }

    private void loadMedia(String url, EncryptedFileInfo file, Integer w, Integer h,
                           String mimetype, int rotation, int orientation) {
        // A missing or zero dimension falls back to 100dp, so resizeImage never gets a zero side.
        int width = w != null && w != 0 ? w : DimensionsKt.dip(getMContext(), 100);
        int height = h != null && h != 0 ? h : DimensionsKt.dip(getMContext(), 100);
        Point size = resizeImage(width, height);
        // Recorded before loading starts, so the getters reflect this bind even if the download
        // later fails.
        imageUrl = url;
        encryptedFileInfo = file;

        if (file != null) {
            // Encrypted media loads through the media cache with its encryption info, using the
            // connection config of the first stored credentials entry.
            HomeServerConnectionConfig config = (HomeServerConnectionConfig) ServiceFactory.getInstance()
                    .getSessionManager().getLoginStorage().getCredentialsList().get(0);
            final String downloadId = getMMediasCache().loadBitmap(config,
                    bubbleImage, url, rotation, orientation,
                    mimetype, file);

            if (getMMediasCache().getProgressValueForDownloadId(downloadId) < 0) {
                return;
            }

            // add a download listener
            getMMediasCache().addDownloadListener(downloadId, new MXMediaDownloadListener() {
                @Override
                public void onDownloadError(@Nullable String failedDownloadId, @Nullable JsonElement jsonElement) {
                    Object tag = bubbleImage.getTag();
                    // The failure image is set only while the view's tag still equals this
                    // download id (both null also counts), so a holder rebound to other media
                    // keeps its new content.
                    if (tag == null ? downloadId == null : tag.equals(downloadId)) {
                        bubbleImage.setImageResource(R.drawable.loading_fail);
                    }
                }
            });

        } else {
            // Unencrypted GIFs go to the animated loader and everything else to the static one,
            // both at the size resizeImage returned.
            if (TextUtils.equals(mimetype, "image/gif")) {
                ImageLoaders.chatMsgLoader().loadChatMsgGif(
                        getMContext(),
                        url,
                        bubbleImage,
                        size.x,
                        size.y
                );
            } else {
                ImageLoaders.chatMsgLoader().loadChatMsgImage(
                        getMContext(),
                        url,
                        bubbleImage,
                        size.x,
                        size.y
                );
            }

        }
    }

    public ImageViewHolder(@NotNull View itemView) {
        super(itemView);
        bubbleImage = itemView.findViewById(R.id.msg_image);
        playIcon = itemView.findViewById(R.id.ic_play);
        // The progress view is handed to the base holder, and refreshUploadViews later reads it
        // back as a CircleProgressView.
        setProgressContainer(itemView.findViewById(R.id.progress_bar));
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        final int type = getRowType();
        // The name is built from the event id so the viewer opened in onItemClick can match its
        // shared element to this bubble.
        ViewCompat.setTransitionName(bubbleImage, getMContext()
                .getString(R.string.share_element_transition_name_with_event_id,
                        event.eventId));

        // row type 1 is an image, anything else a video
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setForeground exists only from API 23, so older devices show videos without the
            // cover overlay.
            bubbleImage.setForeground(type == 1 ? null
                    : ContextCompat.getDrawable(getMContext(), R.drawable.video_preview_cover));
        }

        String oUrl;
        if (type == 1) {
            playIcon.setVisibility(View.GONE);
            final ImageMessage imageMessage = JsonUtils.toImageMessage(event.getContent());
            Pair<String, EncryptedFileInfo> pair;

            // A null or blank thumbnail URL falls back to the original URL and its encryption
            // info. Otherwise the thumbnail is shown with its own encryption info, which is null
            // when info is missing.
            if (imageMessage.getThumbnailUrl() == null
                    || StringsKt.isBlank((CharSequence) imageMessage.getThumbnailUrl())) {
                pair = TuplesKt.to(imageMessage.getOUrl(), imageMessage.file);
            } else {
                pair = TuplesKt.to(imageMessage.getThumbnailUrl(),
                        imageMessage.info != null
                                ? imageMessage.info.thumbnail_file : null);
            }

            String rUrl = pair.getFirst();
            EncryptedFileInfo file = pair.getSecond();

            Integer w = imageMessage.info != null ? imageMessage.info.w : null;
            Integer h = imageMessage.info != null ? imageMessage.info.h : null;
            // The mime type prefers the thumbnail's, then the image's own, then image/jpeg; only a
            // result of image/gif is animated.
            String mimetype = imageMessage.info != null
                    && (imageMessage.info.thumbnailInfo != null
                    && imageMessage.info.thumbnailInfo.mimetype != null)
                    ? imageMessage.info.thumbnailInfo.mimetype
                    : imageMessage.info != null
                    ? imageMessage.info.mimetype : null;
            if (mimetype == null) {
                mimetype = "image/jpeg";
            }
            // Missing rotation or orientation defaults to 0; loadMedia uses these only on the
            // encrypted path.
            int rotation = imageMessage.info != null
                    && imageMessage.info.rotation != null ? imageMessage.info.rotation : 0;
            int orientation = imageMessage.info != null
                    && imageMessage.info.orientation != null
                    ? imageMessage.info.orientation : 0;

            loadMedia(rUrl, file, w, h, mimetype, rotation, orientation);
            // bindUploadState gets the original URL, not the thumbnail that is displayed.
            oUrl = imageMessage.getOUrl();

        } else {
            playIcon.setVisibility(View.VISIBLE);
            VideoMessage videoMessage = JsonUtils.toVideoMessage(event.getContent());
            // Only null or empty counts as no thumbnail here. With no thumbnail, no encryption
            // info is passed, so the video URL itself goes to the plain image loader.
            boolean noThumbnail = videoMessage.getThumbnailUrl() == null
                    || videoMessage.getThumbnailUrl().length() == 0;
            String rUrl = noThumbnail ? videoMessage.url
                    : videoMessage.getThumbnailUrl();
            EncryptedFileInfo file = !noThumbnail && videoMessage.info != null
                    ? videoMessage.info.thumbnail_file : null;
            Integer w = videoMessage.info != null
                    ? videoMessage.info.w : null;
            Integer h = videoMessage.info != null
                    ? videoMessage.info.h : null;
            String mimetype = videoMessage.info != null
                    && videoMessage.info.thumbnail_info != null
                    && videoMessage.info.thumbnail_info.mimetype != null
                    ? videoMessage.info.thumbnail_info.mimetype : "image/jpeg";

            // Videos always load with rotation 0 and orientation 1.
            loadMedia(rUrl, file, w, h, mimetype, 0, 1);
            oUrl = videoMessage.getOUrl();

        }

        // Upload state is bound only for rows this user sent.
        if (!isSender(event)) {
            return;
        }

        bindUploadState(event, oUrl);
    }

    /**
     * A tap opens the viewer on this picture or video, which pages through the room's others; the
     * bubble is its shared element, which the room maps back to this row on return.
     */
    @Override
    protected void onItemClick(@NotNull MessageRow row) {
        // Rows whose event cannot be turned into viewer data ignore the tap.
        MediaViewerData data = MessageExtKt.toMediaViewerData(row.getEvent());
        if (data == null) return;
        String roomId = row.getEvent().roomId;
        Room room = getMSession().getDataHandler().getRoom(roomId);
        ArrayList<MediaViewerData> list = new ArrayList<>();
        list.add(data);
        // The context must be an Activity for this cast. The watermark flag is false when the
        // session does not know the room, and the viewer starts at index 0 of a one-item list.
        ImageVideoViewerActivity.companion.launch((Activity) getMContext(), list, 0, bubbleImage, roomId,
                room != null && RoomExtKt.isWaterMark(room), false);
    }

    @Override
    protected void refreshUploadViews(@NotNull Event event,
                                      @Nullable IMXMediaUploadListener.UploadStats stats) {
        super.refreshUploadViews(event, stats);
        // Null stats is the no-upload case, so only then does a video row get its play icon back.
        if (stats == null) {
            // row type 5 is a video
            if (getRowType() == 5) {
                playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // During an upload the play icon is hidden and the circle gets a fraction, e.g.
            // mProgress 40 becomes 0.4; other progress view types get no percentage.
            playIcon.setVisibility(View.GONE);
            CircleProgressView progressContainer = getProgressContainer() instanceof CircleProgressView ?
                    (CircleProgressView) getProgressContainer() : null;
            if (progressContainer != null) {
                progressContainer.setPercentage(stats.mProgress / 100f);
            }
        }
    }

    /**
     * Returns what the last loadMedia call recorded, so it follows the row most recently bound to
     * this holder.
     */
    @Nullable
    public final EncryptedFileInfo getEncryptedFileInfo() {
        return encryptedFileInfo;
    }

    @Nullable
    public final String getImageUrl() {
        return imageUrl;
    }
}
