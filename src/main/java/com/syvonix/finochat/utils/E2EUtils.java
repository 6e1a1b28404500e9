/*
 * Exports a session's end-to-end room keys under a password and delivers them either as a
 * media-cache URI or as a copy in the public Downloads directory. exportKeys gets the key bytes
 * from the session crypto and writes them through the media cache. For local exports it hands the
 * cached file to saveMediaIntoDownloads, which wraps saveFileInto with error toasts. saveFileInto
 * copies the file on an AsyncTask thread-pool worker and reports on the main thread, and each
 * layer forwards success and each error kind to the next callback.
 */
package com.syvonix.finochat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

public class E2EUtils {
    private static final String LOG_TAG = E2EUtils.class.getSimpleName();

    /**
     * Export the end to end room keys.
     *
     * @param session  session supporting the crypto
     * @param context  the context
     * @param password the password
     * @param isLocal  true to save the exported file into the downloads directory
     * @param callback the asynchronous callback
     */

    public static void exportKeys(final MXSession session, final Context context,
                                  final String password, final boolean isLocal,
                                  final ApiCallback<String> callback) {
        // Without a crypto module nothing is exported: the caller gets a MatrixError with code
        // EMPTY and the method returns.
        if (session.getCrypto() == null) {
            if (callback != null) {
                callback.onMatrixError(new MatrixError("EMPTY", "没有开启加密"));
            }
            return;
        }
        // The export answers through this callback; its onSuccess receives the exported key data
        // as bytes.
        session.getCrypto().exportRoomKeys(password, new ApiCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] info) {
                try {
                    ByteArrayInputStream stream = new ByteArrayInputStream(info);
                    // The bytes are written to the media cache as a text/plain file named syvonix-
                    // plus the current milliseconds. The returned string is used below as a URI
                    // whose path is that cached file.
                    String uri = session.getMediasCache().saveMedia(stream,
                            "syvonix-" + System.currentTimeMillis() + ".txt", "text/plain");
                    stream.close();

                    // For a non-local export the cache URI itself is the result, and nothing is
                    // copied.
                    if (!isLocal) {
                        callback.onSuccess(uri);
                    } else {
                        // The Downloads copy gets a local timestamp in which hyphens separate
                        // hours, minutes and seconds, so the name holds no colons.
                        final String dstFileName = "syvonix-"
                                + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(System.currentTimeMillis()) + ".txt";

                        // Uri.parse(...).getPath() turns the cache URI into a file path, so the
                        // copy reads from the cached file rather than from the byte array.
                        saveMediaIntoDownloads(context, new File(Uri.parse(uri).getPath()), dstFileName, "text/plain", new SimpleApiCallback<String>() {
                            @Override
                            public void onSuccess(String path) {
                                if (callback != null) {
                                    callback.onSuccess(path);
                                }
                            }

                            @Override
                            public void onNetworkError(Exception e) {
                                if (callback != null) {
                                    callback.onNetworkError(e);
                                }
                            }

                            @Override
                            public void onMatrixError(MatrixError e) {
                                if (callback != null) {
                                    callback.onMatrixError(e);
                                }
                            }

                            @Override
                            public void onUnexpectedError(Exception e) {
                                if (callback != null) {
                                    callback.onUnexpectedError(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures while writing to the cache or starting the copy are reported as a
                    // MatrixError with a null code and the exception's message.
                    if (callback != null) {
                        callback.onMatrixError(new MatrixError(null, e.getLocalizedMessage()));
                    }
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }

    /**
     * Save a media file into a dedicated directory.
     *
     * @param srcFile        the file to save
     * @param dstDirPath     the directory path
     * @param outputFilename the filename or null to generate one
     * @param callback       the asynchronous callback
     */
    private static void saveFileInto(final File srcFile, final String dstDirPath, final String outputFilename,
                                     final ApiCallback<String> callback) {
        // Null arguments are reported through a post to the main looper, so the callback runs
        // later on the main thread, as it does after the background copy.
        if ((srcFile == null) || (dstDirPath == null)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNetworkError(new Exception("Null parameters"));
                    }
                }
            });
        } else {
            // doInBackground runs on a worker thread and returns either the destination path or
            // the exception; onPostExecute delivers that pair on the main thread.
            AsyncTask<Void, Void, Pair<String, Exception>> task = new AsyncTask<Void, Void, Pair<String, Exception>>() {
                @Override
                protected Pair<String, Exception> doInBackground(Void... voids) {
                    String outputFileName = outputFilename;

                    FileInputStream inputStream = null;
                    FileOutputStream outputStream = null;

                    // With no name given, one is built from the source extension: photo.jpg
                    // becomes vector_<millis>.jpg. A name whose only dot is its first character,
                    // such as .nomedia, gets no extension because pos must be above 0.
                    if (null == outputFileName) {
                        String extension = "";

                        int pos = srcFile.getName().lastIndexOf(".");
                        if (pos > 0) {
                            extension = srcFile.getName().substring(pos);
                        }

                        outputFileName = "vector_" + System.currentTimeMillis() + extension;
                    }

                    // The directory type string is resolved under public external storage and
                    // created if absent; the result of mkdirs is not checked.
                    File root = Environment.getExternalStoragePublicDirectory(dstDirPath);
                    if (root != null) {
                        // create the directory
                        root.mkdirs();
                    }

                    File dstFile = new File(root, outputFileName);

                    // already exist ?
                    if (dstFile.exists()) {
                        String fileName = outputFileName;
                        String suffix = "";

                        // Collisions are resolved by numbering before the suffix: if report.txt
                        // exists, report(1).txt is tried, then report(2).txt, until a free name is
                        // found.
                        int pos = fileName.lastIndexOf(".");

                        if (pos > 0) {
                            fileName = outputFileName.substring(0, pos);
                            suffix = outputFileName.substring(pos);
                        }

                        int index = 1;

                        while (dstFile.exists()) {
                            dstFile = new File(root, fileName + "(" + index + ")" + suffix);
                            index++;
                        }
                    }

                    try {
                        dstFile.createNewFile();

                        inputStream = new FileInputStream(srcFile);
                        outputStream = new FileOutputStream(dstFile);

                        int len;
                        // Copies in 10 KB chunks until read returns -1 at end of file.
                        byte[] buffer = new byte[10 * 1024];

                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }

                        return new Pair<>(dstFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                        return new Pair<>(null, e);
                    } finally {
                        // A return in finally replaces the try block's result, so a failure while
                        // closing turns an otherwise finished copy into an error result.
                        try {
                            if (null != inputStream) {
                                inputStream.close();
                            }

                            if (null != outputStream) {
                                outputStream.close();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "## saveFileInto(): Exception Msg=" + e.getMessage());
                            return new Pair<>(null, e);
                        }
                    }
                }


                @Override
                protected void onPostExecute(Pair<String, Exception> result) {
                    if (callback != null) {
                        // result.first is non-null only on success; any copy exception, I/O errors
                        // included, reaches the caller as onNetworkError.
                        if (result == null) {
                            callback.onNetworkError(new Exception("Null parameters"));
                        } else if (result.first != null) {
                            callback.onSuccess(result.first);
                        } else {
                            callback.onNetworkError(result.second);
                        }
                    }
                }
            };

            try {
                // The thread-pool executor lets this copy run alongside other AsyncTasks; if
                // scheduling throws, the task is cancelled and onUnexpectedError is posted to the
                // main thread.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (final Exception e) {
                Log.e(LOG_TAG, "## saveFileInto() failed " + e.getMessage());
                task.cancel(true);

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onUnexpectedError(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies a file into the public Downloads directory under dstFileName; each failure shows a
     * long Toast with its message on the given context before it is forwarded to callback.
     */
    @SuppressLint("NewApi")
    private static void saveMediaIntoDownloads(final Context context,
                                               final File srcFile,
                                               final String dstFileName,
                                               final String mimeType,
                                               final SimpleApiCallback<String> callback) {
        saveFileInto(srcFile, Environment.DIRECTORY_DOWNLOADS, dstFileName, new ApiCallback<String>() {
            @Override
            public void onSuccess(String path) {
                if (callback != null) {
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }
}
