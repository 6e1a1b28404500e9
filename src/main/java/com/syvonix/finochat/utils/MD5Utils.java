/*
 * Hashes text with MD5 or SHA-256 and returns the digest as lowercase hex, two characters per
 * byte. getDigestString does the hashing for both and returns null when the algorithm is not
 * available.
 */
package com.syvonix.finochat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
   private static final String ALGORITHM_MD5 = "MD5";
   private static final String ALGORITHM_SHA_256 = "SHA-256";
   private static final String[] HEX_DIGITS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

   public static String byteToHex(byte b) {
      StringBuilder sb = new StringBuilder();
      // Masking with 240 removes sign extension before the shift; e.g. byte -1 gives 240 >> 4 = 15
      // and 15, so "ff", and 26 gives "1a".
      sb.append(HEX_DIGITS[(b & 240) >> 4]).append(HEX_DIGITS[b & 15]);
      return sb.toString();
   }

   public static String bytesToHex(byte[] bytes) {
      return bytesToHex(bytes, 0, bytes.length);
   }

   public static String bytesToHex(byte[] bytes, int start, int length) {
      StringBuilder hex = new StringBuilder();
      // Covers indices start to start + length - 1; a range past the end of the array throws
      // ArrayIndexOutOfBoundsException.
      int end = start + length;

      for(int i = start; i < end; ++i) {
         hex.append(byteToHex(bytes[i]));
      }

      return hex.toString();
   }

   public static String getDigestString(byte[] plainTextBytes, String algorithm) {
      try {
         MessageDigest digest = MessageDigest.getInstance(algorithm);
         if(null != digest) {
            digest.update(plainTextBytes);
            return bytesToHex(digest.digest());
         }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }

      return null;
   }

   public static String getMD5String(String plainText) {
      // getBytes uses the platform default charset, so non-ASCII text is hashed as that charset's
      // bytes.
      byte[] plainTextBytes = plainText.getBytes();
      return getDigestString(plainTextBytes, "MD5");
   }

   public static String getSha256String(String plainText) {
      byte[] plainTextBytes = plainText.getBytes();
      return getDigestString(plainTextBytes, "SHA-256");
   }
}
