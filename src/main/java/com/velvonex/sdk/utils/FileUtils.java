/*
 * Helpers for file I/O on Android: copying files, reading text from raw resources and assets,
 * writing a stream to a content Uri, building a shareable Uri for a File, and reading MediaStore
 * columns for a content Uri. Several methods take the app context from AndroidManager.getIns(), so
 * that context must be set before they run. Failures are handled per method: copy rethrows
 * unchecked, the text readers return empty or partial text, write2File returns false, and the two
 * query methods return null.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * FileUtils
 */
public class FileUtils {

    /**
     * 复制文件
     *
     * @param sourceFile 源文件
     * @param destFile   目标文件
     */
    public static void copy(File sourceFile, File destFile) {
        // An exception during the copy is rethrown unchecked once both streams are closed, so the
        // caller can tell a partial or failed copy. FileOutputStream truncates an existing destFile.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte file is written
            // as chunks of 1024, 1024 and 452 bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads a raw resource line by line and appends "\n" after each line, so "\r\n" endings become
     * "\n" and non-empty text always ends in a newline. Any exception is logged and "" is
     * returned. InputStreamReader is built without a charset, so it decodes with the platform
     * default, unlike getAssetsFile.
     */
    public static String getRawText(Context context, int resId) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getResources().openRawResource(resId);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line + "\n");
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("getRawText error " + e);
            return "";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * dec: get the text from file in assets
     *
     * @param fileName
     */
    public static String getAssetsFile(String fileName) {
        // Lines are joined with no separator, so an asset holding "a\nb" is returned as "ab". On
        // an error the text read so far is returned, which is "" if the asset could not be opened.
        // Decoding is UTF-8.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStream is = null;
        Context context = AndroidManager.getIns().getContext();
        try {
            is = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line);
            }
        } catch (Exception e) {
            Log.e("getAssetsFile error " + fileName + "--" + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return builder.toString();
    }

    public static Uri uriFromFile(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = AndroidManager.getIns().getContext();
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Copies the whole input stream to the stream the ContentResolver opens for uri, flushing
     * after each chunk of up to 1024 bytes. It returns true only when end of stream is reached,
     * and false with a log line on any exception. The caller's input stream is closed here only on
     * the success path.
     */
    public static boolean write2File(Context context, Uri uri, InputStream is) {
        OutputStream os = null;
        try {
            os = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[1024];
            int temp = -1;
            do {
                temp = is.read(buffer);
                if (temp != -1) {
                    os.write(buffer, 0, temp);
                    os.flush();
                }
            } while (temp != -1);

            is.close();
            os.close();
        } catch (Exception e) {
            Log.d("save image error, msg is " + e.getMessage());
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * Returns null for a null Uri, when the provider returns no cursor or no row, or when the DATA
     * column is empty. In those cases callers get no File.
     */
    public static File getFileFromContentUri(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        File file = null;

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Context mContext = AndroidManager.getIns().getContext();
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null,null);
        if (cursor != null) {
            // Only the first row's DATA value is used, and the cursor is closed before the File is
            // built.
            String data = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(proj[0])) : null;
            cursor.close();
            if (!TextUtils.isEmpty(data)) {
                file = new File(data);
            }
        }
        return file;
    }

    /**
     * Reads DISPLAY_NAME and SIZE from the first row into a FileInfo. If the cursor has no row,
     * the reads throw, and the outer catch returns null. A null Uri or a null cursor also gives
     * null.
     */
    public static FileInfo getFileInfoFromContentUri(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        FileInfo fileInfo = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
            Context context = AndroidManager.getIns().getContext();
            Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                    long size = cursor.getLong(cursor.getColumnIndex(filePathColumn[2]));
                    fileInfo = new FileInfo(name, size);
                } finally {
                    // Runs even when a read throws, so the cursor is closed before the exception
                    // reaches the outer catch.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * 判断文件大小是否超过规定值；
     * @param max_limit 仅仅单位为 M
     * @return 超过返回true
     */
    public static boolean checkMaxSize(long fileSize , int max_limit){
        // max_limit is in megabytes. Using 1024L makes the product long arithmetic, so large
        // limits cannot overflow int. For example, 5 becomes 5,242,880 bytes, and a file of
        // exactly that size returns false because the test is strictly greater.
        long mb = max_limit * 1024L * 1024;
        return fileSize > mb;
    }
}
