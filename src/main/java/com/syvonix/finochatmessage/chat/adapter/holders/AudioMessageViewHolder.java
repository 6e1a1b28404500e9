/*
 * Draws one chat row for an audio message: its duration text, a progress bar whose width grows
 * with the duration, a play or pause icon, an unread badge on received audio, and optional
 * speech-to-text output. init must run before onBind, isLoading or any click, because only init
 * creates the text converter. A click does one of three things: it pauses or resumes the track
 * that the shared AudioPlayService already holds, it plays the cached file, or it starts or joins
 * a media download that plays the file once it finishes. After that the service calls this
 * holder's AudioPlayListener methods to redraw the icon, the selection and the progress.
 * Conversion status changes either show the text or show a toast, and they refocus the row.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.utils.AudioPlayService;
import com.syvonix.finochat.utils.AudioTextConverter;
import com.syvonix.finochat.utils.ConvertEventListener;
import com.syvonix.finochat.utils.ConvertStatus;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.utils.MediaMetaDataUtils;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter;
import com.syvonix.finochatmessage.convo.adapter.MessageAdapter.MessageListener;
import com.syvonix.finochatmessage.capture.EventReadStore;
import com.syvonix.finochatmessage.capture.EventReadTracker;

import java.io.File;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.Unit;

public final class AudioMessageViewHolder extends CommonInfoViewHolder implements
        AudioPlayService.AudioPlayListener {

    private final TextView durationView;
    private final ImageView playIconView;
    private final ProgressBar progressBar;
    private final TextView convertedContentView;
    private final TextView convertFinishedView;
    private AudioPlayService audioPlayService;
    private String formattedDuration;
    private int playResId;
    private int pauseResId;
    private final ImageView redBadgeView;
    private EventReadTracker audioReadRepo;
    private AudioTextConverter audioTextConverter;

    public AudioMessageViewHolder(@NotNull View itemView) {
        super(itemView);

        playIconView = (ImageView) itemView.findViewById(R.id.ic_play);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        convertedContentView = (TextView) itemView.findViewById(R.id.tv_converted_content);
        convertFinishedView = (TextView) itemView.findViewById(R.id.tv_convert_finished);
        redBadgeView = (ImageView) itemView.findViewById(R.id.red_badge);
        setShowPressEffect(false);
    }

    /**
     * Scales the progress bar width with the audio duration, capped at 30 seconds.
     *
     * @param duration audio duration
     */
    private void setProgressWidth(long duration) {
        // The cast applies to duration before the two divisions, so this is milliseconds divided
        // by 300. For example, 15000 ms gives 50 percent, 30000 ms gives exactly 100, and a
        // missing duration (0) gives 0, which leaves the bar at its minimum width.
        int percent = duration > 30 * 1000
                ? 100
                : (int) duration / 10 / 30;
        int minWidth = DimensionsKt.dip(getMContext(), 70);
        // The bar runs from 70dp up to the screen width less 200dp. For example, at density 3 on a
        // 1080 px screen with 50 percent: 210 + (1080 - 600 - 210) * 50 / 100 = 345 px.
        int desiredWidth = minWidth + (getMContext().getResources().getDisplayMetrics().widthPixels - DimensionsKt.dip(getMContext(), 200) - minWidth) * percent / 100;
        progressBar.getLayoutParams().width = desiredWidth;
        progressBar.requestLayout();
    }

    /**
     * The badge check means a received message is written to the read store once, while its badge
     * is still showing. Sent messages are never recorded.
     */
    private void markAudioRead(MessageRow row) {
        if (!isSender() && redBadgeView != null && redBadgeView.getVisibility() == View.VISIBLE) {
            redBadgeView.setVisibility(View.GONE);
            audioReadRepo.markRead(row.getEvent().eventId);
        }
    }

    /**
     * When the text is not showing and no conversion has succeeded yet, this only starts the
     * conversion and returns. The views appear later, from the SUCCESS branch of the listener
     * bound in onBind.
     */
    public final void toggleTextConversion() {
        boolean toHidden = isConvertedTextVisible();
        int visibility = toHidden ? View.GONE : View.VISIBLE;
        if (toHidden) {
            convertFinishedView.setVisibility(visibility);
        } else {
            if (audioTextConverter.getConvertStatus() != ConvertStatus.SUCCESS) {
                audioTextConverter.audioToText();
                return;
            }
            convertedContentView.setText(audioTextConverter.getConvertedText());
            convertFinishedView.setVisibility(visibility);
        }
        convertedContentView.setVisibility(visibility);
    }

    /**
     * Mode changes come back from the service through onPlayModeChanged.
     */
    public final void switchPlayMode(boolean isHandsetMode) {
        audioPlayService.switchAudioPlayMode(isHandsetMode);
    }

    public final boolean isConvertedTextVisible() {
        return convertedContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * This reads the global preference, not the service's current state.
     */
    public final boolean isHandsetMode() {
        return Preferences.INSTANCE.isHandsetMode();
    }

    /**
     * Each holder gets its own converter here, and onBind rebinds it to every row the holder
     * shows.
     */
    @NotNull
    @Override
    public BaseMessageViewHolder init(@NotNull MessagesListAdapter mAdapter, @NotNull MXSession mSession, @NotNull MXMediasCache mMediasCache, @Nullable MessageListener mMessageItemListener) {
        super.init(mAdapter, mSession, mMediasCache, mMessageItemListener);
        audioPlayService = getMAdapter().getAudioPlayService();
        audioReadRepo = EventReadStore.INSTANCE;
        audioTextConverter = new AudioTextConverter();
        return this;
    }

    @Override
    protected boolean isLoading() {
        // The row reports itself as loading for as long as a speech-to-text conversion is running.
        return audioTextConverter.getConvertStatus() == ConvertStatus.CONVERTING;
    }

    @Override
    public void onBind(@NotNull final MessageRow row) {
        super.onBind(row);
        boolean isSender = isSender();
        playResId = isSender ? R.drawable.play_blue : R.drawable.play_white;
        pauseResId = isSender ? R.drawable.pause_blue : R.drawable.pause_white;

        // The service and read store are fetched from the adapter again on every bind, not only in
        // init.
        audioPlayService = getMAdapter().getAudioPlayService();

        audioReadRepo = EventReadStore.INSTANCE;
        // The read state is looked up by event id, so a recycled holder shows the badge that
        // belongs to the row it now displays.
        if (!isSender && redBadgeView != null) {
            redBadgeView.setVisibility(audioReadRepo.isRead(row.getEvent().eventId) ? View.GONE : View.VISIBLE);
        }
        AudioMessage audioMessage = JsonUtils.toAudioMessage(row.getEvent().getContent());
        File audioFile = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
        // Only a non-null cache file counts as present. A null file sends playback and clicks down
        // the download path.
        boolean exists = audioFile != null;
        long duration = (audioMessage.info != null && audioMessage.info.duration != null)
                ? audioMessage.info.duration : 0;
        formattedDuration = MediaMetaDataUtils.formatDuration(duration);
        durationView.setText(formattedDuration);
        setProgressWidth(audioMessage.info == null || audioMessage.info.duration == null ? 0 : audioMessage.info.duration);
        // isPlaying(path) picks out the service's current track whether it is playing or paused.
        // isPlaying() then tells those two states apart, the same way the click handler's pause
        // and resume branch does.
        if (exists && audioPlayService.isPlaying(audioFile.getAbsolutePath())) {
            // Only the current track's row takes the listener, before its state is drawn: taking
            // over calls onPlayComplete on the previous listener, which may be this holder.
            audioPlayService.setAudioPlayListener(this);
            playIconView.setImageResource(audioPlayService.isPlaying() ? pauseResId : playResId);
            getMsgContentView().setSelected(audioPlayService.isPlaying());
            progressBar.setProgress(audioPlayService.getProgress());
        } else {
            playIconView.setImageResource(playResId);
            getMsgContentView().setSelected(false);
            progressBar.setProgress(1); //动画需要发生变化
            progressBar.setProgress(0);
        }
        // The listener captures this bind's row, so every status it reports, including states
        // other than SUCCESS and FAILURE, refocuses that row in the adapter.
        audioTextConverter.bind(audioMessage, new ConvertEventListener() {

            @Override
            public void onConvertStatusChanged(@NotNull ConvertStatus status, @Nullable String text) {
                switch (status) {
                    case SUCCESS:
                        convertedContentView.setText(text);
                        convertFinishedView.setVisibility(View.VISIBLE);
                        convertedContentView.setVisibility(View.VISIBLE);
                        break;
                    case FAILURE:
                        Toast toast = Toast.makeText(getMContext(), R.string.fc_audio_to_text_convert_failure, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    default:
                        break;
                }
                getMAdapter().setFocusedRow(row);
            }
        });
    }

    @Override
    protected void onItemClick(@NotNull MessageRow row) {
        // This wraps playback as a Kotlin Function1 so the direct path and the download callback
        // share it. invoke casts its argument to File and plays it with this holder as the
        // listener.
        class PlayFileAction extends Lambda implements Function1 {

            PlayFileAction() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                playFile((File) o);
                return Unit.INSTANCE;
            }

            public final void playFile(@NotNull File file) {
                AudioPlayService playService = audioPlayService;
                String absolutePath = file.getAbsolutePath();
                playService.playAudio(absolutePath, AudioMessageViewHolder.this);
            }
        }
        Function1 playAction = new PlayFileAction();
        AudioMessage audioMessage = JsonUtils.toAudioMessage(row.getEvent().getContent());
        // The file is held in a mutable reference so the download listener can replace it with the
        // file cached after the download completes.
        ObjectRef file = new ObjectRef();
        file.element = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
        Object file1 = file.element;
        if ((File) file1 != null) {
            // Clicking the track the service already holds only toggles pause or resume and swaps
            // the icon. The early return skips markAudioRead.
            if (audioPlayService.isPlaying(((File) file1).getAbsolutePath())) {
                if (audioPlayService.isPlaying()) {
                    audioPlayService.pause();
                    playIconView.setImageResource(playResId);
                } else {
                    audioPlayService.resume();
                    playIconView.setImageResource(pauseResId);
                }
                return;
            } else {
                playAction.invoke((File) file.element);
            }
        } else {
            String downloadId = getMMediasCache().downloadIdFromUrl(audioMessage.getUrl());
            // Only a download still running for this holder's tag has its listener already.
            boolean listening = downloadId != null && Intrinsics.areEqual(downloadId, progressBar.getTag());
            // A new download starts only when the cache reports none running for this URL.
            // Otherwise the existing id is reused.
            downloadId = downloadId == null ? getMMediasCache().downloadMedia(getMContext(), getMSession().getHomeServerConfig(), audioMessage.getUrl(), audioMessage.getMimeType(), audioMessage.file) : downloadId;
            // The tag records the latest download this holder waits for, so the completion check
            // below can ignore an older download.
            progressBar.setTag(downloadId);
            if (!listening) {
            getMMediasCache().addDownloadListener(downloadId, new MXMediaDownloadListener() {
                @Override
                public void onDownloadComplete(@Nullable String downloadId) {
                    // A completion is ignored unless its id still matches the holder's tag, which
                    // stops a stale download from playing after another one has started.
                    if (Intrinsics.areEqual(downloadId, progressBar.getTag())) {
                        file.element = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
                        playAction.invoke((File) file.element);
                    }

                }
            }
            );
            }
        }
        // This is reached when playback starts or a download is started or joined, but never on
        // pause or resume.
        markAudioRead(row);
    }

    @Override
    public void onPlayProgressUpdate(int position, int duration, int buffering) {
        Log.Companion.d("test", "progressBar : " + progressBar);
        Log.Companion.d("test", "progress : " + position);
        progressBar.setProgress(position);
        // During playback the duration text shows the value the service reports. onPlayComplete
        // puts the bound text back.
        durationView.setText(MediaMetaDataUtils.formatDuration(duration));
    }

    @Override
    public void onPlayStart() {
        playIconView.setImageResource(pauseResId);
        getMsgContentView().setSelected(true);
        progressBar.setProgress(0);
        MessageListener listener = getMMessageItemListener();
        if (listener != null) {
            listener.onStateChanged(isHandsetMode());
        }
    }

    @Override
    public void onPlayComplete() {
        progressBar.setProgress(0);
        // This restores the duration formatted in onBind, which progress updates had overwritten.
        durationView.setText(formattedDuration);
        playIconView.setImageResource(playResId);
        getMsgContentView().setSelected(false);
    }

    /**
     * Nothing is needed on pause, because the click handler has already set the play icon.
     */
    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayResume() {
        // Like onPlayStart, this passes the current handset preference to the item listener.
        MessageListener listener = getMMessageItemListener();
        if (listener != null) {
            listener.onStateChanged(isHandsetMode());
        }
    }

    @Override
    public void onPlayModeChanged(boolean isHandsetMode, boolean isFormUserInput) {
        MessageListener listener = getMMessageItemListener();
        if (listener != null) {
            listener.onFlagsChanged(isHandsetMode, isFormUserInput);
        }
    }
}
