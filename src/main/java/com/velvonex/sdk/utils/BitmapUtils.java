/*
 * Bitmap helpers that render a view into a white-backed bitmap, decode a resource, save a bitmap
 * as JPEG to the shared gallery, cache a downloaded image by URL hash, and write raw image bytes
 * to a PNG file whose Uri is returned. Saving goes through MediaStore on Android 10 and above, and
 * through direct files plus a media scan broadcast below that. downloadImg fetches with Glide on
 * an RxJava io thread. It reports code 0 on success and code 1 on failure through the callback and
 * never throws.
 */
package com.velvonex.sdk.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.DownloadResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static Bitmap getBitmap(View view) {
        // The drawing cache is turned on only for this capture and destroyed right after the
        // bitmap is drawn.
        view.setDrawingCacheEnabled(true);
        // 获取view的drawing cache
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = loadBitmapFromView(view);
        view.destroyDrawingCache();
        return bitmap;
    }

    public static Bitmap fromResToBitmap(int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so a 100x100 resource takes
        // 20,000 bytes rather than 40,000.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(AndroidManager.getIns().getContext().getResources(), drawableId, options);
    }

    public static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        // Width and height come from the last layout. A view not yet laid out reports 0, and
        // createBitmap then throws IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    public static Boolean saveImageToGallery(Context context, Bitmap bmp) {
        Boolean isSuccess = false;
        if (context == null || bmp == null) {
            return isSuccess;
        }
        // From Android 10 the image is inserted through MediaStore into Pictures/<package name>.
        // The result returned is whatever FileUtils.write2File reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = System.currentTimeMillis() + ".jpg";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ApkInfo.getApkPackageName());
            Uri external = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality, and the whole encoded image is held in
            // memory before it is written.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            return FileUtils.write2File(context, external, bais);
        } else {
            // 首先保存图片
            File appDir;
            // Without write permission the image goes to the app-specific external directory.
            // Otherwise it goes to a folder named after the package at the root of external
            // storage.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                appDir = new File(context.getExternalFilesDir(null).getPath());
            } else {
                appDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
            }
            // mkdir creates only the last directory level. If it fails, saving stops and returns
            // false.
            if (!appDir.exists() && !appDir.mkdir()) {
                return isSuccess;
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                Log.e("saveImageToGallery error " + e);
                e.printStackTrace();
                return isSuccess;
            }
            Log.d("图库位置  ==   " + file.getAbsolutePath());
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        // Only the pre-Android-10 path reaches this line after writing, because the MediaStore
        // path has already returned.
        return true;
    }


    /**
     * 下载图片
     */
    public static void downloadImg(final Context context, final String imgUrl, final ApiCallBack<DownloadResult> apiCallBack) {
        try {
            File appDir;
            // Downloads are cached in the app-specific external files directory. If that directory
            // is unavailable, getExternalFilesDir returns null, and the exception that follows is
            // caught at the end and reported as code 1.
            appDir = context.getExternalFilesDir(null);
            if (!appDir.exists() && !appDir.mkdir()) {
                apiCallBack.onFinished(1, new DownloadResult("path error"));
                Log.d("path error");
                return;
            }
            // If imgUrl is already the path of an existing local file, it is returned as is with
            // no download.
            File localFile = new File(imgUrl);
            if (localFile.exists()) {
                apiCallBack.onFinished(0, new DownloadResult(localFile));
                return;
            }
            // The cache key is the MD5 of the full URL, so the same URL always maps to the same
            // file and a repeat call skips the download.
            String fileName = MD5Utils.md5(imgUrl) + ".jpg";
            final File file = new File(appDir, fileName);
            if (file.exists()) {
                apiCallBack.onFinished(0, new DownloadResult(file));
                return;
            }
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> e) throws Exception {
                    // Glide's get() blocks until the download finishes, which is why this runs on
                    // the io scheduler. Errors thrown here reach the error consumer below.
                    e.onNext(Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Consumer<File>() {
                @Override
                public void accept(File downloadedFile) throws Exception {
                    try {
                        if (downloadedFile == null) {
                            apiCallBack.onFinished(1, new DownloadResult("file is null"));
                            Log.d("file is null");
                            return;
                        }
                        // Copying Glide's downloaded file to the MD5-named file means the next
                        // call for the same URL is a cache hit.
                        FileUtils.copy(downloadedFile, file);
                        apiCallBack.onFinished(0, new DownloadResult(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("downloadImg is error " + e.getMessage());
                        apiCallBack.onFinished(1, new DownloadResult(e.getMessage()));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    // Download errors report code 1 with the throwable's message.
                    apiCallBack.onFinished(1, new DownloadResult(e.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Synchronous failures before the download starts also report code 1.
            apiCallBack.onFinished(1, new DownloadResult(e.getMessage()));
        }
    }


    public static Uri BitmapToUri(byte[] bitmapByte) {
        try {
            // Null or empty input returns null without touching storage.
            if (bitmapByte == null || bitmapByte.length == 0) {
                return null;
            }
            // decodeByteArray returns null for undecodable bytes. The NullPointerException raised
            // at compress is caught, and the method returns null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            // 首先保存图片
            File appDir;
            appDir = AndroidManager.getIns().getContext().getExternalFilesDir(null);
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(appDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so compress ignores the quality value 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            }
            // 最后返回图片地址
            return FileUtils.uriFromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void glideImageview(Context context, String url, ImageView imageView) {
        // Glide loads asynchronously, and the request is tied to the given context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }
}
