/*
 * Reads audio durations in milliseconds with MediaMetadataRetriever, keeps the results for the
 * last 30 looked-up paths in an LRU cache, and formats durations as minutes and seconds.
 */
package com.syvonix.finochat.utils;

import android.media.MediaMetadataRetriever;
import android.util.LruCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MediaMetaDataUtils {
   private static final String LOG_TAG = "MediaMetaDataUtils";
   private static final DateFormat MINI_SEC_FORMAT = new SimpleDateFormat("mm:ss", Locale.ROOT);
   private static final LruCache<String, Long> durationCache = new LruCache<>(30);

   static {
      // With GMT the millisecond count formats as elapsed time with no zone offset; e.g. 65000
      // gives "01:05". Hours are not shown, so 3665000 also gives "01:05".
      MINI_SEC_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
   }

   public static String formatDuration(long duration) {
      return MINI_SEC_FORMAT.format(Long.valueOf(duration));
   }

   public static long getAudioFileDuration(String audioFilePath) {
      Long durationLong = durationCache.get(audioFilePath);
      if(null != durationLong) {
         return durationLong.longValue();
      } else {
         try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
               retriever.setDataSource(audioFilePath);
               // Key 9 is METADATA_KEY_DURATION.
               long duration = Long.parseLong(retriever.extractMetadata(9));
               durationCache.put(audioFilePath, Long.valueOf(duration));
               return duration;
            } finally {
               retriever.release();
            }
         } catch (Exception e) {
            // Failures return 0 and are not cached, so the next call for that path tries again.
            Log.e("MediaMetaDataUtils", "getAudioFileDuration", e);
            return 0L;
         }
      }
   }

   public static String getAudioFileDurationStr(String audioFilePath) {
      return formatDuration(getAudioFileDuration(audioFilePath));
   }
}
