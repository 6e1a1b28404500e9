/*
 * Records microphone audio to an AMR-NB file in the app cache and reports progress, completion,
 * too-short takes and errors through AudioRecorderListener. startRecord creates the file and
 * MediaRecorder and starts a Timer whose TimeTask polls elapsed time and loudness every 300 ms,
 * calling stopRecord once maxDuration is reached. stopRecord keeps or deletes the file depending
 * on minDuration, and cancelRecord discards it. isRecording, mediaRecorder, mOutput and the timer
 * are shared with the timer thread and the recorder's error callback, which both lock on the
 * service instance.
 */
package com.syvonix.finochat.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制语音的服务
 */
public class AudioRecordService {
    private static final String LOG_TAG = AudioRecordService.class.getSimpleName();

    private Context mContext;

    /**
     * Limits are in milliseconds; the default maximum is 60 000 ms, and a minimum of 0 accepts any
     * length.
     */
    private long maxDuration = 60 * 1000;
    private long minDuration = 0;

    private boolean isRecording = false;

    private long startTime;
    private Timer timer;
    private AudioRecorderListener audioRecorderListener;
    private MediaRecorder mediaRecorder;

    private File mOutput = null;

    public interface AudioRecorderListener {
        void onProgressUpdate(long duration, int amplitudeLevel);

        void onRecordComplete(File file);

        void onDurationTooShort();

        void onError();
    }

    public AudioRecordService(Context context) {
        this.mContext = context;
    }

    public void setAudioRecorderListener(AudioRecorderListener listener) {
        this.audioRecorderListener = listener;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * Runs on the Timer's own thread, so it takes the service lock before reading shared state;
     * stopRecord locks the same object, and reentrant locking lets it be called from here.
     */
    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            synchronized (AudioRecordService.this) {
                if (!isRecording) {
                    return;
                }
                long duration = System.currentTimeMillis() - startTime;

                int amplitudeLevel = getAmplitudeLevel();
                if (duration >= maxDuration) {
                    stopRecord();
                } else {
                    if (audioRecorderListener != null) {
                        audioRecorderListener.onProgressUpdate(duration, amplitudeLevel);
                    }
                }
            }
        }
    }

    /**
     * Each file is named after the current time in milliseconds with an .amr suffix; a leftover
     * file of that name is removed first.
     */
    private File generateAudioFile() {
        // 使用应用内置缓存目录
        File audioDir = new File(mContext.getCacheDir(), "audio");
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        File audioFile = new File(audioDir, System.currentTimeMillis() + ".amr");
        if (audioFile.exists()) {
            audioFile.delete();
        }
        return audioFile;
    }

    private int getAmplitudeLevel() {
        int level = 0;
        if (mediaRecorder == null) {
            return level;
        }
        // getMaxAmplitude gives the peak since the previous call. For example, 1000 gives
        // 20·log10(1000) = 60 dB, which is level 1. The 16-bit maximum 32767 gives about 90.3 dB,
        // which is level 8. Values of 0 or 1 stay at 0 dB, which is level 0.
        int rawAmplitude = mediaRecorder.getMaxAmplitude();
        double decibels = 0d;
        if (rawAmplitude > 1) {
            decibels = 20d * Math.log10(rawAmplitude);
        }
        // Each 4 dB band above 60 dB raises the level by one, capped at 10 from 96 dB up.
        if (decibels < 60d) {
            level = 0;
        } else if (decibels < 64d) {
            level = 1;
        } else if (decibels < 68d) {
            level = 2;
        } else if (decibels < 72d) {
            level = 3;
        } else if (decibels < 76d) {
            level = 4;
        } else if (decibels < 80d) {
            level = 5;
        } else if (decibels < 84d) {
            level = 6;
        } else if (decibels < 88d) {
            level = 7;
        } else if (decibels < 92d) {
            level = 8;
        } else if (decibels < 96d) {
            level = 9;
        } else {
            level = 10;
        }
        return level;
    }

    private void initMediaRecorder() {
        // MediaRecorder needs the source, then the output format, then the encoder in this order;
        // 8000 Hz is the narrowband AMR sampling rate.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setAudioSamplingRate(8000);

        // On a recorder error the session is torn down under the service lock and the listener
        // gets onError. The field is cleared only if it still refers to the failing recorder, so a
        // newer recorder is left alone.
        mediaRecorder.setOnErrorListener((recorder, what, extra) -> {
            Log.e(LOG_TAG, "MediaRecorder.onErrorListener: " + recorder + " " + what + " " + extra);
            synchronized (AudioRecordService.this) {
                isRecording = false;
                stopTimer();
                mOutput = null;
                if (audioRecorderListener != null) {
                    audioRecorderListener.onError();
                }
                recorder.release();
                if (mediaRecorder == recorder) {
                    mediaRecorder = null;
                }
            }
        });
    }

    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 100 ms, then one every 300 ms.
        timer.schedule(new TimeTask(), 100, 300);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops without reporting completion and deletes the partial file.
     */
    public synchronized void cancelRecord() {
        if (isRecording) {
            stopTimer();

            try {
                // A failing stop is only logged; release, state reset and file deletion happen in
                // finally either way.
                mediaRecorder.stop();
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getLocalizedMessage());
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;

                mOutput.delete();
                mOutput = null;
            }
        }
    }

    public void startRecord() {
        if (isRecording) {
            return;
        }
        mOutput = generateAudioFile();
        initMediaRecorder();
        mediaRecorder.setOutputFile(mOutput.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // isRecording is set only after prepare and start succeed; on failure the recorder and
            // file are discarded and the listener gets onError.
            isRecording = true;
            startTimer();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(LOG_TAG, "startRecord:error ", e);
            mediaRecorder.release();
            mediaRecorder = null;
            mOutput.delete();
            mOutput = null;
            if (audioRecorderListener != null) {
                audioRecorderListener.onError();
            }
        }

    }

    public synchronized void stopRecord() {
        if (isRecording) {
            // Duration is measured before stopping. With minDuration 1000, a 700 ms take is
            // deleted and onDurationTooShort fires, while a 1500 ms take goes to onRecordComplete.
            long duration = System.currentTimeMillis() - startTime;
            stopTimer();

            try {
                mediaRecorder.stop();
            } catch (Exception ex) {
                // 如果 start -> stop 时间很短,这里 stop 将会出现异常
                Log.e(LOG_TAG, ex.getLocalizedMessage());
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;

                // With no listener set, the file is neither checked against minDuration nor
                // deleted, and mOutput keeps pointing at it.
                if (audioRecorderListener != null) {
                    if (duration < minDuration) {
                        if (mOutput.delete()) {
                            Log.e(LOG_TAG, "Audio recorded duration too short, delete it.");
                        }
                        mOutput = null;
                        audioRecorderListener.onDurationTooShort();
                    } else {
                        audioRecorderListener.onRecordComplete(mOutput);
                    }
                }
            }
        }
    }

}
