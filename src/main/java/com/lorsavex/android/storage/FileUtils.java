/*
 * Gathers file helpers: content Uris for sharing, a writable storage directory, saving text and
 * view screenshots, and appending text to a file. The saving methods return at once, do their I/O
 * on a TaskRunner background thread and report through Callback, posting most results to the main
 * thread. Saved files go under getStorageDir, into a subfolder named by the app_name string, with
 * names from timestamp. appendToFile runs synchronously; BackupManager writes backups through it.
 */
package com.lorsavex.android.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lorsavex.android.R;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.time.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FileUtils {

    /**
     * Returns a Uri for the file that another app can open, or null if one cannot be built.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        try {
            // From Android N on, exposing a raw file Uri to another app throws
            // FileUriExposedException, so a FileProvider Uri is used. The authority string must
            // match the provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.lorsavex.android.FileProvider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            Logger.logError(e);
            uri = null;
        }
        return uri;
    }

    /**
     * Returns the public external directory of the given type when external storage is mounted;
     * otherwise it returns the app-specific external directory. Returns null when no directory can
     * be obtained.
     */
    public static File getStorageDir(String type) {
        File publicDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                publicDir = Environment.getExternalStoragePublicDirectory(type);
            } else {
                // getExternalFilesDir can return null. The exists call below then throws
                // NullPointerException, which is caught, and the method returns null; callers
                // check for that.
                publicDir = BaseApplication.getInstance().getExternalFilesDir(type);
            }

            // An existing directory is returned at once. A plain file at that path is deleted so
            // that mkdirs can create a directory in its place.
            if (publicDir.exists()) {
                if (publicDir.isFile()) {
                    publicDir.delete();
                } else {
                    return publicDir;
                }
            }
            // The result of mkdirs is not checked, so the directory is returned even if it could
            // not be created.
            publicDir.mkdirs();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return publicDir;
    }

    /**
     * Has one-second resolution, so two saves within the same second get the same name, and the
     * later write replaces the earlier file.
     */
    public static String timestamp() {
        return DateFormatter.formatDateWithPattern(System.currentTimeMillis(),
                "yyyyMMddHHmmss");
    }

    /**
     * A null file saves the text to a new timestamped file in Documents instead. Otherwise the
     * file must not already exist when a callback is given.
     */
    public static void writeTextFile(final Context context, final File file, final String text, final Callback callback) {
        if (null == file) {
            FileUtils.saveTextToDocuments(context, text, callback);
            return;
        }

        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                OutputStreamWriter writer = null;
                try {

                    // When the file exists and a callback is given, onError runs directly on the
                    // background thread and the method returns. With no callback, execution goes
                    // on, and FileOutputStream truncates and overwrites the existing file.
                    if (file.exists()) {
                        if (null != callback) {
                            callback.onError(new Exception(file.getAbsolutePath() + " exists."));
                            return;
                        }
                    } else {
                        // createNewFile throws if the parent directory is missing, and the catch
                        // then reports onError.
                        file.createNewFile();
                    }

                    writer = new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset());
                    writer.write(text);
                    writer.flush();

                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSaved(file);
                            }
                        });
                } catch (final Exception e) {
                    Logger.logError(e);
                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                } finally {
                    // Also runs after the early return above, when writer is still null.
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the text to Documents, inside the app-name folder, as a timestamp-named .txt file,
     * and passes that file to onSaved.
     */
    public static void saveTextToDocuments(final Context context, final String text, final Callback callback) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                OutputStreamWriter writer = null;

                try {
                    File dir = FileUtils.getStorageDir(Environment.DIRECTORY_DOCUMENTS);
                    // getStorageDir returns null when it cannot obtain a directory; the caller
                    // gets a posted onError.
                    if (null == dir) {
                        if (null != callback) {
                            TaskRunner.postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Exception("External storage state exception."));
                                }
                            });
                        }
                        return;
                    }

                    String title = context.getString(R.string.app_name);

                    File file = new File(dir, title);
                    // A plain file with the app's name is replaced by a directory, and an existing
                    // directory is reused.
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                            file.mkdirs();
                        }
                    } else {
                        file.mkdirs();
                    }
                    file = new File(file, FileUtils.timestamp() + ".txt");

                    // A file with the same timestamp name from the same second is truncated and
                    // overwritten.
                    writer = new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset());
                    writer.write(text);
                    writer.flush();

                    final File finalFile = file;
                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSaved(finalFile);
                            }
                        });

                } catch (final Exception e) {
                    Logger.logError(e);
                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                } finally {
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

            }
        });
    }

    /**
     * Captures the view as a PNG under Pictures in the app-named subfolder, then makes it visible
     * to the media store. The view is drawn on the calling (main) thread; the file is written in
     * the background.
     */
    public static void saveScreenshot(final View view, final Callback callback) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        final Bitmap originBitmap;
        try {
            originBitmap = FileUtils.drawViewToBitmap(view);
        } catch (Exception e) {
            Logger.logError(e);
            // Drawing happens on the calling thread, so this failure is reported directly rather
            // than posted.
            if (null != callback) {
                callback.onError(e);
            }
            return;
        } finally {
            // Runs on both success and failure, releasing the drawing cache enabled above.
            view.destroyDrawingCache();
        }

        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;

                try {
                    // The context is taken from the view for the app_name string, the content
                    // resolver and the broadcast.
                    final Context context = view.getContext();

                    File dir = FileUtils.getStorageDir(Environment.DIRECTORY_PICTURES);

                    if (null == dir) {
                        if (null != callback) {
                            TaskRunner.postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Exception("External storage state exception."));
                                }
                            });
                        }
                        return;
                    }

                    String title = context.getString(R.string.app_name);

                    File file = new File(dir, title);

                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                            file.mkdirs();
                        }
                    } else {
                        file.mkdirs();
                    }
                    file = new File(file, FileUtils.timestamp() + ".png");

                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    originBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();

                    // insertImage adds a separate copy of the image to the media store. The
                    // broadcast then asks the media scanner to index the file itself at its path.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                            file.getName(), context.getString(R.string.app_name));
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                    final File finalFile = file;
                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSaved(finalFile);
                            }
                        });

                } catch (final Exception e) {
                    Logger.logError(e);
                    if (null != callback)
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

            }
        });

    }

    /**
     * Runs synchronously on the caller's thread; exportNotes calls it once per note, so each call
     * opens and closes the file.
     */
    public static void appendToFile(File file, String data) {

        FileOutputStream fos = null;
        try {
            File parent = file.getParentFile();
            // A path without a parent gives a null parent, and the resulting NullPointerException
            // is caught below.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // Append mode adds the data to the end of the file instead of truncating it.
            fos = new FileOutputStream(file, true);
            // Encoded with the default charset, the same charset importNotes uses when reading a
            // backup back.
            fos.write(data.getBytes(Charset.defaultCharset()));
            fos.flush();

        } catch (Exception e) {
            // Errors are only printed, not passed to Logger and not rethrown, so the caller cannot
            // tell that an append failed.
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

    }

    /**
     * Receives the outcome of a save: onSaved with the written file, or onError with the cause.
     */
    public interface Callback {
        void onSaved(File file);

        void onError(Exception e);
    }

    /**
     * Lays the view out in place with its current size before drawing. A zero width or height
     * makes createBitmap throw, which reaches the caller's onError.
     */
    private static Bitmap drawViewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs 1080 × 1920 × 4 =
        // 8,294,400 bytes, about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out again at its current bounds, so its size and position do not change
        // before it is drawn onto the canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

}
