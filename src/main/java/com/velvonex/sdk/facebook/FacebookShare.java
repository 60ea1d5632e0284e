/*
 * Shares content through the Facebook SDK for a lazily created singleton and reports each outcome
 * as a status code and string through ApiCallBack. Both share overloads go to choiceShareWay. It
 * picks one way to share from the FacebookShareParams fields: a photo dialog, a link dialog, a
 * page opened by intent, or a game request to friends. The dialogs register on one shared
 * CallbackManager with FACEBOOK_SOCIAL_REQUEST_CODE. Their callbacks fire only when the host
 * forwards activity results to onActivityResult. sharePage needs no callback and reports success
 * as soon as the intent starts.
 */
package com.velvonex.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.social.IShareParams;
import com.velvonex.sdk.iapi.social.ISocial;
import com.velvonex.sdk.social.FacebookShareParams;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.Arrays;
import java.util.List;

public class FacebookShare implements ISocial {

    /**
     * Passed to every dialog's registerCallback. onActivityResult forwards only results carrying
     * this code.
     */
    public static final int FACEBOOK_SOCIAL_REQUEST_CODE = 0x01;
    /**
     * Lazily created by getInstance; there is no locking.
     */
    private static FacebookShare mInstance;

    /**
     * One manager is shared by the link, photo and friend dialogs. It is created on the first
     * share that shows a dialog.
     */
    private CallbackManager mCallbackManager;

    private FacebookShare() {

    }

    public static FacebookShare getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookShare();
        }

        return mInstance;
    }

    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void share(IShareParams params, ApiCallBack<String> back) {
        // Uses the activity that AndroidManager reports as current instead of a caller-supplied
        // one.
        choiceShareWay(AndroidManager.getIns().getCurrActivity(), params, back);
    }

    @Override
    public void share(Activity activity, IShareParams params, ApiCallBack<String> back) {
        Log.d("share id");
        choiceShareWay(activity, params, back);
    }

    /**
     * 调用facebook分享的具体方式. 根据 IShareParams 不同参数判断调用不同的第三方 api
     *
     * @param activity context
     * @param params   分享参数
     */
    private void choiceShareWay(Activity activity, IShareParams params, ApiCallBack<String> back) {

        // Fields are checked in a fixed priority: bitmap bytes, content URL, page id, then
        // message. The first one set wins, so params with both a URL and a message share only the
        // link.
        if (params instanceof FacebookShareParams) {
            FacebookShareParams callParams = (FacebookShareParams) params;
            if (callParams.getBitmapByte() != null) {
                sharePhoto(activity, callParams.getBitmapByte(), back);
            } else if (!TextUtils.isEmpty(callParams.getContentUrl()) ) {
                shareLink(activity, callParams.getContentUrl(), callParams.getTitle(), back);
            } else if (!TextUtils.isEmpty(callParams.getPageId())) {
                sharePage(callParams.getPageId(), back);
            } else if (!TextUtils.isEmpty(callParams.getMessage())) {
                shareFriend(activity, callParams.getMessage(), back);
            } else {
                // With none of them set there is nothing to share: 302 with a null payload.
                back.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, null);
            }
        } else {
            Log.d("IShareParams is not FacebookShareParams");
            // Any other IShareParams type also fails with a null payload.
            back.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, null);
        }
    }

    /**
     * 分享链接
     *
     * @param activity    context
     * @param contentUrl  分享 url
     * @param title       分享描述
     * @param apiCallBack 回调方法
     */
    public void shareLink(final Activity activity, String contentUrl, String title, final ApiCallBack<String> apiCallBack) {
        // Public entry point, so it checks the URL again; an empty URL fails with a text payload
        // and shows no dialog.
        if (TextUtils.isEmpty(contentUrl)) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "contentUrl 不能为空");
            return;
        }

        // When the SDK cannot show a link dialog, the call fails with a null payload and creates
        // no manager.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            initFacebook();
            ShareDialog shareDialog = new ShareDialog(activity);
            // The callback must be registered before show; otherwise the forwarded result would
            // have no listener.
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("Facebook share onSuccess");
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, null);
                }

                @Override
                public void onCancel() {
                    Log.d("Facebook share onCancel");
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, null);
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    Log.d("Facebook share onError");
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, error.toString());
                }
            }, FACEBOOK_SOCIAL_REQUEST_CODE);

            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(contentUrl));
            // The title becomes the quote only when it is non-empty; otherwise the link is shared
            // without one.
            if (!TextUtils.isEmpty(title)) {
                builder.setQuote(title);
            }

            shareDialog.show(builder.build());
        } else {
            Log.d("Facebook ShareDialog can not show");
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, null);
        }
    }

    /**
     * 分享粉丝页
     *
     * @param pageId 分享粉丝页的 id
     * @param back   回调
     */
    public void sharePage(String pageId, ApiCallBack<String> back) {
        // The plain web address is built by appending the id; it is also the fallback on every
        // non-app path.
        String pageUrl = "https://www.facebook.com/" + pageId;
        Context context = AndroidManager.getIns().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from a Context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(Constants.PkgName.FACEBOOK, 0);
            // An enabled app is opened by deep link, and the link form depends on whether its
            // version code reaches the threshold. A disabled app gets the plain web address.
            if (info.enabled) {
                if (context.getPackageManager().getPackageInfo(Constants.PkgName.FACEBOOK, 0).versionCode >= 3002850) {
                    intent.setData(Uri.parse("fb://facewebmodal/f?href=" + pageUrl));
                } else {
                    intent.setData(Uri.parse("fb://page/" + pageId));
                }
            } else {
                intent.setData(Uri.parse(pageUrl));
            }
            context.startActivity(intent);
            back.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, "");
        } catch (Exception e) {
            e.printStackTrace();
            intent.setData(Uri.parse(pageUrl));
            context.startActivity(intent);
            back.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, "");
        }
    }

    /**
     * 分享图片
     *
     * @param activity      对应的 activity
     * @param bitmapBytes   分享的图片 bytes[]
     * @param apiCallBack   回调
     */
    public void sharePhoto(Activity activity, byte[] bitmapBytes, final ApiCallBack<String> apiCallBack) {

        // An empty array fails without a dialog; its message ends in "[]" from Arrays.toString.
        if(bitmapBytes.length != 0)
        {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                initFacebook();

                // decodeByteArray returns null for bytes that are not a decodable image; that null
                // is what the later null checks cover.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Facebook share onSuccess");
                        // The bitmap is recycled in each of the three outcomes, after the dialog
                        // has finished with it.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, null);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Facebook share onCancel");
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                        Log.d("Facebook share onError");
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, error.toString());
                    }
                }, FACEBOOK_SOCIAL_REQUEST_CODE);

                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                shareDialog.show(content);
            } else {
                Log.d("Facebook ShareDialog can not show");
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, null);
            }
        }
        else
        {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL,"研发传入图片数组异常:"+Arrays.toString(bitmapBytes));
        }


    }

    /**
     * 分享到好友
     *
     * @param activity      对应 activity
     * @param message       请求消息
     * @param apiCallBack   回调
     */
    public void shareFriend(Activity activity, String message, final ApiCallBack<String> apiCallBack) {

        // The friend path shows its dialog without a canShow check.
        initFacebook();

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                List<String> requestRecipients = result.getRequestRecipients();
                // Success needs a request id and at least one recipient; otherwise it reports FAIL
                // with an empty string.
                if (TextUtils.isEmpty(requestId) || requestRecipients == null || requestRecipients.isEmpty()) {
                    Log.d("shareFriend error:requestId or RequestRecipients is null");
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "");
                } else {
                    // The request id and recipients are serialized with Gson and returned as the
                    // success payload.
                    FacebookFriend friend = new FacebookFriend(requestId, requestRecipients);
                    Gson gson = new Gson();
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, gson.toJson(friend));
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error both return an empty string; the error detail goes only to the
                // log.
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("shareFriend error:" + error.toString());
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "");
            }
        }, FACEBOOK_SOCIAL_REQUEST_CODE);
        requestDialog.show(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null manager means no dialog has been shown yet, so the result is dropped.
        if (requestCode == FACEBOOK_SOCIAL_REQUEST_CODE) {
            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
