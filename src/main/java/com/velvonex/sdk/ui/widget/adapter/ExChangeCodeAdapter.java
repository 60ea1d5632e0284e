/*
 * Shows a list of exchange codes with a copy button per row, followed by one load-more footer, or
 * a single empty-state view when there are no codes. getItemViewType picks the row type from the
 * data size and position, onCreateViewHolder inflates the matching layout, and only code rows are
 * bound with data. The latest footer holder is kept so setLoadViewStatus can switch its loading
 * views, and groupType selects the empty layout. mData is the list passed in, or a new empty list
 * for null, and it is read directly on every count and bind.
 */
package com.velvonex.sdk.ui.widget.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.bean.ExchangeCode;
import com.velvonex.sdk.core.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description : 兑换码的adapter
 */
public class ExChangeCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View types returned by getItemViewType.
     */
    public final static int ITEM = 0;
    public final static int LOAD = 1;
    public final static int NONE = 2;
    /**
     * Values for groupType; any value other than GIFT_CODE_TYPE gets the physical-code empty
     * layout.
     */
    public final static int GIFT_CODE_TYPE = 1;
    public final static int PHYSICAL_CODE_TYPE = 2;
    int groupType = GIFT_CODE_TYPE;
    protected List<ExchangeCode> mData;//数据集
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Latest footer holder; null until a footer has been created.
     */
    private FooterViewHoder mFooterViewHoder;
    private View loadView;


    public ExChangeCodeAdapter(Context context, List<ExchangeCode> data) {
        // A null list is replaced by an empty one, so size checks see zero items.
        if(data == null){
            data = new ArrayList<>() ;
        }
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Takes effect only for empty views created afterwards; an existing empty view keeps its
     * layout.
     */
    public void setGroupType(int groupType){
        this.groupType = groupType ;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer layout is inflated on every call but wrapped in a holder only for LOAD.
        loadView = mInflater.inflate(R.layout.jh_recyclerview_load_layout, parent, false);
        if (viewType == LOAD) {
            mFooterViewHoder = new FooterViewHoder(loadView);
            return mFooterViewHoder;

        }else if(viewType == NONE){
            View emptyView = null ;
            if(groupType == GIFT_CODE_TYPE){
                emptyView = mInflater.inflate(R.layout.jh_account_giftcode_empty, parent, false);
            }else{
                emptyView = mInflater.inflate(R.layout.jh_account_physical_code_empty, parent, false);
            }
            return new EmptyViewHoder(emptyView) ;
        }
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.jh_account_exchange_code_item_layout, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // With no codes getItemCount is 1, so the single position is NONE. Example: 3 codes give a
        // count of 4, positions 0 to 2 are ITEM and position 3 is LOAD.
        if(mData.size() == 0){
            return NONE ;
        }
        if (position == getItemCount() - 1) {
            return LOAD;
        } else {
            return ITEM;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer and empty holders are not bound and keep their inflated state.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ExchangeCode item = mData.get(position);
            itemHolder.giftBagName.setText(item.getName());
            itemHolder.gitfbagExpire.setText(formatTime(item.getExpireTime()));
            itemHolder.gitfbagContent.setText(item.getMemo());
            itemHolder.exchangeCode.setText(item.getCode());
            // A new listener on each bind captures this row's item, so a reused holder copies its
            // current code.
            itemHolder.copyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null code copies nothing and shows no toast.
                    if(item.getCode() != null){
                        copyToClipboard(mContext,item.getCode());
                        Toast.makeText(mContext, R.string.jh_copy_success, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Always one extra slot, which is the footer, or the empty view when there is no data.
        return getFootViewsCount() + mData.size();
    }

    /**
     * 上拉加载更多
     *
     * @param visible 是否显示加载中
     */
    public void setLoadViewStatus(boolean visible) {
        // With no data only the empty view exists, so there is no footer holder to change.
        if (getFootViewsCount() > 0 && mFooterViewHoder != null) {
            // true only shows the loading view and leaves the fail and period views as they are;
            // false hides all three.
            if (visible) {
                mFooterViewHoder.mLoading.setVisibility(View.VISIBLE);
            } else {
                mFooterViewHoder.mLoading.setVisibility(View.GONE);
                mFooterViewHoder.mLoadFail.setVisibility(View.GONE);
                mFooterViewHoder.mLoadPeriod.setVisibility(View.GONE);
            }
        }
    }

    public int getFootViewsCount() {
        return 1;
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView giftBagName ;
        TextView gitfbagExpire ;
        TextView gitfbagContent ;
        TextView exchangeCode ;
        TextView copyCode ;


        ItemViewHolder(View view) {
            super(view);

            giftBagName = (TextView) view.findViewById(R.id.jh_tv_gift_name);
            gitfbagExpire = (TextView) view.findViewById(R.id.jh_tv_gitfbag_expire);
            gitfbagContent = (TextView) view.findViewById(R.id.jh_tv_gitfbag_content);
            exchangeCode = (TextView) view.findViewById(R.id.jh_tv_exchange_code);
            copyCode = (TextView) view.findViewById(R.id.jh_tv_copy_exchange_code);
        }
    }


    class FooterViewHoder extends RecyclerView.ViewHolder {
        public final LinearLayout mLoading;
        public final FrameLayout mLoadFail;
        public final FrameLayout mLoadPeriod;

        public FooterViewHoder(View view) {
            super(view);
            mLoading = (LinearLayout) view.findViewById(R.id.jh_loading_view);
            mLoadFail = (FrameLayout) view.findViewById(R.id.jh_load_fail_view);
            mLoadPeriod = (FrameLayout) view.findViewById(R.id.jh_load_period_view);
        }
    }

    class EmptyViewHoder extends RecyclerView.ViewHolder {

        public EmptyViewHoder(View itemView) {
            super(itemView);
        }
    }



    private String formatTime(long time) {
        // 秒转换为毫秒
        Date date = new Date(time * 1000);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    private void copyToClipboard(Context c, String text){
        ClipboardManager clipboardManager = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板服务
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("copy exchangecode", text);
        clipboardManager.setPrimaryClip(clip);
    }

}
