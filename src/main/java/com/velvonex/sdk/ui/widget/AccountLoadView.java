/*
 * Shows a header-only loading screen in a RelativeLayout. The layout is inflated into it, the back
 * icon is hidden and the title set to empty, which leaves the close icon as the only visible
 * control. Closing finishes the host, so the context must be an Activity.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.core.R;

public class AccountLoadView extends RelativeLayout implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mBack;
    private ImageView mClose;
    private Context mContext;

    public AccountLoadView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_load_view, this);
        initVariable();
        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private void initVariable() {
        mTitle = (TextView) findViewById(R.id.jh_head_title);
        mBack = findViewById(R.id.jh_back);
        mClose = findViewById(R.id.jh_close);
        // Hidden, though initListener still attaches a listener to it. onClick ignores its id
        // anyway.
        mBack.setVisibility(GONE);
        mTitle.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_close) {
            close();
        }
    }

    /**
     * The cast throws if the view was built with a context that is not an Activity.
     */
    public void close() {
        ((Activity) mContext).finish();
    }

    /**
     * This override and onTouchEvent only delegate to the superclass and change no behaviour.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
