/*
 * A lazily created singleton that picks a login route through callbacks, based on protocol
 * consent, the switch-account flag in SdkInfo and the account state in AccountManager. The Japan
 * variant can poll twice, about 500 ms apart, for the last login account while a progress dialog
 * is shown. Its subscription is stored in mDisposable on the shared instance. upLoadFile starts
 * all uploads at once and reports the collected URLs through a callback on the main thread.
 * setRxJavaErrorHandler installs a process-wide RxJava error handler.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.widget.DialogHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RxUtil {

    private static RxUtil instance;
    /**
     * Holds the subscription of the most recent polling run; a second call made while one is
     * pending replaces it.
     */
    private Disposable mDisposable;

    private RxUtil() {
    }

    public static RxUtil getInstance() {
        // The lock on the class stops two threads from each creating an instance on first use.
        synchronized (RxUtil.class) {
            if (instance == null) {
                instance = new RxUtil();
            }
        }
        return instance;
    }

    /**
     * 判断跳转那个登录界面
     */
    public void judgeWhichAtyGoTo(final JudgeCallback callback) {
        //前面是否同意协议的处理
        if (!AccountManager.newInstance().isUserConfirmProtocol()) {
            // The protocol check comes first and returns, so no other route fires until consent is
            // recorded.
            callback.goToProtocol();
            return;
        }

        // Exactly one callback fires per call.
        if (AccountManager.newInstance().judgeAccountAvailable()) {
            Log.d("goToAutoLogin");
            callback.goToAutoLogin();
        } else {
            callback.goToIndexLogin();
        }
    }

    /**
     * 判断日本跳转那个登录界面， 判断方式不一样
     */
    public void judgeJapanWhichAtyGoTo(Context ctx, final JapanJudgeCallback callback) {
        //前面是否同意协议的处理
        if (!AccountManager.newInstance().isUserConfirmProtocol()) {
            callback.goToProtocol();
            return;
        }

        //需要看是否有切换账号操作，如果有，那么跳转到index
        if (SdkInfo.get().isSwitchAccount()) {
            // A pending account switch sends the user to index login even when a stored account is
            // usable.
            callback.goToIndexLogin();
        } else {
            //无切换账号行为
            if (AccountManager.newInstance().judgeAccountAvailable()) {
                callback.goToAutoLogin();
            } else {
                DialogHelper.showProgressDialog(ctx, R.string.jh_last_account_loading);
                //查询是否有上次登录账号
                AccountManager.newInstance().initLastLoginAccount();
                // Emits 0 at once and 1 after 500 ms, then completes, so availability is checked
                // about twice before giving up.
                Observable.intervalRange(0, 2, 0, 500, TimeUnit.MILLISECONDS)
                        .take(2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Long, Boolean>() {
                            // The map sits after observeOn, so judgeAccountAvailable runs on the
                            // main thread.
                            @Override
                            public Boolean apply(Long aLong) throws Exception {
                                return AccountManager.newInstance().judgeAccountAvailable();
                            }
                        })
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                Log.d("onNext done ++ " + aBoolean);
                                // A false tick is ignored. If both ticks are false, onComplete
                                // routes to the random user screen.
                                if (!aBoolean) {
                                    return;
                                }
                                // Disposing stops the second tick and the completion event, so
                                // only one callback fires for this run.
                                if (!mDisposable.isDisposed()) {
                                    mDisposable.dispose();
                                }
                                DialogHelper.hideProgressDialog();
                                // Availability is checked again here instead of reusing aBoolean.
                                if (!AccountManager.newInstance().judgeAccountAvailable()) {
                                    callback.goToRandomUser();
                                } else {
                                    callback.goToAutoLogin();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("onError ++ " + e.getMessage());
                                // An error is routed the same way as finding no account.
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                Log.d("onComplete ++ has not last account");
                                if (!mDisposable.isDisposed()) {
                                    mDisposable.dispose();
                                }
                                DialogHelper.hideProgressDialog();
                                callback.goToRandomUser();
                            }
                        });
            }

        }

        // Runs right after subscribing, before any polling tick arrives, so the switch flag is
        // cleared on every path except the protocol return.
        SdkInfo.get().setSwitchAccount(false);

    }

    /**
     * 设置全局未捕捉异常处理
     */
    public void setRxJavaErrorHandler() {
        // Errors that RxJava cannot deliver to an observer, for example one raised after disposal,
        // are printed here instead of reaching the default handler, which rethrows them and can
        // crash the app.
        RxJavaPlugins.setErrorHandler(e -> e.printStackTrace());
    }

    public interface JudgeCallback {
        void goToProtocol();

        void goToAutoLogin();

        void goToIndexLogin();
    }

    public interface JapanJudgeCallback {
        void goToProtocol();

        void goToAutoLogin();

        void goToIndexLogin();

        void goToRandomUser();
    }
    /**
     * 上传文件,异步处理,结果按完成时间顺序排列
     */
    public void upLoadFile(List<upFileBean>upFileBeans, ApiCallBack<ArrayList<String>>apiCallBack){
        // Filled on the main thread in the order uploads finish, not in input order.
        ArrayList<String> urlsTemp = new ArrayList<>();
        // The inner observables never complete. Success is only detected when the count of results
        // reaches the input size, so an empty list is answered here.
        if (upFileBeans.isEmpty()) {
            apiCallBack.onFinished(0, urlsTemp);
            return;
        }
        // flatMap subscribes to every inner observable at once, so all uploads run concurrently,
        // and each one emits at most one URL.
        Observable.fromIterable(upFileBeans)
                .flatMap((Function<upFileBean, ObservableSource<String>>) upFileBean ->
                        Observable.create(e ->
                                VelvonexHttpHelper.getInstance().upLoadFile(upFileBean,new ApiCallBack<String>() {
                                    @Override
                                    public void onFinished(int err_code, String s) {
                                        // A failed upload ends the stream with an error, so the
                                        // caller gets code 1.
                                        if (err_code != 0) {
                                            e.tryOnError(new Exception(s));
                                            return;
                                        }
                                        e.onNext(s);
                                    }
                                })))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            urlsTemp.add(s);
                            // Success is reported when the count reaches the input size. Each
                            // input entry counts separately, so three beans give three URLs before
                            // the callback fires.
                            if(urlsTemp.size()==upFileBeans.size()){
                                apiCallBack.onFinished(0,urlsTemp);
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            // The error ends the stream, so the caller gets the URLs collected
                            // before the failure, and later uploads add nothing.
                            apiCallBack.onFinished(1,urlsTemp);
                        }
                );
    }
}
