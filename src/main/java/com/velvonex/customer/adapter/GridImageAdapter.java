/*
 * Shows picked media in a grid, followed by an add cell while fewer than selectMax items are held,
 * and shows or hides a caller-owned placeholder view depending on whether the list is empty.
 * Binding decides the cell kind by position: the cell at index list.size() is the add cell, and
 * tapping it calls the registered listener. Items are removed in three ways with different refresh
 * behaviour: delete sends targeted notifications, remove sends none, and removeAll clears the list
 * and refreshes everything. The list is held by reference and shared with whoever set it.
 */
package com.velvonex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.customer.R;
import com.velvonex.customer.picselect.LocalMedia;
import com.velvonex.customer.picselect.PictureMimeType;
import com.velvonex.sdk.base.AndroidManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：图片预览适配器
 *
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View types: TYPE_CAMERA is the trailing add cell, TYPE_PICTURE a media cell.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    private LayoutInflater mInflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Upper bound on items. Example: 2 items give 3 cells including the add cell, while 4 items
     * give 4 cells and no add cell.
     */
    private int selectMax = 4;
    /**
     * 点击添加图片跳转
     */
    private onAddPicClickListener mOnAddPicClickListener;
    /**
     * Placeholder view owned by the caller; every bind shows it for an empty list and hides it
     * otherwise.
     */
    private ImageView imageView;

    public GridImageAdapter(ImageView imageView){
        this.imageView = imageView;
        mInflater = LayoutInflater.from(AndroidManager.getIns().getContext());
    }

    /**
     * Rejects NO_POSITION and indices past the end, and any exception is printed and swallowed.
     * Example: with 4 items, deleting index 1 leaves 3, the add cell is inserted at position 3,
     * and cells 1 through 3 are rebound.
     */
    public void delete(int curPosition){
        try {
            if (curPosition != RecyclerView.NO_POSITION && list.size() > curPosition) {
                list.remove(curPosition);
                notifyItemRemoved(curPosition);
                // A full list had no add cell; it comes back at the end.
                if (list.size() == selectMax - 1) {
                    notifyItemInserted(list.size());
                }
                notifyItemRangeChanged(curPosition, list.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public void setOnAddPicClickListener(onAddPicClickListener mOnAddPicClickListener) {
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    /**
     * Stores the given list itself and sends no notification, so callers must refresh the adapter
     * after the change.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    /**
     * A null list is reported as a new empty list, so callers get no null back.
     */
    public List<LocalMedia> getData() {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Sends no notification, unlike delete and removeAll.
     */
    public void remove(int position) {
        if (list != null && position < list.size()) {
            list.remove(position);
        }
    }

    public void removeAll() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.jh_gv_filter_image, parent, false);
        return new ViewHolder(view);
    }

    /**
     * With no items, position 0 is the add cell.
     */
    private boolean isShowAddItem(int position) {
        int size = list.size();
        return position == size;
    }

    private boolean hasNoPicture(){
        int size = list.size();
        return size == 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mImg.setVisibility(View.VISIBLE);
        int type = getItemViewType(position);
        if (type == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.drawable.jh_ic_add_image);
            // The listener field is read at tap time, so it must be registered before the add cell
            // is tapped.
            holder.mImg.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            holder.mIvDel.setVisibility(View.INVISIBLE);
            // For an empty list the add cell's image is hidden and the external placeholder view
            // shown in its place.
            if (hasNoPicture()) {
                imageView.setVisibility(View.VISIBLE);
                holder.mImg.setVisibility(View.INVISIBLE);
            }else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            holder.mIvDel.setVisibility(View.VISIBLE);
            holder.mIvDel.setOnClickListener(v -> {
                //删除图片
                int index = holder.getAdapterPosition();
                // 这里有时会返回-1造成数据下标越界,具体可参考getAdapterPosition()源码，
                // 通过源码分析应该是从Holder的信息role中返回，经验所得一般返回RecyclerView.NO_POSITION就是-1。
                if (index != RecyclerView.NO_POSITION && list.size() > index) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, list.size());
                }
                // This full refresh runs even when the index was rejected, and it also restores
                // the add cell when a full list drops below selectMax.
                notifyDataSetChanged();
            });
            LocalMedia media = list.get(position);
            // A null item, or one without a URI, ends binding here, after the delete button has
            // already been shown and wired.
            if (media == null || media.getUri() == null) {
                return;
            }
            // The duration view is shown only for video mime types; its text is cleared, so only
            // the video icon shows.
            holder.tvDuration.setVisibility(PictureMimeType.isHasVideo(media.getMimeType())
                    ? View.VISIBLE : View.GONE);
            holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.jh_picture_icon_video,
                    0, 0, 0);
            holder.tvDuration.setText("");
            Glide.with(holder.itemView.getContext())
                    .load(media.getUri())
                    .centerCrop()
                    .placeholder(R.color.jh_color_f6)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.mImg);

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mIvDel;
        TextView tvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.jh_fiv);
            mIvDel = itemView.findViewById(R.id.jh_iv_del);
            tvDuration = itemView.findViewById(R.id.jh_tv_duration);

        }
    }
}
