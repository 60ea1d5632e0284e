/*
 * Binds chat messages to rows with two sides: from_type 2 goes to the agent layout on the left,
 * and every other value goes to the user layout on the right. Each side shows the message text, a
 * formatted time and, when attachments exist, a horizontal IconAdapter list built fresh on every
 * bind. Agent rows also show an avatar and label chosen by the current account's VIP status.
 * Because holders are recycled, every bind sets the visibility of each view on the side it uses,
 * so nothing from a previous message stays visible.
 */
package com.velvonex.customer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.customer.R;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private List<MsgBean> mMsgList;
    /**
     * Chooses the row layout and is passed on to each IconAdapter, which chooses its own item
     * layout the same way.
     */
    private boolean isActivity;

    public MsgAdapter(List<MsgBean> mMsgList, boolean isActivity) {
        this.mMsgList = mMsgList;
        this.isActivity = isActivity;
    }

    /**
     * Replaces the list reference and refreshes every row.
     */
    public void setMsgList(List<MsgBean> mMsgList) {
        this.mMsgList = mMsgList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(isActivity? R.layout.jh_recyclerview_item : R.layout.jh_recyclerview_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MsgBean msgBean = mMsgList.get(position);
        List<upFileBean> attachments = msgBean.getAttachments();
        if (msgBean.getFrom_type() == 2) {
            //客服消息放到左侧
            holder.customLayout.setVisibility(View.VISIBLE);
            holder.userLayout.setVisibility(View.GONE);
            // An empty or null text hides the bubble, so a message with only attachments shows no
            // empty bubble.
            if (TextUtils.isEmpty(msgBean.getText())){
                holder.customMsg.setVisibility(View.GONE);
            }else {
                holder.customMsg.setVisibility(View.VISIBLE);
            }
            holder.customMsg.setText(msgBean.getText());
            // create_time is scaled from seconds to milliseconds, and the 1000L factor makes this
            // long arithmetic. Example: 90 becomes 90000.
            holder.customTime.setText(TimeUtil.timeStamp2Date(msgBean.getCreate_time()*1000L,""));
            if (attachments != null && attachments.size() > 0) {
                // The separator appears only when the message has both text and attachments.
                if (TextUtils.isEmpty(msgBean.getText())){
                    holder.leftLine.setVisibility(View.GONE);
                }else {
                    holder.leftLine.setVisibility(View.VISIBLE);
                }
                holder.customRecycler.setVisibility(View.VISIBLE);

                // A new adapter and layout manager are set on every bind because a recycled holder
                // may have shown another message's attachments.
                IconAdapter adapter = new IconAdapter(attachments, isActivity);
                holder.customRecycler.setLayoutManager(new LinearLayoutManager(AndroidManager.getIns().getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.customRecycler.setAdapter(adapter);
            } else {
                // With no attachments the list is hidden, so a recycled holder does not show the
                // previous message's icons.
                holder.leftLine.setVisibility(View.GONE);
                holder.customRecycler.setVisibility(View.GONE);
            }
            //头像
            if(!AccountManager.newInstance().isVip()){
                holder.customIcon.setImageDrawable(ResourcesCompat.getDrawable(AndroidManager.getIns().getContext().getResources(), R.drawable.jh_common_customer, null));
                holder.customTypeTxt.setText(R.string.jh_customer);
            }else {
                holder.customIcon.setImageDrawable(ResourcesCompat.getDrawable(AndroidManager.getIns().getContext().getResources(), R.drawable.jh_vip_customer, null));
                holder.customTypeTxt.setText(R.string.jh_vip_customer);
            }

        } else {
            // Mirrors the agent branch for the user side, without an avatar or label.
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.customLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(msgBean.getText())){
                holder.userMsg.setVisibility(View.GONE);
            }else {
                holder.userMsg.setVisibility(View.VISIBLE);
            }
            holder.userMsg.setText(msgBean.getText());
            holder.userTime.setText(TimeUtil.timeStamp2Date(msgBean.getCreate_time()*1000L,""));
            if (attachments != null && !attachments.isEmpty()) {
                if (TextUtils.isEmpty(msgBean.getText())){
                    holder.rightLine.setVisibility(View.GONE);
                }else {
                    holder.rightLine.setVisibility(View.VISIBLE);
                }
                holder.userRecycler.setVisibility(View.VISIBLE);

                IconAdapter adapter = new IconAdapter(attachments, isActivity);
                holder.userRecycler.setLayoutManager(new LinearLayoutManager(AndroidManager.getIns().getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.userRecycler.setAdapter(adapter);
            }else {
                holder.rightLine.setVisibility(View.GONE);
                holder.userRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    /**
     * Holds the views for both sides; each bind makes one side visible and hides the other.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout customLayout;
        RelativeLayout userLayout;
        TextView userMsg;
        TextView customMsg;
        TextView customTime;
        TextView userTime;
        ImageView customIcon;
        TextView customTypeTxt;
        RecyclerView customRecycler;
        RecyclerView userRecycler;
        View rightLine,leftLine;

        public ViewHolder(View view) {
            super(view);
            customLayout = view.findViewById(R.id.jh_custom_layout);
            userLayout = view.findViewById(R.id.jh_user_layout);
            userMsg = view.findViewById(R.id.jh_user_msg);
            customMsg = view.findViewById(R.id.jh_custom_msg);
            customTime = view.findViewById(R.id.jh_custom_time);
            userTime = view.findViewById(R.id.jh_user_time);
            customIcon = view.findViewById(R.id.jh_customer_icon);
            customTypeTxt = view.findViewById(R.id.jh_custom_type_txt);

            customRecycler = view.findViewById(R.id.jh_custom_recycler);
            userRecycler = view.findViewById(R.id.jh_user_recycler);

            rightLine = view.findViewById(R.id.jh_right_line);
            leftLine = view.findViewById(R.id.jh_left_line);
        }
    }
}
