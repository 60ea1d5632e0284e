/*
 * Draws a draggable floating logo in the current activity's window through WindowManager. It snaps
 * the logo to the nearer side edge and shrinks it after two idle seconds. The constructor runs
 * initFloatWindow (screen size, initial layout params), then initTimer, then initFloatView
 * (subclass views plus the shared touch listener), and then requests notch information
 * asynchronously. On touch, down records coordinates and stops the timer; move drags once past a
 * quarter of the logo width. Up either animates the logo to the edge through checkPosition or, for
 * a tap, toggles the menu via openMenu/closeMenu. show() adds the logo and starts the timer;
 * dismiss() removes whichever view is attached.
 */
package com.velvonex.sdk.usercenter.floatwindow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.notchlib.INotchScreen;
import com.velvonex.sdk.utils.notchlib.NotchScreenManager;
import com.velvonex.sdk.utils.notchlib.utils.ScreenUtil;

public abstract class BaseFloatView<T> {
    /**
     * Side constants stored in mHintLocation to pick edge, shrink direction and menu side.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * 左右布局
     */
    protected View leftView, rightView;
    /**
     * 窗口管理
     */
    protected WindowManager wManager;
    /**
     * 展缩控件
     */
    protected View logoView;
    /**
     * 悬浮窗口的布局参数
     */
    protected WindowManager.LayoutParams wmParams;
    /**
     * 屏幕的宽高
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * 默认停靠位置靠左
     */
    private int mDefaultLocation = LEFT;
    /**
     * 出现提示位置靠左
     */
    private int mHintLocation = LEFT;
    /**
     * 属性动画所用插值器
     */
    private Interpolator mLinearInterpolator = new LinearInterpolator();
    /**
     * Finger offset inside the logo at press; the drag subtracts it so the logo does not jump
     * under the finger.
     */
    private float mXInView;
    private float mYInView;
    /**
     * Raw screen position at press, compared with the latest position to tell a drag from a tap.
     */
    private float mXDownInScreen;
    private float mYDownInScreen;
    /**
     * Latest raw position, set at press and on every move; floatEventUp reads it to choose the
     * side and the threshold.
     */
    private float mXInScreen;
    private float mYInScreen;

    /**
     * 是否正在拖动
     */
    private boolean isDraging = false;
    /**
     * 触屏监听（不同于点击，有按下和抬起操作）
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // One listener shared by the logo and both side views, so the same drag and tap logic
            // applies to each.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the menu is expanded, moves are consumed but ignored, so the open menu
                    // cannot be dragged.
                    if (isExpaned) {
                        return true;
                    }
                    floatEventMove(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    floatEventUp();
                    break;
                default:
                    break;
            }
            // Consumes every event so the whole gesture stays here; taps are recognized in
            // floatEventUp, not by a click listener.
            return true;
        }
    };
    /**
     * 回弹动画
     */
    ValueAnimator valueAnimator = null;
    /**
     * 是否已经展开
     */
    private boolean isExpaned = false;
    /**
     * 回弹时 对应运动的缓冲数值
     */
    private int mResetLocationValue;
    /**
     * 扩展信息
     */
    protected T items;
    /**
     * Two-second idle timer that shrinks the logo toward its side; it is restarted after a snap
     * animation and after the menu closes.
     */
    private CountDownTimer mHideTimer;
    /**
     * 是否为刘海屏手机
     */
    private boolean isNotch;
    /**
     * Top and bottom of the first cutout rectangle; checkNotch uses them to push the logo clear in
     * landscape.
     */
    private int notchTop;
    private int notchBottom;

    /**
     * The timer and layout params are created before the views receive the touch listener, because
     * the touch handlers use both. The subclass's getLogoView, getLeftView and getRightView run
     * from this constructor, before the subclass's own fields are initialized.
     */
    protected BaseFloatView(T items) {
        this.items = items;
        initFloatWindow();
        initTimer();
        initFloatView();
        try {
            // The result arrives in a callback, so isNotch stays false until it does. In portrait,
            // the cutout bottom is also saved under "autodialogy".
            NotchScreenManager.getInstance().getNotchInfo(AndroidManager.getIns().getCurrActivity(), new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    try {
                        Log.d("getNotchParams", "Is this screen notch? " + notchScreenInfo.hasNotch);
                        if (notchScreenInfo.hasNotch) {
                            isNotch = true;
                            Rect rect = notchScreenInfo.notchRects.get(0);
                            notchTop = rect.top;
                            notchBottom = rect.bottom;
                            if(ScreenUtil.isPortrait()){
                                SPUtil.saveToSharedPreferences("autodialogy",rect.bottom, "velvonex_file");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initFloatView() {
        // 获取浮动窗口视图所在布局
        LayoutInflater li = LayoutInflater.from(AndroidManager.getIns().getContext());
        logoView = getLogoView(li);
        leftView = getLeftView(li, touchListener);
        rightView = getRightView(li, touchListener);

        // Checked only after both side views are created; a null logo aborts construction.
        if (logoView == null) {
            throw new IllegalArgumentException(
                    "Must impl GetViewCallback or impl " + getClass().getSimpleName() + "and make getLogoView() not return null !");
        }
        logoView.setOnTouchListener(touchListener);
    }

    private void initTimer() {
        // 2000 ms total with 10 ms ticks; each tick cancels the countdown if the menu opened
        // meanwhile.
        mHideTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long l) {
                if (isExpaned) {
                    mHideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isExpaned) {
                    mHideTimer.cancel();
                    return;
                }
                // No shrink while a drag or a snap animation is marked in progress; otherwise the
                // logo shrinks toward its current side.
                if (!isDraging) {
                    if (mHintLocation == LEFT) {
                        shrinkLeftLogoView(logoView);
                    } else {
                        shrinkRightLogoView(logoView);
                    }
                }
            }
        };
    }

    /**
     * 初始化WindowManager
     */
    private void initFloatWindow() {
        wmParams = new WindowManager.LayoutParams();
        // Uses the current activity's window manager, so an activity must be current when this is
        // constructed.
        wManager = AndroidManager.getIns().getCurrActivity().getWindowManager();
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        final Display display = wManager.getDefaultDisplay();
        // 获取屏幕的宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics on API 17+ cover the full display, including system bar areas; older
        // versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(displayMetrics);
        }else{
            display.getMetrics(displayMetrics);
        }
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;


        // 调整悬浮窗口至左上角
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (Build.VERSION.SDK_INT >= 28)
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // 浮动窗口不可聚焦（可操作浮动窗口外的其他可见窗口）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // 以屏幕左上角为原点，设置x、y初始值
        int yPosition = 0;
        // Initial y is half the height in portrait and height minus 200 in landscape. For example,
        // a 2340 px tall portrait screen gives 1170, and a 1080 px landscape height gives 880.
        if(ScreenUtil.isPortrait()){
            yPosition = mScreenHeight / 2;
        }else{
            yPosition = mScreenHeight - 200;
        }
        // mHintLocation still holds its initial LEFT here, so the logo starts at x = 0.
        if (mHintLocation == LEFT) {
            wmParams.x = 0;
        } else {
            wmParams.x = mScreenWidth;
        }

        wmParams.y = yPosition;
        // 设置悬浮窗口长宽数据
        wmParams.alpha = 1f;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }

    /**
     * 按下记录数据
     */
    private void floatEventDown(MotionEvent event) {
        // A new press clears the drag flag, stops the hide timer and restores the full-size logo
        // on its current side.
        isDraging = false;
        mHideTimer.cancel();
        resetLogoViewSize(mHintLocation, logoView);
        mXInView = event.getX();
        mYInView = event.getY();
        mXDownInScreen = event.getRawX();
        mYDownInScreen = event.getRawY();
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
    }

    /**
     * 移动中调整浮窗
     */
    private void floatEventMove(MotionEvent event) {
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
        // 移动距离要超过控件宽度的1/4 这样不容易误触成拖动
        if (Math.abs(mXInScreen - mXDownInScreen) > logoView.getWidth() / 4
                || Math.abs(mYInScreen - mYDownInScreen) > logoView.getWidth() / 4) {
            // 更新浮动窗口位置参数
            wmParams.x = (int) (mXInScreen - mXInView);
            // Subtracting half the logo height raises it relative to the finger; for example, raw
            // y 800, in-view y 40 and height 120 give 700.
            wmParams.y = (int) (mYInScreen - mYInView) - logoView.getHeight() / 2;
            updateViewPosition(); // 手指移动的时候更新小悬浮窗的位置
        } else {
            isDraging = false;
        }
    }

    /**
     * 抬起时移动超过控件尺寸的1/5则回弹，否则视为点击
     */
    private void floatEventUp() {
        // 先判断位置
        if (mXInScreen < mScreenWidth / 2) {
            mHintLocation = LEFT;
        } else {
            mHintLocation = RIGHT;
        }
        // Release uses a fifth of the width for x and a fifth of the height for y; a 120 px logo
        // gives 24 px on each axis. Beyond that, the logo is animated to the edge.
        if (Math.abs(mXInScreen - mXDownInScreen) > logoView.getWidth() / 5
                || Math.abs(mYInScreen - mYDownInScreen) > logoView.getHeight() / 5) {
            isDraging = false;
            // Animated value rises to 1000 over 600 ms. Each frame passes the current value to
            // checkPosition as the step that x moves toward the chosen edge.
            valueAnimator = ValueAnimator.ofInt(1000);
            valueAnimator.setInterpolator(mLinearInterpolator);
            valueAnimator.setDuration(600);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mResetLocationValue = (int) valueAnimator.getAnimatedValue();
                    isDraging = true;
                    checkPosition();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clamps the final x to 0..screen width, redraws, and then restarts the hide
                    // timer.
                    if (wmParams.x < 0) {
                        wmParams.x = 0;
                    } else if (Math.abs(wmParams.x) > mScreenWidth) {
                        wmParams.x = mScreenWidth;
                    }
                    updateViewPosition();
                    isDraging = false;
                    mHideTimer.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            if (!valueAnimator.isRunning()) {
                valueAnimator.start();
            }
        } else if (isDraging) {
            return;
        } else {
            // A tap toggles the menu; the hide timer stays stopped while the menu is open and
            // restarts once it closes.
            if(!isExpaned){
                openMenu(mHintLocation);
                isExpaned = true;
                mHideTimer.cancel();
            }else{
                closeMenu(mHintLocation);
                isExpaned = false;
                mHideTimer.start();
            }
        }
    }

    /**
     * 回弹时判断窗口位置
     */
    private void checkPosition() {
        // While x is strictly inside the screen, each frame shifts it by the animated value toward
        // the chosen edge; for example, x 300 with value 40 on the left becomes 260. At or past an
        // edge, x is clamped, the notch is checked and the drag flag is cleared.
        if (wmParams.x > 0 && wmParams.x < mScreenWidth) {
            if (mHintLocation == LEFT) {
                wmParams.x -= mResetLocationValue;
            } else {
                wmParams.x += mResetLocationValue;
            }
            updateViewPosition();
        } else {
            if (wmParams.x < 0) {
                wmParams.x = 0;
            } else if (Math.abs(wmParams.x) > mScreenWidth) {
                wmParams.x = mScreenWidth;
            }
            checkNotch();
            updateViewPosition();
            isDraging = false;
        }

    }

    /**
     * 检测刘海屏
     */
    private void checkNotch(){
        try{
            if(isNotch) {
                // The adjustment applies only in landscape with the logo on the left half.
                if (!ScreenUtil.isPortrait()) {
                    if(wmParams.x < mScreenWidth / 2){
                        // In landscape on the left half, a y between one logo width above the
                        // cutout top and 30 px below its bottom is moved to 40 px below the
                        // cutout bottom. For example, a cutout from 400 to 680 gives 720.
                        if(wmParams.y >= notchTop - logoView.getWidth() && wmParams.y <= notchBottom + 30){
                            wmParams.y = notchBottom + 40;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        try {
            // Without a logged-in user nothing is added and the timer is not started.
            if (AccountManager.newInstance().getUser() == null) {
                return;
            }

            if (wManager != null && wmParams != null && logoView != null) {
                // The dot is refreshed before adding, so the logo appears with its current state.
                notifyRedPoint();
                wManager.addView(logoView, wmParams);
            }
            // Recreates the timer if it is missing before starting it.
            if (mHideTimer != null) {
                mHideTimer.start();
            } else {
                initTimer();
                mHideTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新小浮动控件的位置
     */
    private void updateViewPosition() {
        // Marks a drag in progress on every position update; press, animation end and edge
        // clamping clear it again.
        isDraging = true;
        try {
            // Position changes are not pushed while expanded, because the logo is not the attached
            // view then.
            if (!isExpaned) {
                // 更新浮动窗口位置参数
                if (wmParams.y - logoView.getHeight() / 2 <= 0) {
                    wmParams.y = 25;
                    isDraging = true;
                }
                wManager.updateViewLayout(logoView, wmParams);  //刷新显示
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void dismiss() {
        try {
            if (logoView != null) {
                logoView.clearAnimation();
            }
            // The animator is cancelled before the timer because ValueAnimator.cancel also
            // delivers onAnimationEnd, which starts the timer again.
            if (valueAnimator != null && valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            if (mHideTimer != null) {
                mHideTimer.cancel();
            }

            if (wManager != null) {
                // Removes only the view currently attached: the side view for the open menu,
                // otherwise the logo.
                if (isExpaned) {
                    if (mHintLocation == LEFT) {
                        wManager.removeView(leftView);
                    } else {
                        wManager.removeView(rightView);
                    }
                } else {
                    wManager.removeView(logoView);
                }
            }
            // Resets state so a later show starts collapsed and not dragging.
            isExpaned = false;
            isDraging = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取浮窗主View
     */
    protected abstract View getLogoView(LayoutInflater li);

    /**
     * 当小悬浮布局被关闭
     */
    protected abstract void shrinkRightLogoView(View logoView);

    /**
     * 当小悬浮布局被关闭
     */
    protected abstract void shrinkLeftLogoView(View logoView);

    /**
     * 普通状态时View的大小，用于重置View大小
     *
     * @param hintLocation
     *         hintLocation 当前所在位置
     */
    protected abstract void resetLogoViewSize(int hintLocation, View logoView);

    /**
     * 当有小图标展开
     */
    protected abstract void openMenu(int hintLocation);

    /**
     * 当展开图标缩小
     */
    protected abstract void closeMenu(int hintLocation);

    /**
     * 获取左边的View
     */
    protected abstract View getLeftView(LayoutInflater li, View.OnTouchListener onTouchListener);

    /**
     * 获取右边View
     */
    protected abstract View getRightView(LayoutInflater li, View.OnTouchListener onTouchListener);

    /**
     * 当左边的View展开时的操作
     */
    protected abstract void leftViewOpened(View leftView);

    /**
     * 当右边的View展开时的操作
     */
    protected abstract void rightViewOpened(View rightView);

    /**
     * 左右View关闭时的操作
     */
    protected abstract void leftOrRightViewClosed(View view);

    /**
     * 开启/关闭悬浮图标
     */
    public abstract void gotoFloatView(boolean isPassword);

    /**
     * 进入客服中心
     */
    public abstract void gotoCustomer(RoleInfo roleInfo);

    /**
     * 进入个人中心
     */
    public abstract void gotoUserCenter(String itemId);

    public abstract void setItems(T items);

    /**
     * Called by show() before the logo is added to the window.
     */
    protected abstract void notifyRedPoint();
}
