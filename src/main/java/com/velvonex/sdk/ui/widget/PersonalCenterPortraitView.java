/*
 * Builds a personal-center panel hosted by a UserCenterBaseActivity. The constructor inflates the
 * layout and looks up its views, then fills two maps keyed by item mark and asks the server for
 * the item list. getItem keeps only the marks those maps know and hands them to the inner adapter
 * through the shared items list, so notifyChanged must follow any change to that list. A row tap
 * goes from the adapter's listener to the handler set in initListener. That handler deals with
 * account switching, account deletion and the payment center itself, and passes every other mark
 * to the listener set from outside.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.account.AccountDeleteActivity;
import com.velvonex.sdk.ui.account.PaymentCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalCenterPortraitView extends RelativeLayout implements View.OnClickListener {


    /**
     * Read once at construction. getItem sends its user type, and onBindViewHolder checks its
     * extra, tel and gender values to pick row icons and text.
     */
    protected final Account mAccount;

    /**
     * Maps each mark to a string resource id. It also works as a filter, because getItem drops any
     * server mark that has no entry here.
     */
    private final Map<String, Integer> itemNameDict = new ArrayMap<>();
    /**
     * Maps each mark to a drawable resource id. It is only read for marks that already passed the
     * itemNameDict check.
     */
    private final Map<String, Integer> itemImgDict = new ArrayMap<>();

    protected PersonalCenterItemAdapter mPersonalCenterItemAdapter;
    protected RecyclerView mRecyclerView;
    protected TextView mUser;
    private ImageView mBack;
    private ImageView vipLogo;
    private ImageView mClose;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The same list object is given to the adapter in initView, so adding to it here changes what
     * the adapter shows once it is notified.
     */
    protected ArrayList<Item> items;
    /**
     * Besides finishing and starting activities, it supplies the mark constants that are compared
     * against server marks and click marks.
     */
    protected UserCenterBaseActivity mContext;
    private TextView headTitle;

    public PersonalCenterPortraitView(Context context) {
        super(context);
        // The cast throws ClassCastException when the view is built with any context other than a
        // UserCenterBaseActivity.
        mContext = (UserCenterBaseActivity) context;
        mAccount = AccountManager.newInstance().getAccount();
        LayoutInflater.from(getContext()).inflate(R.layout.jh_personal_center, this);
        // The order matters: initVariable sets mRecyclerView, mUser and items, which initView
        // reads, and initView creates the adapter that initListener attaches to.
        initVariable();
        initView();
        initListener();

    }

    /**
     * Notifies observers with the logout callback for code 3 and flags a switch-account state. It
     * then logs out, tells the host's account callback, and closes the hosting activity.
     */
    protected void accountChange() {
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLogoutCallback(3));

        SdkInfo.get().setSwitchAccount(true);
        // The logout result is not waited for: the host callback and finish run as soon as this
        // call returns.
        LoginUiManager.get().logout((code, object) -> {
        });
        VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
        mContext.finish();
    }

    /**
     * Opens the payment center with no transition animation and keeps the current activity open
     * underneath.
     */
    protected void rechargeCenter() {
        Intent intent = new Intent(mContext, PaymentCenterActivity.class);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(0, 0);

    }

    /**
     * Unlike rechargeCenter, this finishes the current activity after starting the deletion
     * screen.
     */
    protected void accountDestroyActivity() {
        Intent intent = new Intent(mContext, AccountDeleteActivity.class);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(0, 0);
        mContext.finish();
    }

    private void initListener() {

        mClose.setOnClickListener(this);
        // Three marks are handled here, and each one returns so it is never forwarded. Every other
        // mark goes to the outside listener.
        mPersonalCenterItemAdapter.setOnItemClickListener((v, position, mark) -> {
            if (mark.equals(mContext.ACCOUNT_CHANGE)) {
                AlertDialogUtil.showConfirmDialog((Activity) getContext(), new IAlertDialogInterface() {
                                                          @Override
                                                          public void onButtonClick(int index) {
                                                              // Only button index 0 triggers the switch, and any
                                                              // other index does nothing here.
                                                              if (index == 0) {
                                                                  accountChange();
                                                              }
                                                          }
                                                      }, null, mContext.getResources().getString(R.string.jh_switch_account_confirm),
                        mContext.getResources().getString(R.string.jh_yes_text),
                        mContext.getResources().getString(R.string.jh_no_text),
                        mContext.getResources().getDrawable(R.drawable.jh_button_orange),
                        mContext.getResources().getDrawable(R.drawable.jh_button_white));
                return;
            }
            if (mark.equals(mContext.ACCOUNT_CANCELLATION)) {
                new AccountDeleteDialog(mContext, new ApiCallBack<String>() {
                    @Override
                    public void onFinished(int statusCode, String content) {
                        // Only status 0 from the dialog leads on to the deletion screen.
                        if (statusCode == 0) {
                            accountDestroyActivity();
                        }

                    }
                }).show();
                return;
            }

            if (mark.equals(mContext.RECHARGE_CENTER)) {
                rechargeCenter();
                return;
            }

            // If no outside listener is set, taps on the remaining marks are ignored.
            if (PersonalCenterPortraitView.this.mOnItemClickListener != null) {
                PersonalCenterPortraitView.this.mOnItemClickListener.onItemClick(v, position, mark);
            }
        });
    }

    /**
     * Stacks the rows in a single vertical list. The jh_account string is used as a format pattern
     * with the user's name as its argument. Subclasses replace this method whole.
     */
    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mPersonalCenterItemAdapter = new PersonalCenterItemAdapter(getContext(), items);
        mRecyclerView.setAdapter(mPersonalCenterItemAdapter);
        String account = mContext.getResources().getString(R.string.jh_account);
        mUser.setText(String.format(account, AccountManager.newInstance().getUser().getName()));
        showVipLogo();
    }

    protected void showVipLogo() {
        // findViewById returns null when the inflated layout has no jh_user_vip_logo view, so
        // layouts without a VIP badge are tolerated.
        if (vipLogo == null) {
            return;
        }
        vipLogo.setVisibility(AccountManager.newInstance().isVip() ? VISIBLE : GONE);
    }

    private void initVariable() {
        mBack = (ImageView) findViewById(R.id.jh_back);
        headTitle = (TextView) findViewById(R.id.jh_head_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.jh_recycler_view);
        mClose = (ImageView) findViewById(R.id.jh_close);
        mUser = (TextView) findViewById(R.id.jh_user);
        vipLogo = (ImageView) findViewById(R.id.jh_user_vip_logo);
        // Allocated here, before initView passes it to the adapter.
        items = new ArrayList<>();
        headTitle.setText(mContext.getResources().getString(R.string.jh_personal_center));
        mBack.setVisibility(View.GONE);
        itemNameDict.put(mContext.EDIT_PASSWORD, R.string.jh_modify_password);
        itemNameDict.put(mContext.ACCOUNT_CANCELLATION, R.string.jh_account_destroy);
        itemNameDict.put(mContext.ACCOUNT_CHANGE, R.string.jh_account_switch);
        itemNameDict.put(mContext.RECHARGE_CENTER, R.string.jh_payment_center);
        itemNameDict.put(mContext.BIND_ACCOUNT, R.string.jh_bind_account);
        itemNameDict.put(mContext.USE_PROTOCOL, R.string.jh_use_protocol);
        itemNameDict.put(mContext.EXCHANGE_CENTER, R.string.jh_exchange_center);
        itemNameDict.put(mContext.TERMS_CONFIGURATION, R.string.jh_terms_configuration);
        itemImgDict.put(mContext.EDIT_PASSWORD, R.drawable.jh_modify_password);
        itemImgDict.put(mContext.ACCOUNT_CANCELLATION, R.drawable.jh_account_destory);
        itemImgDict.put(mContext.ACCOUNT_CHANGE, R.drawable.jh_account_switch);
        itemImgDict.put(mContext.RECHARGE_CENTER, R.drawable.jh_payment_center);
        itemImgDict.put(mContext.BIND_ACCOUNT, R.drawable.jh_bind_account);
        itemImgDict.put(mContext.USE_PROTOCOL, R.drawable.jh_use_protocol);
        itemImgDict.put(mContext.EXCHANGE_CENTER, R.drawable.jh_exchange_center);
        itemImgDict.put(mContext.TERMS_CONFIGURATION, R.drawable.jh_terms_configuration_icon);
        // This runs last because the reply handling in getItem looks up marks in the two maps
        // filled above.
        getItem();
    }

    /**
     * Requests the "personal" item set for the account's user type. Only a reply with code 0 is
     * read, and its content array is scanned for item_mark values. Rows keep the server's order.
     * For example, if the content holds ACCOUNT_CHANGE and an unknown mark while the switch is
     * hidden, no rows are added.
     */
    private void getItem() {
        Model model = new Model();
        model.getUser().setUser_type(mAccount.getUserType());
        model.getOther().setItem_identifier("personal");
        VelvonexHttpHelper.getInstance().getUserCenterDetails(model, (code, object) -> {
            Log.d("getUserCenterDetails, statusCode = " + code + ", data = " + object);
            if (code == 0) {
                try {
                    JSONArray content = object.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        Item item = new Item();
                        String item_mark = content.getJSONObject(i).getString("item_mark");
                        // Marks without a name entry are skipped, so the server cannot add rows
                        // this view has no text or icon for.
                        if (itemNameDict.get(item_mark) != null) {
                            if (item_mark.equals(mContext.ACCOUNT_CHANGE)) {
                                if (SdkInfo.get().isHideSwitch()) {
                                    continue;
                                }
                            }
                            item.name = mContext.getResources().getString(itemNameDict.get(item_mark));
                            item.bitmap = itemImgDict.get(item_mark);
                            item.mark = item_mark;
                            items.add(item);
                        }
                    }
                    // Refreshes the VIP badge as well as the rows.
                    notifyChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_close) {
            close();
        }
    }

    protected void close() {
        mContext.finish();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void notifyChanged() {
        showVipLogo();
        mPersonalCenterItemAdapter.notifyDataSetChanged();
    }


    /**
     * The third argument carries the item's mark, not a view tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, String tag);
    }

    /**
     * Each row's root view is the click target. onBindViewHolder stores the adapter position as
     * the view tag, and onClick reads it back to find the item and its mark.
     */
    protected class PersonalCenterItemAdapter extends RecyclerView.Adapter<PersonalCenterItemAdapter.ViewHolder> implements View.OnClickListener {

        protected final ArrayList<Item> recyclerViewItems;
        protected final Context context;
        private OnItemClickListener mOnItemClickListener;

        PersonalCenterItemAdapter(Context context, ArrayList<Item> recyclerViewItems) {
            this.context = context;
            this.recyclerViewItems = recyclerViewItems;
        }

        @Override
        public PersonalCenterItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.jh_personal_center_item_view, parent, false);
            // One listener, the adapter itself, serves every row.
            view.setOnClickListener(this);
            return new PersonalCenterItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PersonalCenterItemAdapter.ViewHolder holder, int position) {
            Item item = recyclerViewItems.get(position);
            holder.item.setText(item.name);
            // The tag is reset on every bind, so a recycled view always carries the position it
            // currently shows.
            holder.itemView.setTag(position);
            /*通过邮箱登录 绑定邮箱，未绑定*/
            if (item.mark.equals(mContext.BIND_EMAIL) && TextUtils.isEmpty(mAccount.getExtra())) {
                holder.img.setImageResource(R.drawable.jh_unbind_email);
            } else if (mAccount.getGender() == 0 && item.mark.equals(mContext.EDIT_PASSWORD)) {
                holder.item.setText(R.string.jh_setting_password);
                holder.img.setImageResource(R.drawable.jh_ja_modify_password);
            } else if (item.mark.equals(mContext.BIND_TEL_NUMBER) && TextUtils.isEmpty(mAccount.getTel())) {
                holder.img.setImageResource(R.drawable.jh_unbind_phone);
            } else {
                holder.img.setImageResource(item.bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return recyclerViewItems == null ? 0 : recyclerViewItems.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The mark is looked up in the outer items list, which is the same list this
                // adapter was built with.
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag(), items.get((Integer) v.getTag()).mark);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView item;
            ImageView img;

            ViewHolder(View view) {
                super(view);
                item = (TextView) view.findViewById(R.id.jh_item);
                img = (ImageView) view.findViewById(R.id.jh_img);
            }
        }

        /**
         * Set by initListener on the outer view.
         */
        protected void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }
    }

    /**
     * bitmap holds a drawable resource id, not a Bitmap. name is the resolved display text.
     */
    protected class Item {
        protected int bitmap;
        protected String name;
        protected String mark;

    }
}
