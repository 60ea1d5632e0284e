/*
 * Shares content to social platforms and to LINE. shareFromId shows a progress dialog and asks the
 * server for the settings of a share id through VelvonexHttpHelper. Depending on the share type
 * and content type, it then starts a Facebook image share, a Facebook link share or a Twitter
 * share through SocialManager, and reports code 0 for success or 1 for failure to the caller. The
 * LINE methods instead open a line.me URL in a view Intent, built either from encoded text or from
 * the path of a downloaded image.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.ShareInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.DownloadResult;
import com.velvonex.sdk.social.FacebookShareParams;
import com.velvonex.sdk.social.SocialManager;
import com.velvonex.sdk.social.TwitterShareParams;
import com.velvonex.sdk.widget.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

/**
 * 分享逻辑
 */
public class ShareUtil {

    //分享统一入口 shareId分享编号
    public static void shareFromId(final Activity activity, final int shareId, final ApiCallBack<String> apiCallBack) {
        // The dialog is hidden on each path, either before the platform share starts or before
        // failure is reported.
        DialogHelper.showProgressDialog(activity, R.string.jh_google_connect_process);
        VelvonexHttpHelper.getInstance().getShareInfo(shareId, new ApiCallBack<ShareInfo>() {
            @Override
            public void onFinished(int code, ShareInfo shareInfo) {
                // A null ShareInfo or any non-zero code ends the flow with failure code 1 and
                // empty data.
                if (shareInfo == null || code != 0) {
                    DialogHelper.hideProgressDialog();
                    apiCallBack.onFinished(1, "");
                    return;
                }
                int shareType = shareInfo.getShareType();
                // shareType 1 goes to Facebook and 2 to Twitter. Any other value is reported as
                // failure, code 1.
                if (shareType == 1) {
                    //Facebook 分享
                    int contentType = shareInfo.getContentType();
                    // contentType 1 needs a non-empty image URL. If the URL is empty, the code
                    // falls past the contentType 2 check into the error branch.
                    if (contentType == 1 && !TextUtils.isEmpty(shareInfo.getImage())) {
                        //分享图片
                        BitmapUtils.downloadImg(AndroidManager.getIns().getContext(), shareInfo.getImage(), (downloadCode, result) -> {
                            DialogHelper.hideProgressDialog();
                            // downloadCode 1 reports a failed download; 0 means result holds the
                            // downloaded File.
                            switch (downloadCode) {
                                case 1:
                                    DialogHelper.hideProgressDialog();
                                    apiCallBack.onFinished(1, "");
                                    break;
                                case 0:
                                    DialogHelper.hideProgressDialog();
                                    // The file is decoded to a Bitmap and re-encoded as JPEG at
                                    // quality 100, so Facebook receives the image bytes rather
                                    // than a file or a URL.
                                    Bitmap bm = BitmapFactory.decodeFile(((File) result.getObject()).getAbsolutePath());
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    FacebookShareParams params = FacebookShareParams.create().setBitmapByte(baos.toByteArray());
                                    SocialManager.get().share(activity, params, (retCode, data) -> {
                                        Log.d("facebookShare retCode = " + retCode + ", data = " + data);
                                        // Success maps to 0, while cancel and failure both map to
                                        // 1, so the caller cannot tell a cancel from a failure.
                                        switch (retCode) {
                                            case Constants.StatusCode.FACEBOOK_SHARE_SUCCESS:
                                                apiCallBack.onFinished(0, "");
                                                break;
                                            case Constants.StatusCode.FACEBOOK_SHARE_CANCEL:
                                            case Constants.StatusCode.FACEBOOK_SHARE_FAIL:
                                                apiCallBack.onFinished(1, "");
                                                break;
                                        }
                                    });
                                    break;
                            }
                        });
                    } else if (contentType == 2) {
                        //分享连接
                        DialogHelper.hideProgressDialog();
                        // Only the link and the title go into the Facebook params for a link
                        // share.
                        FacebookShareParams params = FacebookShareParams.create().setContentUrl(shareInfo.getLink()).setTitle(shareInfo.getTitle());
                        SocialManager.get().share(activity, params, (retCode, data) -> {
                            Log.d("facebookShare retCode = " + retCode + ", data = " + data);
                            switch (retCode) {
                                case Constants.StatusCode.FACEBOOK_SHARE_SUCCESS:
                                    apiCallBack.onFinished(0, "");
                                    break;
                                case Constants.StatusCode.FACEBOOK_SHARE_CANCEL:
                                case Constants.StatusCode.FACEBOOK_SHARE_FAIL:
                                    apiCallBack.onFinished(1, "");
                                    break;
                            }
                        });
                    } else {
                        //错误分享
                        DialogHelper.hideProgressDialog();
                        apiCallBack.onFinished(1, "");
                    }
                } else if (shareType == 2) {
                    //Twitter 分享
                    DialogHelper.hideProgressDialog();
                    // Twitter gets the title, image URL, link and description together, and the
                    // image is passed as a URL without downloading it.
                    TwitterShareParams params = TwitterShareParams.create().setTitle(shareInfo.getTitle())
                            .setImageUrl(shareInfo.getImage()).setUrl(shareInfo.getLink()).setMsg(shareInfo.getDescription());
                    SocialManager.get().share(activity, params, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int code, String data) {
                            Log.d("twitterShare onFinished  " + code);
                            // The Twitter result is passed through unchanged as 0 or 1.
                            switch (code) {
                                case 0:
                                    apiCallBack.onFinished(0, "");
                                    break;
                                case 1:
                                    apiCallBack.onFinished(1, "");
                                    break;
                            }
                        }
                    });
                } else {
                    DialogHelper.hideProgressDialog();
                    apiCallBack.onFinished(1, "");
                }
            }
        });
    }

    //line分享
    public static void shareToLine(Context context,String url,String title,String subTitle){
        // An empty or null url selects a text share; otherwise the url is treated as an image to
        // download and share.
        if(TextUtils.isEmpty(url)){
            shareTextToLine(context,title,subTitle);
        }else{
            shareImageToLine(context,url);
        }
    }

    /*
     * 分享文字到line
     */
    public static void shareTextToLine(Context context,String title,String subTitle){
        try {
            // The subtitle comes first, then a newline and the title: subTitle "Go" and title "Hi"
            // give "Go\nHi", which encodes to "Go%0AHi". URLEncoder turns spaces into "+", and a
            // null part becomes the text "null".
            String shareText = subTitle + "\n" + title;
            shareText = URLEncoder.encode(shareText, "UTF-8");
            String urlStr = "https://line.me/R/msg/text/" + shareText;
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as no app handling the view Intent, is printed and otherwise
            // ignored, and the caller gets no result.
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到line
     */
    public static void shareImageToLine(Context context,String url){
        BitmapUtils.downloadImg(context, url, new ApiCallBack<DownloadResult>() {
            @Override
            public void onFinished(int code, DownloadResult result) {
                // Only a successful download opens LINE; any other code does nothing.
                if(code==0){
                    try {
                        String absolutePath = ((File) result.getObject()).getAbsolutePath();
                        // The local absolute path is appended to the URL as it is, without
                        // encoding.
                        String urlStr = "https://line.me/R/msg/image/"+absolutePath;
                        Uri uri = Uri.parse(urlStr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
