/*
 * Shows message attachments as a row of small thumbnails and opens a full view when one is tapped:
 * VideoPlayActivity for video content types and PicPreActivity for all others. Each bind builds
 * the thumbnail URL by appending processing parameters to the attachment URL and loads it with
 * Glide. Taps from all rows share one debounce timestamp, so quick repeated taps start only one
 * screen.
 */
package com.velvonex.customer.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.customer.R;
import com.velvonex.customer.activity.PicPreActivity;
import com.velvonex.customer.activity.VideoPlayActivity;
import com.velvonex.customer.picselect.PictureMimeType;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.utils.GlideRoundTransform;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {
    private List<upFileBean> upFileBeans;
    /**
     * Debounce window in milliseconds for the click guard.
     */
    private final long TIME = 800;
    /**
     * Time of the last accepted click, shared by every item of this adapter.
     */
    private long lastClickTime;
    private boolean isActivity;
    public IconAdapter(List<upFileBean> upFileBeans, boolean isActivity) {
        this.upFileBeans = upFileBeans;
        this.isActivity = isActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isActivity picks between two item layouts, which must both contain the ids the
        // ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(isActivity ? R.layout.jh_icon_item : R.layout.jh_icon_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The divider is hidden on the first item, so dividers appear only between thumbnails.
        holder.viewLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String url = upFileBeans.get(position).getUrl();
        String content_type = upFileBeans.get(position).getContent_type();
        // The listener uses the bind-time position to read upFileBeans when tapped.
        holder.icon.setOnClickListener(v -> {
            if (PictureMimeType.isHasVideo(content_type)){
                if (!isFastDoubleClick()) {
                    Intent intent = new Intent(AndroidManager.getIns().getContext(), VideoPlayActivity.class);
                    Bundle b = new Bundle();
                    b.putString("videoPath", upFileBeans.get(position).getPath());
                    b.putString("videoUrl", upFileBeans.get(position).getUrl());
                    intent.putExtras(b);
                    // This flag lets startActivity be called from a context that need not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AndroidManager.getIns().getContext().startActivity(intent);
                }
            }else {
                if (!isFastDoubleClick()) {
                    Intent intent = new Intent(AndroidManager.getIns().getContext(), PicPreActivity.class);
                    intent.putExtra("picUrl", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AndroidManager.getIns().getContext().startActivity(intent);
                }
            }
        });
        holder.play.setVisibility(PictureMimeType.isHasVideo(content_type) ? View.VISIBLE : View.GONE);
        holder.playBg.setVisibility(PictureMimeType.isHasVideo(content_type) ? View.VISIBLE : View.GONE);
        // Videos get a snapshot frame and images a fill resize, both sized 50 by 50, so the list
        // does not load full files.
        String thumbnailUrl = PictureMimeType.isHasVideo(content_type) ? url + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_50,h_50,m_fast" : url + "?x-oss-process=image/resize,m_fill,h_50,w_50";
        Glide.with(AndroidManager.getIns().getContext())
                .load(thumbnailUrl)
                .centerCrop()
                .transform(new GlideRoundTransform(AndroidManager.getIns().getContext(), 2))
                .placeholder(R.drawable.jh_picture_image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.icon);

    }

    @Override
    public int getItemCount() {
        return upFileBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon,play;
        View viewLine;
        View playBg;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.jh_icon);
            play = view.findViewById(R.id.jh_video);
            viewLine = view.findViewById(R.id.jh_views);
            playBg = view.findViewById(R.id.jh_play_bg);
        }
    }
    /**
     * Only accepted clicks move lastClickTime. Example: taps at t, t+500 and t+900 ms give
     * accepted, rejected (500 < 800) and accepted (900 ≥ 800).
     */
    public  boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
