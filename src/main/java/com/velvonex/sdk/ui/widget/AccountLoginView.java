/*
 * Provides the account login form that switches between an email (or tourist) tab and a phone tab.
 * It is built only through the two-argument constructor, which inflates the layout and then looks
 * up views, applies defaults, wires listeners and loads saved accounts, in that order. On login it
 * validates the fields, builds a Model with a user type and login type for the active tab, and
 * sends it through VelvonexHttpHelper. Saved accounts from the local database prefill the fields
 * and fill a collapsible list whose open state lives in the arrow icon's tag. A receiver
 * registered while the view is attached updates the country code label, from which the phone dial
 * code is parsed.
 */
package com.velvonex.sdk.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.PasswordTipActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountLoginView extends RelativeLayout implements View.OnClickListener, RecyclerViewItemUIClickListener {

    /**
     * Tab selectors passed to setLoginTypeView; any value other than PHONE_LOGIN selects the email
     * tab.
     */
    public static final int EMAIL_LOGIN = 0;
    public static final int PHONE_LOGIN = 1;
    /**
     * Active tab, which decides the fields read by checkInputPsw, verifyInput and login; it starts
     * as 0 (EMAIL_LOGIN) and is set again in initView.
     */
    private int currentLoginType;
    private EmailEditText mAccount;
    private PasswordEditTextNew mPassword;
    private Button mLogin;
    private TextView mForgetPassword;
    private RelativeLayout mGotoAccountRegister;
    private BaseActivity mBaseActivity;
    private ImageView mShowOldAccount;
    private RelativeLayout mPhoneLogin;
    /**
     * Whether each password is currently shown in clear; each click on its eye icon flips it.
     */
    private boolean passwordEyeClick;
    private boolean passwordEyeClickPhone;
    private ImageView passwordEye;
    private ImageView passwordEyePhone;
    private MaxHeightRecyclerView mOldAccount_rv;
    /**
     * Saved accounts, replaced wholesale by each database query; its items are Account objects
     * sent to the list adapter.
     */
    private List<Account> oldAccounts;
    private OldAccountAdapter oldAccountAdapter;

    private Context mContext;

    private EmailEditText mPhone;
    private PasswordEditTextNew mPasswordPhone;
    private RelativeLayout rlEmailPassword;
    private RelativeLayout rlPhonePassword;
    private TextView tvCountryCode;
    private RelativeLayout rlGotoCode;
    private View emailLine;
    private View phoneLine;
    private TextView tvEmailLogin;
    private TextView tvPhoneLogin;
    private RelativeLayout tabEmailLogin;
    private RelativeLayout tabPhoneLogin;

    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private MyReceiver myReceiver;


    /**
     * Host callback; email login results go to it directly, phone login results only through
     * innerCallBack, and the register link sends it code 335.
     */
    private ApiCallBack<LoginResult> mApiCallBack;
    // Phone login callback: hides the progress dialog, forwards success, toasts failures
    private final ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int code, final LoginResult loginResult) {
            ((BaseActivity) getContext()).hideMyDialog();
            // Code 0 is forwarded to the host; code 1 shows the result message as a toast posted
            // to the main thread; any other code is dropped after the dialog is hidden.
            switch (code) {
                case 0:
                    mApiCallBack.onFinished(code, loginResult);
                    break;
                case 1:
                    VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(loginResult.getMessage());
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Only calls super, so no layout is inflated and every view field stays null; the two-argument
     * constructor is the one that builds the form.
     */
    public AccountLoginView(Context context) {
        super(context);
    }

    /**
     * The context must be a BaseActivity, because initVariable and the login methods cast
     * getContext() to it.
     */
    public AccountLoginView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        this(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_login, this);
        mApiCallBack = apiCallBack;
        // The order matters: views must be looked up before initView and initListener use them,
        // and initAccount last overwrites the cached values initView put in the fields.
        initVariable();
        initView();
        initListener();
        initAccount();
    }

    private void initVariable() {
        mBaseActivity = (BaseActivity) getContext();
        mAccount = (EmailEditText) findViewById(R.id.jh_edit_email);
        mPhone = (EmailEditText) findViewById(R.id.jh_edit_phone);
        rlEmailPassword = (RelativeLayout) findViewById(R.id.jh_edit_password_layout);
        rlPhonePassword = (RelativeLayout) findViewById(R.id.jh_edit_password_layout_phone);
        mPassword = (PasswordEditTextNew) findViewById(R.id.jh_edit_password);
        mPasswordPhone = (PasswordEditTextNew) findViewById(R.id.jh_edit_password_phone);
        passwordEye = (ImageView) findViewById(R.id.jh_edit_password_eye);
        passwordEyePhone = (ImageView) findViewById(R.id.jh_edit_password_eye_phone);
        mLogin = (Button) findViewById(R.id.jh_login);
        mForgetPassword = (TextView) findViewById(R.id.jh_forget_password);
        mGotoAccountRegister = (RelativeLayout) findViewById(R.id.jh_goto_account_register);
        mOldAccount_rv = (MaxHeightRecyclerView) findViewById(R.id.jh_recycler_view);
        mShowOldAccount = (ImageView) findViewById(R.id.jh_old_account_img);
        mPhoneLogin = (RelativeLayout) findViewById(R.id.jh_rl_phone_login);
        tabEmailLogin = (RelativeLayout) findViewById(R.id.jh_tab_email_login);
        tabPhoneLogin = (RelativeLayout) findViewById(R.id.jh_tab_phone_login);
        tvEmailLogin = (TextView) findViewById(R.id.jh_tv_email_login);
        emailLine = findViewById(R.id.jh_email_line);
        tvPhoneLogin = (TextView) findViewById(R.id.jh_tv_phone_login);
        phoneLine = findViewById(R.id.jh_phone_line);
        tvCountryCode = (TextView) findViewById(R.id.jh_tv_country_code);
        rlGotoCode = (RelativeLayout) findViewById(R.id.jh_rl_goto_code);
    }

    private void initListener() {
        passwordEye.setOnClickListener(this);
        passwordEyePhone.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mGotoAccountRegister.setOnClickListener(this);
        mShowOldAccount.setOnClickListener(this);
        // The password field reports when its eye icon should appear, and the icon is shown or set
        // to GONE to match.
        mPassword.setOnEyeVisibleListener(status -> {
            passwordEye.setVisibility(status ? VISIBLE : GONE);
        });
        mPasswordPhone.setOnEyeVisibleListener(status -> {
            passwordEyePhone.setVisibility(status ? VISIBLE : GONE);
        });
        tabEmailLogin.setOnClickListener(this);
        tabPhoneLogin.setOnClickListener(this);
        rlGotoCode.setOnClickListener(this);
    }

    /**
     * Fields of the hidden tab are set INVISIBLE, not GONE, so they keep their layout space and
     * the form does not jump when tabs switch.
     */
    public void setLoginTypeView(int loginType) {
        if (loginType == PHONE_LOGIN) {
            currentLoginType = PHONE_LOGIN;
            mPhoneLogin.setVisibility(VISIBLE);
            rlPhonePassword.setVisibility(VISIBLE);

            mAccount.setVisibility(INVISIBLE);
            rlEmailPassword.setVisibility(INVISIBLE);
            mShowOldAccount.setVisibility(INVISIBLE);

            emailLine.setVisibility(INVISIBLE);
            tvEmailLogin.setTextColor(mContext.getResources().getColor(R.color.jh_white));

            phoneLine.setVisibility(VISIBLE);
            tvPhoneLogin.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));

            // A tag of true means the saved account list is open; the toggle then flips it to
            // false, rotates the arrow back and hides the list, so it never stays open over the
            // phone tab.
            if (mShowOldAccount.getTag() != null && (boolean) mShowOldAccount.getTag()) {
                handleOldAccountShowing();
            }
        } else {
            currentLoginType = EMAIL_LOGIN;
            mPhoneLogin.setVisibility(INVISIBLE);
            rlPhonePassword.setVisibility(INVISIBLE);

            mAccount.setVisibility(VISIBLE);
            rlEmailPassword.setVisibility(VISIBLE);
            mShowOldAccount.setVisibility(VISIBLE);

            emailLine.setVisibility(VISIBLE);
            tvEmailLogin.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));

            phoneLine.setVisibility(INVISIBLE);
            tvPhoneLogin.setTextColor(mContext.getResources().getColor(R.color.jh_white));
        }
    }

    private void initView() {
        // Restores email and password stored by setCache, for example after returning from the
        // forgot-password screen.
        mAccount.setText(CacheUtil.getInstance().getValue("email"));
        mPassword.setText(CacheUtil.getInstance().getValue("password"));
        mPassword.setStatus(false);
        mPasswordPhone.setStatus(false);
        // One map instance is shared by both password fields, with the MD5 type set to false.
        HashMap<PasswordEditTextNew.StringType, Boolean> hashMap = new HashMap<>();
        hashMap.put(PasswordEditTextNew.StringType.MD5, false);
        mPassword.setUnReadableStrType(hashMap);
        mPasswordPhone.setUnReadableStrType(hashMap);
        // The arrow's tag holds the list's open state; it starts as false (closed).
        mShowOldAccount.setTag(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator drops the button's default press elevation
            // animation, which exists only from Lollipop on.
            mLogin.setStateListAnimator(null);
        }
        oldAccounts = new ArrayList<>();
        mOldAccount_rv.setVisibility(GONE);
        mOldAccount_rv.setLayoutManager(new LinearLayoutManager(mBaseActivity, LinearLayoutManager.VERTICAL, false));
        oldAccountAdapter = new OldAccountAdapter(oldAccounts);
        mOldAccount_rv.setAdapter(oldAccountAdapter);
        mOldAccount_rv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        oldAccountAdapter.setOnItemUIClickListener(this);

        // Country code comes from the device locale; any failure is caught and printed so the
        // label just stays as laid out.
        initCountryCode();

        // The email tab is set last, after the list and country code; initAccount may switch to
        // the phone tab later.
        setLoginTypeView(EMAIL_LOGIN);
    }

    private void initCountryCode() {
        try {
            String localCountry = StringUtil.getLocalCountry();
            setTvCountryCode(CountryCodeConfig.getInstance().getCountyUseNameCode(localCountry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initAccount() {
        // Loads user types 0, 1 and 8 so a phone account can also prefill the form.
        AccountManager.newInstance().getAccountsInDbByUserType(new String[]{"0", "1", "8"},
                new CustomizeConsumer<List<Account>>() {
                    @Override
                    public void accept(List<Account> value) throws Exception {
                        if (value != null && value.size() > 0) {
                            oldAccounts = value;
                            // If the first returned account is a phone account (type 8), the form
                            // switches to the phone tab and prefills it; currentLoginType is then
                            // PHONE_LOGIN, so the email prefill below is skipped.
                            if (oldAccounts.get(0).getUserType() == 8) {
                                setLocalPhoneLogin(oldAccounts.get(0));
                            }
                            // Removal mutates the list returned by the database query; when the
                            // first account was not type 8 it survives removal, so get(0) below
                            // always has an element.
                            removePhoneAccount();
                            if (currentLoginType != PHONE_LOGIN) {
                                mShowOldAccount.setVisibility(VISIBLE);
                                mAccount.setText(oldAccounts.get(0).getUserName());
                                // Setting a 40-character filter before the stored password
                                // replaces any earlier filters, and longer text is cut to 40
                                // characters.
                                setMaxLength(mPassword, 40);
                                mPassword.setText(oldAccounts.get(0).getPassword());
                            }
                        } else {
                            mShowOldAccount.setVisibility(INVISIBLE);
                        }
                    }
                });
    }

    // Phone accounts (user type 8) are not listed among the old email/tourist accounts
    private void removePhoneAccount() {
        // Matches are collected first and removed afterwards, since removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<Account> removeList = new ArrayList<>();
        for (Account account : oldAccounts) {
            if (account.getUserType() == 8) {
                removeList.add(account);
            }
        }
        oldAccounts.removeAll(removeList);
    }

    /**
     * Prefills the phone tab from a stored phone account whose tel includes the dial code.
     */
    private void setLocalPhoneLogin(Account account) {
        setLoginTypeView(PHONE_LOGIN);
        String tel = account.getTel();
        String telCode = account.getTelCode();
        // Example: tel "6591234567" with telCode "65" sets the country from "65" and puts
        // "91234567" in the phone field; if tel does not start with the code, the tab switches but
        // both fields stay empty.
        if (tel.startsWith(telCode)) {
            setTvCountryCode(CountryCodeConfig.getInstance().getCounty(telCode));
            String replace = tel.replaceFirst(telCode, "");
            mPhone.setText(replace);
            setMaxLength(mPasswordPhone, 40);
            mPasswordPhone.setText(account.getPassword());
        }
    }

    /**
     * Saves the current email and password first, so initView can restore them when the form is
     * built again.
     */
    private void toForgetPasswordActivity() {
        setCache();
        Bundle bundle = new Bundle();
        // Requires the context to be an AccountLoginAndRegistActivity, whose login source is
        // passed on in the bundle.
        bundle.putSerializable("login_from", ((AccountLoginAndRegistActivity) getContext()).getLoginFrom());
        mBaseActivity.startActivityForResult(PasswordTipActivity.class, bundle);
    }

    /**
     * Values are trimmed, and the keys "email" and "password" are the ones initView reads back.
     */
    private void setCache() {
        CacheUtil.getInstance().setValue("email", mAccount.getText().toString().trim());
        CacheUtil.getInstance().setValue("password", mPassword.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        // Handles every clickable view registered in initListener by comparing view IDs.
        int id = v.getId();
        if (id == R.id.jh_forget_password) {
            toForgetPasswordActivity();
        } else if (id == R.id.jh_login) {
            login();
        } else if (id == R.id.jh_goto_account_register) {
            // The register link does no work here; it reports code 335 with an empty Account to
            // the host callback.
            mApiCallBack.onFinished(335, new LoginResult(new Account(), "null"));
        } else if (id == R.id.jh_old_account_img) {
            handleOldAccountShowing();
        } else if (id == R.id.jh_edit_password_eye) {
            // Flips the visible state, swaps the eye drawable to match and tells the password
            // field to show or hide its text.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.jh_enable_password_orange) :
                    getResources().getDrawable(R.drawable.jh_disable_password));
            mPassword.transformStatus(passwordEyeClick);
        } else if (id == R.id.jh_edit_password_eye_phone) {
            passwordEyeClickPhone = !passwordEyeClickPhone;
            passwordEyePhone.setBackground(passwordEyeClickPhone ? getResources().getDrawable(R.drawable.jh_enable_password_orange) :
                    getResources().getDrawable(R.drawable.jh_disable_password));
            mPasswordPhone.transformStatus(passwordEyeClickPhone);
        } else if (id == R.id.jh_tab_email_login) {
            setLoginTypeView(EMAIL_LOGIN);
        } else if (id == R.id.jh_tab_phone_login) {
            setLoginTypeView(PHONE_LOGIN);
        } else if (id == R.id.jh_rl_goto_code) {
            // Opens country code selection; the choice comes back through MyReceiver, not an
            // activity result.
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Runs StringUtil.checkInput on the password of the active tab only; a false result makes
     * login return without validating further.
     */
    private boolean checkInputPsw() {
        if (currentLoginType == PHONE_LOGIN) {
            if (StringUtil.checkInput(mPasswordPhone.getText().toString())) {
                return true;
            }
        } else {
            if (StringUtil.checkInput(mPassword.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The null check guards calls from setLoginTypeView and the list item handler.
     */
    private void handleOldAccountShowing() {

        if (mShowOldAccount == null) return;

        // A missing tag counts as "not showing"
        mShowOldAccount.setTag(mShowOldAccount.getTag() != null && !(boolean) mShowOldAccount.getTag());
        // The new tag drives both the arrow rotation and the list query, so both always follow the
        // same state.
        revertView(mShowOldAccount, (boolean) mShowOldAccount.getTag());
        showOldAccounts((boolean) mShowOldAccount.getTag());

    }

    /**
     * The password check, then the field check, then dispatch on the active tab; any failed check
     * ends the attempt before the progress dialog is shown.
     */
    private void login() {
        if (!checkInputPsw()) {
            return;
        }
        if (!verifyInput()) {
            return;
        }
        if (currentLoginType == PHONE_LOGIN) {
            loginPhone();
        } else {
            loginEmail();
        }

    }

    /**
     * Hides the keyboard and shows the progress dialog before building the request.
     */
    private void loginEmail() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mAccount.getWindowToken(), 0);

        ((BaseActivity) getContext()).showMyDialog(R.string.jh_login_process);
        Model model = new Model();
        // Text that passes validateEmail logs in as user type 0 and login type 2 ("email"); any
        // other text logs in as type 1 and login type 1 ("tourist"), with the matching login type
        // sent in both event notifications.
        if (StringUtil.validateEmail(mAccount.getText().toString())) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
            model.getUser().setLoginType(2);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(2));
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(2));
        } else {
            model.getUser().setUser_from("tourist");
            model.getUser().setUser_type(1);

            model.getUser().setLoginType(1);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(1));
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(1));
        }
        model.getUser().setNick_name(mAccount.getText().toString().trim());
        model.getUser().setUser_name(mAccount.getText().toString().trim());
        model.getUser().setEmail(mAccount.getText().toString().trim());

        // The trimmed password goes through StringUtil.generatePassword before it is sent.
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        // Email results go straight to the host callback, not through innerCallBack.
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
    }


    /**
     * Phone login uses user type 8, login type 12 and "tel" as the source.
     */
    private void loginPhone() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);

        ((BaseActivity) getContext()).showMyDialog(R.string.jh_login_process);
        Model model = new Model();
        // Example: label "SG+65" and field "91234567" give "6591234567", used as nick name, user
        // name and tel, with tel code "65".
        String wholePhone = getWholePhone();
        model.getUser().setUser_from("tel");
        model.getUser().setUser_type(8);
        model.getUser().setLoginType(12);

        model.getUser().setNick_name(wholePhone);
        model.getUser().setUser_name(wholePhone);
        model.getUser().setTel(wholePhone);
        model.getUser().setTel_code(getTelCode());

        model.getUser().setPassword(StringUtil.generatePassword(mPasswordPhone.getText().toString().trim()));
        // Results pass through innerCallBack, which hides the dialog and handles failure codes
        // itself.
        VelvonexHttpHelper.getInstance().login(model, innerCallBack);
        // The event notifications are sent after the request is started, while loginEmail sends
        // them before.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(12));
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(12));
    }

    /**
     * Checks run in order and stop at the first failure, each with its own long toast.
     */
    private boolean verifyInput() {
        if (currentLoginType == PHONE_LOGIN) {
            if (TextUtils.isEmpty(mPhone.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            // getTelCode shows its own error toast when the label is empty, so that case shows two
            // toasts.
            if (TextUtils.isEmpty(getTelCode())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            if (!StringUtil.isNumber(mPhone.getText().toString().trim())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            if (TextUtils.isEmpty(mPasswordPhone.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_password_null_limit);
                return false;
            }
        } else {
            if (TextUtils.isEmpty(mAccount.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_email_null_limit);
                return false;
            }
            if (TextUtils.isEmpty(mPassword.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_password_null_limit);
                return false;
            }

        }

        return true;
    }

    /**
     * Shows or hides the list of saved email/tourist accounts.
     *
     * @param isShow whether to show the list
     */
    private void showOldAccounts(boolean isShow) {
        // Opening always queries the database again for types 0 and 1 only; closing just hides the
        // list.
        if (isShow) {
            AccountManager.newInstance().getAccountsInDbByUserType(
                    new String[]{"0", "1"},
                    new CustomizeConsumer<List<Account>>() {
                        @Override
                        public void accept(List<Account> accountList) throws Exception {
                            // A null result is treated as an empty list, so the adapter never gets
                            // null.
                            if (accountList == null) {
                                accountList = new ArrayList<>();
                            }
                            oldAccounts = accountList;
                            oldAccountAdapter.updateData(oldAccounts);
                            // With no accounts the list cannot open, so the tag is reset to
                            // closed, the arrow rotated back, and both arrow and list hidden.
                            if (oldAccounts.size() > 0) {
                                mOldAccount_rv.setVisibility(VISIBLE);
                            } else {
                                mShowOldAccount.setTag(false);
                                revertView(mShowOldAccount, (boolean) mShowOldAccount.getTag());
                                mShowOldAccount.setVisibility(INVISIBLE);
                                mOldAccount_rv.setVisibility(GONE);
                            }
                        }
                    });
        } else {
            mOldAccount_rv.setVisibility(GONE);
        }
    }

    /**
     * Handles clicks inside list items; args[0] is the Account of the clicked row.
     */
    @Override
    public void recyclerViewUIOnClick(View view, Object... args) {
        int id = view.getId();
        final Account account = (Account) args[0];

        // Picking an account fills the email and password fields and then closes the list, since
        // the tag is true while it is open.
        if (id == R.id.jh_account_text) {
            mAccount.setText(account.getUserName());
            setMaxLength(mPassword, 40);
            mPassword.setText(account.getPassword());
            handleOldAccountShowing();

        } else if (id == R.id.jh_delete_img) {
            // Ask for confirmation before deleting the saved account
            AlertDialogUtil.showConfirmDialog(
                    (Activity) getContext(),
                    new IAlertDialogInterface() {
                        @Override
                        public void onButtonClick(int which) {
                            // Only button index 0 (the "yes" text) deletes; a null account is
                            // replaced by an empty Account before deletion.
                            if (which == 0) {
                                deleteAccount(account == null ? new Account() : account);
                            }
                        }
                    },
                    null,
                    mContext.getResources().getString(R.string.jh_delete_account_make_sure),
                    mContext.getResources().getString(R.string.jh_yes_text),
                    mContext.getResources().getString(R.string.jh_no_text),
                    mContext.getResources().getDrawable(R.drawable.jh_button_orange),
                    mContext.getResources().getDrawable(R.drawable.jh_button_white)
            );
        }

    }

    /**
     * Replaces every filter on the field with a single length filter.
     */
    private void setMaxLength(EditText editText, int length) {
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(length)};
        editText.setFilters(inputFilters);
    }

    /**
     * After a successful delete the list is reloaded through showOldAccounts(true), which also
     * hides it when nothing is left; a failure is only logged.
     */
    private void deleteAccount(final Account account) {
        Log.d("deleteAccount == " + account.getUserName());
        AccountManager.newInstance().deleteAccountInDb(account, new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    Log.d("deleteAccount == success");
                    showOldAccounts(true);
                } else {
                    Log.d("deleteAccount == fail");
                }
            }
        });
    }

    /**
     * Rotates the view about its centre over 100 ms: 0 to 180 degrees when opening, 180 back to 0
     * when closing.
     */
    private void revertView(View view, boolean upToDown) {
        // Pivots use the view's current size, so before layout they are 0.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        ObjectAnimator oa;
        if (upToDown) {
            oa = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
        } else {
            oa = ObjectAnimator.ofFloat(view, "rotation", 180f, 0f);
        }
        oa.setDuration(100);
        oa.start();
    }


    /**
     * Shows the country code as "nameCode+code".
     */
    public void setTvCountryCode(CountryCode countryCode) {
        // Null input is logged and ignored, leaving the current label.
        if (countryCode == null) {
            Log.d("setTvCountryCode\uff0cCountryCode\u4e3a\u7a7a");
            return;
        }
        // Example: name code "SG" and code "65" give "SG+65", the format getTelCode later splits.
        tvCountryCode.setText(countryCode.getNameCode() + "+" + countryCode.getCode());
    }

    /**
     * Phone number prefixed with the country calling code.
     */
    private String getWholePhone() {
        // Returns an empty string when no dial code can be read, and does not prepend the code
        // otherwise.
        String telCode = getTelCode();
        if (TextUtils.isEmpty(telCode)) {
            return "";
        }
        return (telCode + mPhone.getText().toString().trim());
    }

    /**
     * Reads the dial code back from the label rather than holding it in a field, so the label is
     * the only stored copy.
     */
    private String getTelCode() {
        String str = tvCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            ToastUtil.showLongToast(R.string.jh_unknown_error);
            Log.d("\u56fd\u5bb6\u4ee3\u7801\u4e3a\u7a7a");
            return "";
        } else {
            // Splitting "SG+65" on a literal plus sign gives ["SG", "65"], and element 1 is the
            // code.
            String telCode = str.split("\\+")[1];
            return telCode;
        }
    }


    /**
     * Registers a receiver on each attach; onDetachedFromWindow unregisters it, so one receiver
     * exists per attachment.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("select_country_code");
        myReceiver = new MyReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery of "select_country_code" to broadcasts from within
        // the app.
        ContextCompat.registerReceiver(getContext(), myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Updates the country code label from the CountryCode sent with a "select_country_code"
     * broadcast.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "country_param" extra gives null, which setTvCountryCode logs and ignores.
            CountryCode cc = (CountryCode) intent.getSerializableExtra("country_param");
            setTvCountryCode(cc);
        }
    }

    /**
     * Unregisters before calling super; any exception is caught and printed so detaching
     * continues.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            // Clearing the field stops a second detach from unregistering the same receiver again.
            if (myReceiver != null) {
                getContext().unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }
}
