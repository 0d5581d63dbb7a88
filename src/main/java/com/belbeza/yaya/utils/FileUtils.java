package com.belbeza.yaya.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.belbeza.yaya.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String FILE_PROVIDER = "com.belbeza.yaya.fileProvider";

    /**
     * The folder relDir under external storage, created when missing.
     */
    public static File creatSDDir(String relDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes content as UTF-8 to path, replacing the file.
     */
    public static void saveToSDCard(String path, String content) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        }
    }

    private static File objectFile(String name) {
        return new File(MyApp.getInstance().getFilesDir(), name);
    }

    /**
     * Reads an object kept by saveObjectFile; null if there is none or it does not parse.
     */
    public static <T> T getObjectFile(String name, Class<T> cls) {
        File file = objectFile(name);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return MyApp.getGson().fromJson(reader, cls);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps obj as JSON in the app's private files under name.
     */
    public static synchronized void saveObjectFile(String name, Object obj) {
        try {
            saveToSDCard(objectFile(name).getPath(), MyApp.getGson().toJson(obj));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A content Uri other apps can open for file: on N and later through the app's FileProvider.
     */
    static Uri uriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The media store Uri of an image file, which is registered there first if it is not yet; from Q
     * on, where only the media store sets file paths, such a file is served by the FileProvider.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return uriForFile(context, file);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Saves the bitmap and lets the gallery pick it up.
     */
    public static void SavaImage(Context context, Bitmap bitmap, File file) {
        BitmapUtils.saveBitmapToFile(bitmap, file.getAbsolutePath());
        if (context != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Copies an asset to dstDir/dstName and returns the copy's path, or null on failure.
     */
    public static String copy(Context context, String assetName, String dstDir, String dstName) {
        File out = new File(dstDir, dstName);
        out.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }

    /**
     * The app's own folder on external storage.
     */
    public static String getAppDataDir() {
        return creatSDDir("yyband").getAbsolutePath();
    }

    /**
     * Draws the laid-out view over bgColor into yyband/snapshot.png and returns its path.
     */
    public static String createSnapshot(View view, int bgColor) {
        Bitmap bitmap = BitmapUtils.loadBitmapFromView(view);
        new Canvas(bitmap).drawColor(bgColor, PorterDuff.Mode.DST_OVER);
        String path = new File(getAppDataDir(), "snapshot.png").getAbsolutePath();
        BitmapUtils.saveBitmapToFile(bitmap, path);
        return path;
    }
}
