/*
 * Plays the video at the videoUrl intent extra in a VideoView with a MediaController and shows a
 * progress dialog until the first frame renders. initView wires the views and listeners once.
 * onResume sets the URI, starts playback and seeks to any position saved by onPause, and onPause
 * saves that position and stops playback. onPrepared installs an info listener that hides the
 * dialog on the first rendered frame. On completion a play button appears, and tapping it starts
 * playback again.
 */
package com.velvonex.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvonex.customer.R;
import com.velvonex.sdk.widget.DialogHelper;

public class VideoPlayActivity extends Activity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {
    private String videoPath;
    private VideoView mVideoView;
    private String videoUrl;
    private ImageView iv_play;
    private MediaController mMediaController;
    private ImageButton ibLeftBack;
    private TextView tvConfirm;

    /**
     * Playback position in milliseconds saved by onPause; -1 means there is nothing to restore.
     */
    private int mPositionWhenPaused = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before the content view is set, so the layout is
        // drawn beneath the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_activity_video_play);
        initView();
    }

    public void initView() {
        videoPath = getIntent().getStringExtra("videoPath");
        videoUrl = getIntent().getStringExtra("videoUrl");
        // A null or empty videoUrl ends the activity here, before any view is looked up or any
        // listener attached.
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        ibLeftBack = findViewById(R.id.jh_pictureLeftBack);
        mVideoView = findViewById(R.id.jh_video_view);
        tvConfirm = findViewById(R.id.jh_tv_confirm);
        mVideoView.setBackgroundColor(Color.BLACK);
        iv_play = findViewById(R.id.jh_iv_play);
        //mediacontroller是个左右来回拖动的进度条，是个控制器. 用了这个视图就会有弹窗显示
        mMediaController = new MediaController(this);

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setMediaController(mMediaController);

        ibLeftBack.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // The dialog stays up until the first frame renders, an error is reported or back is
        // pressed.
        DialogHelper.showProgressDialog(this,R.string.jh_google_connect_process);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // The position is read before stopPlayback so that onResume can seek back to it.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    protected void onDestroy() {
        mMediaController = null;
        mVideoView = null;
        iv_play = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The uri is set again on every resume because onPause calls stopPlayback, which releases
        // the player.
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();
        // Example: paused at 12000 ms, resume sets the URI, starts, seeks to 12000 and then clears
        // the saved value back to -1, so a later resume without a pause does not seek again.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DialogHelper.hideProgressDialog();
        // The same URI is set again so that a new player is prepared, and returning false leaves
        // VideoView to run its own error handling as well.
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        return false;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // iv_play is nulled in onDestroy, so a completion callback arriving late is checked
        // against null.
        if (iv_play != null) {
            iv_play.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_pictureLeftBack) {
            onBackPressed();

        } else if (id == R.id.jh_iv_play) {
            // Starts playback again after completion and hides the play button until the next
            // completion shows it.
            mVideoView.start();
            iv_play.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is hidden here because back may be pressed before the first frame renders,
        // while it is still showing.
        DialogHelper.hideProgressDialog();
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Requests for AUDIO_SERVICE are answered through the application context instead of this
        // activity's context; every other service name falls through to the wrapped base context.
        newBase = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(newBase);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // onPrepared runs for each prepared player, so this listener is installed again after
        // every URI set by onResume or onError.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // 视频正式播放开始时的事件处理
                DialogHelper.hideProgressDialog();
                // The black background set in initView covers the video surface, so it is cleared
                // only once a frame is actually rendered.
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }
            return false;
        });
    }
}
