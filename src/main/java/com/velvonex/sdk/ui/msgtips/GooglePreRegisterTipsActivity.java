/*
 * Shows a titled image popup whose title and image URL come from the launching intent, with the
 * image loaded by Glide into the content view. The popup closes through the close button or the
 * system back key, and it reports no show or click events.
 */
package com.velvonex.sdk.ui.msgtips;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.BaseActivity;

public class GooglePreRegisterTipsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers must use for the title text and the image address.
     */
    public final static String TITLE = "title";
    public final static String IMAGE_URL = "image_url";

    private TextView mTitle;
    private ImageView mContentImgView;
    private ImageView mCloseImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_msg_tips_image);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mTitle = findViewById(R.id.jh_title);
        mCloseImgView = findViewById(R.id.jh_close);
        mContentImgView = findViewById(R.id.jh_iv_content);
    }

    @Override
    public void initListener() {
        mCloseImgView.setOnClickListener(this);
        mContentImgView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        String title =getIntent().getStringExtra(TITLE);
        String imageUrl = getIntent().getStringExtra(IMAGE_URL);
        mTitle.setText(title);
        // Glide caches the decoded resource on disk rather than the original downloaded data.
        Glide.with(GooglePreRegisterTipsActivity.this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(mContentImgView);
    }

    @Override
    public void onClick(View v) {
            int id = v.getId();
            // Only the close button acts; taps on the content image reach this method but match no
            // branch.
            if (id == R.id.jh_close) {
                finish();
            }
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly without calling super.
        finish();
    }
}
