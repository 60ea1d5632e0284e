/*
 * Builds a tab cell with a title and an icon from one inflated layout. Each constructor binds the
 * views through initView. The icon comes from a resource id, or is loaded by Glide from a URL with
 * a solid color drawable shown while loading and on error.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.sdk.core.R;

public class TabItemView extends RelativeLayout {
    private TextView textView;

    private ImageView imageView;

    public TabItemView(Context context, String title, int resId) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.jh_tab_item_view, this);
        initView();
        this.textView.setText(title);
        this.imageView.setImageResource(resId);
    }

    public TabItemView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.jh_tab_item_view, this);
        initView();
    }

    public TabItemView(Context context, String title, String imgUrl) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.jh_tab_item_view, this);
        initView();
        this.textView.setText(title);
        // DiskCacheStrategy.RESOURCE keeps only the decoded, transformed image on disk, not the
        // original download.
        Glide.with(context)
                .load(imgUrl).error(new ColorDrawable(Color.parseColor("#EDEDED")))
                .placeholder(new ColorDrawable(Color.parseColor("#EDEDED")))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
    }

    /**
     * Every constructor calls this right after inflating, so the setters below can rely on both
     * views being set.
     */
    private void initView() {
        textView = (TextView) findViewById(R.id.jh_tv);
        imageView = (ImageView) findViewById(R.id.jh_img);
    }

    public void setText(String title) {
        this.textView.setText(title);
    }

    public void setTextViewColor(int color) {
        this.textView.setTextColor(color);
    }

    /**
     * Tints the icon, such as for a selected or unselected tab.
     */
    public void setColorFilter(int color) {
        this.imageView.setColorFilter(color);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageUrl(String imgUrl) {
        // Unlike the URL constructor, no disk cache strategy is set here, so Glide's default
        // applies.
        Glide.with(getContext())
                .load(imgUrl).error(new ColorDrawable(Color.parseColor("#EDEDED")))
                .placeholder(new ColorDrawable(Color.parseColor("#EDEDED"))).into(imageView);
    }
}
