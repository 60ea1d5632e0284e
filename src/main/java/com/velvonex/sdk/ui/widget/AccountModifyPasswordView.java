/*
 * Inflates a password form that either sets a first password or changes an existing one, choosing
 * the mode from the stored account's getGender() value each time confirm is pressed. The
 * constructor looks up the child views, applies the mode's texts and wires one click handler to
 * all buttons. On confirm the entered passwords are checked locally, packed into a Model with the
 * account's login source and session token, and sent through VelvonexHttpHelper.setPassword. A
 * success result swaps the form for a result panel showing the name and new password, which the
 * save button can write to the gallery as an image. back() restores the form and hands control to
 * the activity's personal center manager.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AccountModifyPasswordView extends RelativeLayout implements View.OnClickListener {

    private ImageView mBack;
    private ImageView mClose;
    protected PasswordEditTextNew mOldPassword;
    protected PasswordEditTextNew mNewPassword;
    private Button mConfirm;
    protected Context mContext;
    /**
     * Area rendered to a bitmap by screenShots; screenShotAccount and screenShotPwd are looked up
     * inside it.
     */
    private View screenShotView;
    protected TextView screenShotAccount;
    protected TextView screenShotPwd;
    private ImageView newPasswordEye, oldPasswordEye;
    /**
     * Visibility flags for the two eye toggles; each click flips one and passes it to the matching
     * field's transformStatus.
     */
    private boolean oldPasswordEyeClick = false;
    private boolean newPasswordEyeClick = false;
    private Button saveView;
    protected TextView text;
    protected TextView title;
    protected TextView pswTip;
    /**
     * changePswLayout holds the input form and pswView the result panel; changePsw and back switch
     * which of the two is visible.
     */
    protected RelativeLayout changePswLayout;
    protected RelativeLayout pswView;
    protected TextView userName;
    protected TextView userPsw;

    /**
     * The layout must be inflated before initVariable so the lookups find children, and
     * initVariable must run before initView and initListener because both use the fields it sets.
     * Overrides of the two protected init methods run here, before any subclass constructor body.
     */
    public AccountModifyPasswordView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_modify_password, this);
        initVariable();
        initView();
        initListener();

    }

    /**
     * One listener, this view, serves all six clickable views; onClick dispatches on the view id.
     */
    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        oldPasswordEye.setOnClickListener(this);
        newPasswordEye.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    // 保存图片到图库
    private void screenShots() {
        // The background is set before capture so the bitmap includes that colour.
        screenShotView.setBackgroundResource(R.color.jh_account_activity_bg);
        // The bitmap is taken on the calling thread from the current view state; only the gallery
        // write below moves to the io scheduler.
        final Bitmap bitmap = BitmapUtils.getBitmap(screenShotView);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // Any exception during the write becomes a false result, so the subscriber
                    // still receives one value.
                    emitter.onNext(BitmapUtils.saveImageToGallery(getContext(), bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("screen shot fail" + e.getMessage());
                    emitter.onNext(false);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // The result only chooses the log text; the same toast follows either way.
                        Log.d(aBoolean ? "截图成功" : "截图失败");
                        ToastUtil.showLongToast(R.string.jh_screenshot);
                    }
                });
    }

    // 修改密码
    private void modifyPassword() {
        // The first field holds the current password and the second the new one; any failed check
        // returns before a request is built.
        final String oldPassword = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        if (!StringUtil.checkInput(oldPassword)) {
            return;
        }
        if (!StringUtil.checkInput(newPassword)) {
            return;
        }
        if (!validate(oldPassword, newPassword)) {
            return;
        }

        // getUserType() is unboxed with intValue below, so the stored account must have a non-null
        // type.
        final Account account = AccountManager.newInstance().getAccount();
        final String userName = account.getUserName();

        final Model model = new Model();
        // user_name comes from the logged-in user's name here, while email and nick_name both take
        // the account's user name.
        model.getUser().setUser_name(AccountManager.newInstance().getUser().getName());
        model.getUser().setEmail(userName);
        model.getUser().setNick_name(userName);
        // Maps the account type to user_from and user_type: types 2 to 8 each get a fixed source
        // name, 8 also copies the phone number and the others copy the open id. Any other type,
        // for example 0 or 1, falls to the else branch, where a user name accepted by
        // validateEmail gives "email" with type 0 and anything else "tourist" with type 1.
        if (8 == account.getUserType().intValue()) {
            model.getUser().setUser_from("tel");
            model.getUser().setTel(account.getTel());
            model.getUser().setUser_type(8);
        } else if (3 == account.getUserType().intValue()) {
            model.getUser().setUser_from("google");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(3);
        } else if (2 == account.getUserType().intValue()) {
            model.getUser().setUser_from("facebook");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(2);
        } else if (4 == account.getUserType().intValue()) {
            model.getUser().setUser_from("naver");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(4);
        } else if (6 == account.getUserType().intValue()) {
            model.getUser().setUser_from("huawei");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(6);
        } else if (5 == account.getUserType().intValue()) {
            model.getUser().setUser_from("twitter");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(5);
        } else if (7 == account.getUserType().intValue()) {
            model.getUser().setUser_from("kakao");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(7);
        } else {
            if (StringUtil.validateEmail(userName)) {
                model.getUser().setUser_from("email");
                model.getUser().setUser_type(0);
            }else {
                model.getUser().setUser_from("tourist");
                model.getUser().setUser_type(1);
            }
        }
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        // Both passwords pass through StringUtil.generatePassword before sending; the plain new
        // password is kept only for the result panel.
        model.getUser().setOld_password(StringUtil.generatePassword(oldPassword));
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));
        // "edit" is the action string this path sends; setPassword uses the same endpoint with
        // "create".
        model.getVerify().setApi_action("edit");

        VelvonexHttpHelper.getInstance().setPassword(model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int resultCode, final LoginResult result) {
                // Code 8 shows the result panel and passes the model to
                // AccountManager.handleChangePassword2; 9 toasts the server message; any other
                // code leaves the form unchanged.
                switch (resultCode) {
                    case 8:
                        changePsw(newPassword);
                        AccountManager.newInstance().handleChangePassword2(model);
                        break;
                    case 9:
                        ToastUtil.showLongToast(result.getMessage());
                        break;
                }
            }
        });
    }

    // 设置密码
    private void setPassword() {
        // In set mode both fields take the new password, and no old_password is placed in the
        // model.
        final String oldPassword = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        if (!StringUtil.checkInput(oldPassword)) {
            return;
        }
        if (!StringUtil.checkInput(newPassword)) {
            return;
        }
        // validateSetPassword requires both fields to be equal, so in this mode the second field
        // confirms the first.
        if (!validateSetPassword(oldPassword, newPassword)) {
            return;
        }
        final Account account = AccountManager.newInstance().getAccount();
        final String userName = account.getUserName();

        final Model model = new Model();
        // Unlike modifyPassword, user_name here is the account's user name; the type mapping below
        // is the same.
        model.getUser().setUser_name(userName);
        model.getUser().setEmail(userName);
        model.getUser().setNick_name(userName);
        if (8 == account.getUserType().intValue()) {
            model.getUser().setUser_from("tel");
            model.getUser().setTel(account.getTel());
            model.getUser().setUser_type(8);
        } else if (3 == account.getUserType().intValue()) {
            model.getUser().setUser_from("google");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(3);
        } else if (2 == account.getUserType().intValue()) {
            model.getUser().setUser_from("facebook");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(2);
        } else if (4 == account.getUserType().intValue()) {
            model.getUser().setUser_from("naver");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(4);
        } else if (6 == account.getUserType().intValue()) {
            model.getUser().setUser_from("huawei");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(6);
        } else if (5 == account.getUserType().intValue()) {
            model.getUser().setUser_from("twitter");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(5);
        } else if (7 == account.getUserType().intValue()) {
            model.getUser().setUser_from("kakao");
            model.getUser().setOpenid(account.getOpenId());
            model.getUser().setUser_type(7);
        } else {
            if (StringUtil.validateEmail(userName)) {
                model.getUser().setUser_from("email");
                model.getUser().setUser_type(0);
            }else {
                model.getUser().setUser_from("tourist");
                model.getUser().setUser_type(1);
            }
        }
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getVerify().setApi_action("create");
        // Only the new password is transformed and sent.
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));
        VelvonexHttpHelper.getInstance().setPassword(model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int resultCode, final LoginResult result) {
                switch (resultCode) {
                    case 8:
                        // changePsw runs first and sets the change title and tip; the lines after
                        // it overwrite both with the set-password texts, so this order must be
                        // kept.
                        changePsw(newPassword);
                        title.setText(R.string.jh_setting_password);
                        // An empty account extra selects the no_bind_email variant of the success
                        // tip.
                        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())) {
                            pswTip.setText(R.string.jh_set_psw_success_no_bind_email);
                        } else {
                            pswTip.setText(R.string.jh_set_psw_success);
                        }
                        AccountManager.newInstance().handleChangePassword2(model);
                        break;
                    case 9:
                        ToastUtil.showLongToast(result.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Switches from the form to the result panel after a successful request and fills it. The tip
     * variant depends on whether the account's extra is empty, and the hints and title are reset
     * to the change-password texts so the form reads as change mode if it is shown again.
     */
    private void changePsw(final String newPassword) {
        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())) {
            pswTip.setText(R.string.jh_change_psw_success_no_bind_email);
        } else {
            pswTip.setText(R.string.jh_change_psw_success);
        }
        mOldPassword.setHint(R.string.jh_set_password);
        mNewPassword.setHint(R.string.jh_new_password);
        text.setVisibility(View.GONE);
        title.setText(R.string.jh_modify_password);
        changePswLayout.setVisibility(GONE);
        pswView.setVisibility(VISIBLE);
        userName.setText(AccountManager.newInstance().getUser().getName());
        userPsw.setText(newPassword);
        // Screenshot lines are built as label, colon, value: a label L and user name N give "L:N".
        final String name = getResources().getString(R.string.jh_account_common);
        final String pwd = getResources().getString(R.string.jh_password_common);
        final String account = name + ":" + AccountManager.newInstance().getUser().getName();
        final String pss = pwd + ":" + newPassword;

        screenShotAccount.setText(account);
        screenShotPwd.setText(pss);
        // Inputs are cleared last, after userPsw and the screenshot text already hold the new
        // password.
        mOldPassword.setText("");
        mNewPassword.setText("");
    }

    // 判断密码输入是否合法
    private boolean validate(String oldPassword, String newPassword) {
        // Checks run in order: current empty, current format, new empty, new format; the first
        // failure toasts and returns false, so at most one message appears. Both format failures
        // share jh_password_length_limit.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showLongToast(R.string.jh_old_password_null_limit);
            return false;
        }
        if (!StringUtil.validatePassword(oldPassword)) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showLongToast(R.string.jh_new_password_null_limit);
            return false;
        }
        if (!StringUtil.validatePassword(newPassword)) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
            return false;
        }
        return true;
    }

    // 判断密码输入是否合法（设置密码）
    private boolean validateSetPassword(String oldPassword, String newPassword) {
        // Same four checks as validate, but an empty first field reports
        // jh_new_password_null_limit, since in this mode it holds the new password; equality is
        // checked last.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showLongToast(R.string.jh_new_password_null_limit);
            return false;
        }
        if (!StringUtil.validatePassword(oldPassword)) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showLongToast(R.string.jh_new_password_null_limit);
            return false;
        }
        if (!StringUtil.validatePassword(newPassword)) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
            return false;
        }
        if (!newPassword.equals(oldPassword)) {
            ToastUtil.showLongToast(R.string.jh_password_no_same);
            return false;
        }
        return true;
    }

    protected boolean checkSetPsw() {
        // A getGender() value of 0 selects set mode; it is read from AccountManager on each call,
        // so the mode follows the stored account, which must have a non-null value.
        return AccountManager.newInstance().getAccount().getGender().intValue() == 0;
    }

    protected void initVariable() {
        // Only looks up views; subclass overrides may find their own views before calling this, as
        // the portrait variant does.
        newPasswordEye = findViewById(R.id.jh_new_password_eye);
        oldPasswordEye = findViewById(R.id.jh_old_password_eye);
        mBack = (ImageView) findViewById(R.id.jh_back);
        mClose = (ImageView) findViewById(R.id.jh_close);
        mOldPassword = (PasswordEditTextNew) findViewById(R.id.jh_old_password);
        mNewPassword = (PasswordEditTextNew) findViewById(R.id.jh_new_password);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
        screenShotView = findViewById(R.id.screen_shots_areas);
        // The two screenshot text views are searched inside screenShotView, so they must be its
        // descendants in the layout.
        screenShotAccount = screenShotView.findViewById(R.id.jh_screen_shots_account_text);
        screenShotPwd = screenShotView.findViewById(R.id.jh_screen_shots_account_pw);
        changePswLayout = findViewById(R.id.jh_change_psw_layout);
        pswView = findViewById(R.id.jh_psw_view);
        userPsw = findViewById(R.id.jh_user_psw);
        userName = findViewById(R.id.jh_user_name);
        saveView = findViewById(R.id.jh_save_view);
        pswTip = findViewById(R.id.jh_psw_tip);
        text = findViewById(R.id.jh_text);
        title = findViewById(R.id.jh_head_title);
    }

    protected void initView() {
        // Set mode swaps in the intro text, title and hints; change mode only sets the title and
        // leaves text with its layout visibility.
        if (checkSetPsw()) {
            text.setText(R.string.jh_setting_psw_tip);
            text.setVisibility(VISIBLE);
            title.setText(R.string.jh_setting_password);
            mOldPassword.setHint(R.string.jh_sets_password);
            mNewPassword.setHint(R.string.jh_news_password);
        } else {
            title.setText(R.string.jh_modify_password);
        }
    }

    // 返回键
    public void back() {
        // Restores the form panel. A getGender() of 1 gives the change title and any other value
        // the set title. mContext must be a UserCenterBaseActivity, because back() casts it to
        // reach getPersonalCenterManager().
        changePswLayout.setVisibility(VISIBLE);
        pswView.setVisibility(GONE);
        if (1 == AccountManager.newInstance().getAccount().getGender().intValue()) {
            title.setText(R.string.jh_modify_password);
        } else {
            title.setText(R.string.jh_setting_password);
        }
        (((UserCenterBaseActivity) mContext).getPersonalCenterManager()).returnMainView(this);
        (((UserCenterBaseActivity) mContext).getPersonalCenterManager()).notifyPersonBindEmail();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close finishes the host activity, which also relies on mContext being a
        // UserCenterBaseActivity.
        if (id == R.id.jh_close) {
            ((UserCenterBaseActivity) mContext).finish();
        } else if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.jh_confirm) {
            // The mode is rechecked on every confirm, so a change in the account's gender value
            // between clicks switches between setPassword and modifyPassword.
            if (checkSetPsw()) {
                setPassword();
            } else {
                modifyPassword();
            }

        } else if (id == R.id.jh_old_password_eye) {
            // Each eye click flips its flag, shows the orange icon when true and the disabled icon
            // when false, and passes the flag to transformStatus; the two toggles are independent.
            oldPasswordEyeClick = !oldPasswordEyeClick;
            oldPasswordEye.setBackground(oldPasswordEyeClick ? getResources().getDrawable(R.drawable.jh_enable_password_orange) : getResources().getDrawable(R.drawable.jh_disable_password));
            mOldPassword.transformStatus(oldPasswordEyeClick);
        } else if (id == R.id.jh_new_password_eye) {
            newPasswordEyeClick = !newPasswordEyeClick;
            newPasswordEye.setBackground(newPasswordEyeClick ? getResources().getDrawable(R.drawable.jh_enable_password_orange) : getResources().getDrawable(R.drawable.jh_disable_password));
            mNewPassword.transformStatus(newPasswordEyeClick);
        } else if (id == R.id.jh_save_view) {
            // Saves screenShotView as it currently reads; its text is filled only by changePsw.
            screenShots();
        }
    }
}
