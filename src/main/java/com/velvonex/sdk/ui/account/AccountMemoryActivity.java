/*
 * Shows the username and password of an Account passed in as the "user_info" extra, both in the
 * visible fields and in a separate area meant for capture. The screen-shot button renders that
 * area to a bitmap and saves it to the gallery on an IO thread. Back on the main thread, the
 * activity then closes through killItself with result 333, whether or not the save worked. A
 * missing or non-Account extra closes it the same way at once. Back presses are ignored, so those
 * two paths are the only ways out shown here.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

public class AccountMemoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView account_text;
    private TextView account_pw;
    private Button screen_shots;
    /**
     * Container rendered to the bitmap; it holds its own copies of the account text, password text
     * and logo, filled alongside the visible ones.
     */
    private View screenShotView;
    private TextView screenShotAccount;
    private TextView screenShotPwd;

    private Account account;
    private ImageView mLogoImg;
    private ImageView mScreenShotLogoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_account_memory);
        // initView runs before initVariable here, because initVariable uses the view fields
        // (logos, text views) that initView looks up.
        initView();
        initVariable();
        initListener();
    }

    @Override
    public void initView() {
        account_text = findViewById(R.id.jh_account_text);
        account_pw = findViewById(R.id.jh_account_pw);
        screen_shots = findViewById(R.id.jh_screen_shots);
        screenShotView = findViewById(R.id.screen_shots_area);
        screenShotAccount = screenShotView.findViewById(R.id.jh_screen_shots_account_text);
        screenShotPwd = screenShotView.findViewById(R.id.jh_screen_shots_account_pw);
        mLogoImg = findViewById(R.id.jh_trigirls_logo_img);
        mScreenShotLogoImg = screenShotView.findViewById(R.id.jh_screen_shot_logo_img);
    }

    @Override
    public void initVariable() {
        if (SdkInfo.get().isDreamStar()) {
            mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
            // Both logos are swapped so the saved image matches what is on screen.
            mScreenShotLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
        }
        Intent intent = getIntent();
        Serializable data = intent.getSerializableExtra("user_info");
        if (data == null) {
            // onCreate still goes on to initListener after this return; finish only schedules the
            // close.
            killItself();
            return;
        }
        if (data instanceof Account) {
            account = (Account) data;
            initViewValues();
        } else {
            killItself();
        }
    }

    private void initViewValues() {
        // The label comes from resources, joined to the value with a bare colon, for example
        // "<label>:alice", and the same string is written to both copies.
        String accountText = getResources().getString(R.string.jh_account_common) + ":" + account.getUserName();
        String pwd = getResources().getString(R.string.jh_password_common) + ":" + account.getPassword();
        account_text.setText(accountText);
        account_pw.setText(pwd);
        screenShotAccount.setText(accountText);
        screenShotPwd.setText(pwd);
    }


    @Override
    public void initListener() {
        screen_shots.setOnClickListener(this);
    }

    /**
     * Saves guest_login as true in velvonex_file and returns result 333 with the original intent.
     */
    private void killItself() {
        // Reached from three places: no extra, an extra of the wrong type, and the end of every
        // screenshot attempt.
        Log.d("AccountMemoryActivity kill itself");
        SPUtil.saveToSharedPreferences("guest_login", true, "velvonex_file");
        this.setResult(333, getIntent());
        finish();
    }

    /**
     * Left empty so the system back button cannot dismiss the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_screen_shots) {
            screenShots();
        }
    }

    private void screenShots() {
        // Applied before the capture call so the background is in place when the view is rendered
        // to the bitmap.
        screenShotView.setBackgroundResource(R.color.jh_account_activity_bg);
        // Captured on the main thread; only the gallery write below moves to the IO scheduler.
        final Bitmap bitmap = BitmapUtils.getBitmap(screenShotView);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    Boolean result = BitmapUtils.saveImageToGallery(getApplicationContext(), bitmap);
                    // The bitmap is recycled once the save call returns, after which it must not
                    // be drawn again.
                    bitmap.recycle();
                    emitter.onNext(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("screen shot fail" + e.getMessage());
                    // A failure still emits exactly one value, so the consumer below always runs
                    // and the activity always closes.
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // Logs the outcome only; the user gets no toast about success or failure.
                        Log.d(result ? "截图成功" : "截图失败");
                        killItself();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
