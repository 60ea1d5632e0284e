/*
 * Lists the account-binding options and shows, for each, a bound or unbound icon. The constructor
 * fills mBindList once: email and phone first, then one entry for each third-party login type
 * whose module ThirdLoginManager reports as present. Each bind reads the current account from
 * AccountManager again, so rebinding a row shows the latest bound fields. A row click reports that
 * row's bind type and title to the registered listener.
 */
package com.velvonex.sdk.ui.widget.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.BindBean;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.login.ThirdLoginType;

import java.util.ArrayList;

public class BindItemAdapter extends RecyclerView.Adapter<BindItemAdapter.ViewHolder> implements View.OnClickListener {

    // 定义接口
    public interface OnItemClickListener {
        /**
         * type is the row's numeric bind type (6 email, 7 phone, 1 to 5 and 8 third-party); title
         * is its displayed text.
         */
        void onItemClick(int type, String title);
    }

    /**
     * May be null, in which case row clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Filled only by setItems in the constructor and never changed afterwards, so positions stay
     * valid for tags.
     */
    private ArrayList<BindBean> mBindList;

    public BindItemAdapter() {
        mBindList = new ArrayList<>();
        setItems();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the context from AndroidManager rather than the parent's; passing
        // viewGroup with attachToRoot false applies its layout params without attaching. Every row
        // shares this adapter as its click listener.
        LayoutInflater inflater = LayoutInflater.from(AndroidManager.getIns().getContext());
        View view = inflater.inflate(R.layout.jh_personal_center_item_view, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        BindBean bindBean = mBindList.get(i);
        viewHolder.textView.setText(bindBean.getTitleStr());
        // The tag stores the adapter position so the shared onClick can find this row's bean;
        // rebinding a reused holder overwrites it.
        viewHolder.itemView.setTag(i);
        if (checkBindAccount(bindBean.getBindType())) {
            viewHolder.img.setImageResource(bindBean.getBindBitmap());
        } else {
            viewHolder.img.setImageResource(bindBean.getUnBindBitmap());
        }

    }


    /**
     * 判断当前帐号是否绑定了对应类型
     * @param bindType 类型
     * @return true：绑定了，否则未绑定，
     */
    private boolean checkBindAccount(int bindType) {
        // Read on every call, so the icon reflects the account at bind time.
        Account account = AccountManager.newInstance().getAccount();
        // 绑定邮箱
        if (bindType == 6 && TextUtils.isEmpty(account.getExtra())) {
            return false;
        }
        // 绑定手机
        if (bindType == 7 && TextUtils.isEmpty(account.getTel())) {
            return false;
        }
        // 绑定facebook
        if (bindType == 1 && TextUtils.isEmpty(account.getBindFacebook())) {
            return false;
        }
        // 绑定google
        if (bindType == 2 && TextUtils.isEmpty(account.getBindGoogle())) {
            return false;
        }
        // 绑定twitter
        if (bindType == 3 && TextUtils.isEmpty(account.getBindTwitter())) {
            return false;
        }
        // 绑定huawei
        if (bindType == 8 && TextUtils.isEmpty(account.getBindHuawei())) {
            return false;
        }
        // 绑定kakao
        if (bindType == 5 && TextUtils.isEmpty(account.getBindKakao())) {
            return false;
        }
        // 绑定naver
        return bindType != 4 || !TextUtils.isEmpty(account.getBindNaver());
    }

    @Override
    public int getItemCount() {
        return mBindList == null ? 0 : mBindList.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(mBindList.get((int) view.getTag()).getBindType(), mBindList.get((int) view.getTag()).getTitleStr());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView img;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.jh_item);
            img = itemView.findViewById(R.id.jh_img);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    /**
     * 设置列表
     */
    private void setItems() {
        // One variable is reused for each entry; each add stores the newly built object. Example:
        // with only the Google and Kakao modules present the list is email, phone, Google, Kakao
        // (types 6, 7, 2, 5).
        BindBean bindBean;
        // 邮箱
        bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_email),
                R.drawable.jh_bind_email, R.drawable.jh_unbind_email, 6);

        mBindList.add(bindBean);
        // 手机
        bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_phone),
                R.drawable.jh_bind_phone, R.drawable.jh_unbind_phone, 7);

        mBindList.add(bindBean);
        //facebook
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.FACEBOOK)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_facebook),
                    R.drawable.jh_bind_facebook, R.drawable.jh_unbind_facebook, 1);

            mBindList.add(bindBean);
        }
        //google
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.GOOGLE)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_google),
                    R.drawable.jh_bind_google, R.drawable.jh_unbind_google, 2);

            mBindList.add(bindBean);
        }

        //twitter
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.TWITTER)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_twitter),
                    R.drawable.jh_bind_twitter, R.drawable.jh_unbind_twitter, 3);

            mBindList.add(bindBean);
        }

        //kakao
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.KAKAO)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_kakao),
                    R.drawable.jh_bind_kakao, R.drawable.jh_unbind_kakao, 5);

            mBindList.add(bindBean);
        }
        //naver
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.NAVER)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_naver),
                    R.drawable.jh_bind_naver, R.drawable.jh_unbind_naver, 4);

            mBindList.add(bindBean);
        }

        //huawei
        if (ThirdLoginManager.get().hasLoginModule(ThirdLoginType.HUAWEI)) {
            bindBean = new BindBean(AndroidManager.getIns().getContext().getResources().getString(R.string.jh_bind_huawei),
                    R.drawable.jh_bind_huawei, R.drawable.jh_unbind_huawei, 8);

            mBindList.add(bindBean);
        }

    }


}
