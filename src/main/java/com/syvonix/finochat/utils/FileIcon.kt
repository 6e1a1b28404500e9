/*
 * Maps file extensions to a normalized type name and to drawable icons for file lists and share
 * views. getFileType is an exact, case-sensitive whitelist check. Both icon lookups lowercase
 * their input and treat null as empty, so any unmatched or missing type falls back to the unknown
 * icon.
 */
package com.syvonix.finochat.utils

import com.syvonix.finochat.sdkcommon.R

class FileIcon {
    companion object {
        /**
         * Returns the input unchanged when it is on the list and "file" otherwise. Matching is
         * case-sensitive, so "PDF" gives "file" while "pdf" gives "pdf". "amr" is not on this
         * list, although both icon lookups accept it.
         */
        fun getFileType(type: String): String {
            val fileTypeList = listOf(
                "number", "7z", "doc", "jpg",
                "key", "mp3", "mp4", "pdf",
                "png", "ppt", "rar", "txt",
                "xls", "zip", "docx", "jpeg",
                "pptx", "xlsx", "pages"
            )

            val fileType: String
            if (fileTypeList.contains(type)) {
                fileType = type
            } else {
                fileType = "file"
            }
            return fileType
        }


        /**
         * Null becomes an empty string, which reaches the else branch; "JPEG" lowercases to "jpeg"
         * and gets the image icon. zip and rar share one drawable, while 7z has its own.
         */
        fun getFileIcon(type: String?): Int {
            var iconRes: Int

            when ((type ?: "").toLowerCase()) {
                "amr", "mp3" -> iconRes = R.drawable.sdk_file_voice
                "png", "jpg", "jpeg" -> iconRes = R.drawable.sdk_file_jpg
                "doc", "docx" -> iconRes = R.drawable.sdk_file_doc
                "txt" -> iconRes = R.drawable.sdk_file_txt
                "ppt", "pptx" -> iconRes = R.drawable.sdk_file_ppt
                "xls", "xlsx" -> iconRes = R.drawable.sdk_file_xls
                "pdf" -> iconRes = R.drawable.sdk_file_pdf
                "key" -> iconRes = R.drawable.sdk_file_key
                "number" -> iconRes = R.drawable.sdk_file_numebers
                "pages" -> iconRes = R.drawable.sdk_file_pages

                "mp4" -> iconRes = R.drawable.sdk_file_video

                "zip" -> iconRes = R.drawable.sdk_file_zip
                "rar" -> iconRes = R.drawable.sdk_file_zip
                "7z" -> iconRes = R.drawable.sdk_file_zip_7z

                else -> iconRes = R.drawable.sdk_file_unknown
            }

            return iconRes
        }

        /**
         * Same table as getFileIcon except for the audio types, which get a different drawable;
         * keep the two tables in step when adding a type.
         */
        fun getShareFileIcon(type: String?): Int {
            var iconRes: Int

            when ((type ?: "").toLowerCase()) {
                "amr", "mp3" -> iconRes = R.drawable.turkey_file_mp3
                "png", "jpg", "jpeg" -> iconRes = R.drawable.sdk_file_jpg
                "doc", "docx" -> iconRes = R.drawable.sdk_file_doc
                "txt" -> iconRes = R.drawable.sdk_file_txt
                "ppt", "pptx" -> iconRes = R.drawable.sdk_file_ppt
                "xls", "xlsx" -> iconRes = R.drawable.sdk_file_xls
                "pdf" -> iconRes = R.drawable.sdk_file_pdf
                "key" -> iconRes = R.drawable.sdk_file_key
                "number" -> iconRes = R.drawable.sdk_file_numebers
                "pages" -> iconRes = R.drawable.sdk_file_pages
                "mp4" -> iconRes = R.drawable.sdk_file_video
                "zip" -> iconRes = R.drawable.sdk_file_zip
                "rar" -> iconRes = R.drawable.sdk_file_zip
                "7z" -> iconRes = R.drawable.sdk_file_zip_7z

                else -> iconRes = R.drawable.sdk_file_unknown
            }

            return iconRes
        }
    }


}
