/*
 * Binds a list of user-center entries into RecyclerView rows, each showing a title, an icon and an
 * optional red dot. Icons come from a packaged resource when the item type is 1; otherwise Glide
 * loads them with a flat placeholder color. Binding stores each row's position as its view tag.
 * The one click listener attached in onCreateViewHolder reads that tag and forwards the click to
 * OnItemClickListener. Red-dot visibility depends on the item identifier: "personal" rows use a
 * per-user saved flag, and customer rows use the flag set through setRedPointStatus.
 */
package com.velvonex.sdk.usercenter.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.usercenter.R;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;

/**
 * 每个item
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Backing list, held by reference rather than copied. It may be null, and getItemCount then
     * reports 0 rows.
     */
    private ArrayList<UserCenterItem> items;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Red-dot switch shared by the "customer" and "vip_customer" rows; it changes only through
     * setRedPointStatus.
     */
    private boolean showRedPoint;

    /**
     * The caller's list object becomes the adapter's data, so later edits to that list appear on
     * the next rebind.
     */
    public void setItems(ArrayList<UserCenterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<UserCenterItem> getItems() {
        return items;
    }

    /**
     * Indexes the list directly, so an out-of-range position or a null list throws.
     */
    public UserCenterItem getItem(int position) {
        return items.get(position);
    }

    public ItemAdapter(ArrayList<UserCenterItem> items) {
        this.items = items;
    }

    @Override
    public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jh_user_center_item_view, null);
        // The adapter itself is the single click handler for every row; onClick depends on the
        // position tag that onBindViewHolder sets later.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemAdapter.ViewHolder holder, int i) {
        final UserCenterItem item = items.get(i);
        holder.item.setText(item.getTitle());
        // Type 1 means the icon is a packaged drawable id; any other type loads getIcon() through
        // Glide, showing the flat color while loading and on failure.
        if (item.getType() == 1) {
            holder.img.setImageResource(item.getIconResId());
        } else {
            Glide.with(AndroidManager.getIns().getContext()).load(item.getIcon()).error(new ColorDrawable(Color.parseColor("#EDEDED"))).placeholder(new ColorDrawable(Color.parseColor("#EDEDED"))).into(holder.img);
        }
        // Tints icon and title on press and restores them on release or cancel; returning false
        // leaves the event unconsumed so the row's click listener still fires.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.img.setColorFilter(Color.parseColor("#fffd6b00"));
                        holder.item.setTextColor(Color.parseColor("#fffd6b00"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder.img.setColorFilter(Color.TRANSPARENT);
                        holder.item.setTextColor(Color.parseColor("#ffffff"));
                        break;
                }
                return false;
            }
        });

        // Position tag read back by onClick; it is reset on every bind, so a recycled row reports
        // its current position.
        holder.itemView.setTag(i);
        try {
            // A "personal" row shows the dot only when an account exists, its extra is empty, and
            // the flag saved under "person_red_point" plus the user's uid is false; a stored true
            // hides it.
            if ("personal".equals(item.getItemIdentifier())) {
                if(AccountManager.newInstance() != null) {
                    if(AccountManager.newInstance().getAccount() != null) {
                        if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getExtra())) {
                            boolean isShow = SPUtil.getBooleanFromSharedPreferences("person_red_point" + AccountManager.newInstance().getUser().getUid(), "velvonex_file");
                            holder.redPoint.setVisibility(isShow ? View.GONE : View.VISIBLE);
                        } else {
                            holder.redPoint.setVisibility(View.GONE);
                        }
                    } else {
                        holder.redPoint.setVisibility(View.GONE);
                    }
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else if ("customer".equals(item.getItemIdentifier()) || "vip_customer".equals(item.getItemIdentifier())) {
                if (AccountManager.newInstance() != null) {
                    if (AccountManager.newInstance().getAccount() != null) {
                        holder.redPoint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
                    } else {
                        holder.redPoint.setVisibility(View.GONE);
                    }
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            holder.redPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped until a listener has been registered.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Rebinds every row, not only customer rows, so the new flag shows at once.
     */
    public void setRedPointStatus(boolean status) {
        showRedPoint = status;
        notifyDataSetChanged();
    }

    /**
     * Caches the title, dot and icon views, looked up once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView item;
        ImageView redPoint;
        ImageView img;

        public ViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.jh_right_pay_record);
            redPoint = view.findViewById(R.id.jh_red_point);
            img = view.findViewById(R.id.jh_img);
        }
    }
}
