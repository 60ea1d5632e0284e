/*
 * Shows one image from the picUrl intent extra in a DragImageView, with a close button that
 * finishes the activity. onCreate looks up the views in initView before initListener and
 * initVariable run, because both of those use the views; in any other order they would act on null
 * fields.
 */
package com.velvonex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.customer.R;
import com.velvonex.customer.widget.DragImageView;
import com.velvonex.sdk.ui.BaseActivity;

public class PicPreActivity extends BaseActivity implements View.OnClickListener{
    private String url;
    private DragImageView icon;
    private ImageButton close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("picUrl");
        setContentView(R.layout.jh_pre_activity);
        initView();
        initListener();
        initVariable();
    }

    @Override
    public void initVariable() {
        // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk, and the
        // placeholder stays visible until the load completes.
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.jh_picture_image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(icon);
    }

    @Override
    public void initListener() {
        close.setOnClickListener(this);
    }

    @Override
    public void initView() {
        icon = findViewById(R.id.jh_icon);
        close = findViewById(R.id.jh_close);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.jh_close){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
