/*
 * Draws a two-tab header for a ViewPager, with a horizontal stroke along its bottom edge that
 * follows page scrolling. setViewPager posts the creation of both tabs and registers a page
 * listener. Page scrolls move the stroke through mTranslationX, page selections recolor the tab
 * text, and all three callbacks are forwarded to an optional ViewPagerListener. onSizeChanged
 * posts the stroke length and start offset, and dispatchDraw paints no stroke until that path
 * exists. Tab clicks drive the ViewPager, so setViewPager must run before the tabs exist or can be
 * clicked.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.core.R;

public class ViewPagerIndicator extends LinearLayout implements View.OnClickListener {
    /**
     * Fixed tab count; every width here is the view width divided by it, so each of the two tabs
     * gets half.
     */
    private static final int TABS = 2;
    /**
     * Horizontal pixel offset of the stroke, set from page scrolls and added to mInitTranslationX
     * when drawing.
     */
    private int mTranslationX = 0;

    private TextView mLogin;
    private TextView mRegist;

    private ViewPager mViewPager;

    private Paint paint = new Paint();
    private Path path;

    /**
     * Optional outside listener; it may stay null, and each forwarding call checks for that.
     */
    private ViewPagerListener viewPagerListener;

    /**
     * Mirrors the ViewPager page callbacks, which are passed on unchanged after the indicator
     * handles them.
     */
    public interface ViewPagerListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Stroke length in pixels, half the view width.
     */
    private int mLineWidth;
    /**
     * X position where the stroke starts for page 0.
     */
    private int mInitTranslationX;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // Stroke-only paint, 5 pixels wide, in a fixed color.
        paint.setStrokeWidth(5);
        paint.setColor(Color.parseColor("#faad57"));
        paint.setStyle(Paint.Style.STROKE);
    }

    private void addTabs() {
        // Posted so getWidth() returns the laid-out width; before layout it is 0, which would give
        // zero-width tabs.
        post(new Runnable() {
            @Override
            public void run() {
                Log.d("ViewPagerIndicator", "addTabs");
                int width = getWidth() / TABS;
                // Both tabs share one LayoutParams, half the width wide and as tall as their text.
                LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                //login
                mLogin = new TextView(getContext());
                mLogin.setLayoutParams(lp);
                // Login starts in the selected color and register in the normal one, matching page
                // 0 before any selection callback.
                mLogin.setTextColor(getResources().getColor(R.color.jh_tab_select));
                mLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mLogin.setText(R.string.jh_login);
                mLogin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                mLogin.setOnClickListener(ViewPagerIndicator.this);
                // The ids let onClick map a clicked tab to its page.
                mLogin.setId(R.id.jh_login);
                addView(mLogin);

                //regist
                mRegist = new TextView(getContext());
                mRegist.setLayoutParams(lp);
                mRegist.setTextColor(getResources().getColor(R.color.jh_tab_normal));
                mRegist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mRegist.setText(R.string.jh_regist);
                mRegist.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                mRegist.setOnClickListener(ViewPagerIndicator.this);
                mRegist.setId(R.id.jh_regist);
                addView(mRegist);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred to the message queue and rerun on every size change. Example: w = 1080 gives
        // mLineWidth 540 and mInitTranslationX 270 - 270 = 0, so the stroke starts at the left
        // edge under the first tab.
        post(new Runnable() {
            @Override
            public void run() {
                Log.d("ViewPagerIndicator", "onSizeChanged");
                mLineWidth = w / TABS;
                mInitTranslationX = w / TABS / 2 - mLineWidth / 2;
                initLine();
                invalidate();
            }
        });
    }

    private void initLine() {
        // Open path from (0,0) to (mLineWidth,0); close() adds a segment back to the start, which
        // in STROKE style retraces the same line.
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(mLineWidth, 0);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Log.d("ViewPagerIndicator", "dispatchDraw");
        // path stays null until the posted size runnable has run, so earlier frames draw only the
        // children.
        if (path != null) {
            canvas.save();
            //先平移到起始位置和初始偏移量
            canvas.translate(mInitTranslationX + mTranslationX, getHeight());
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        // The stroke is drawn before the children, so the tab views paint over it where they
        // overlap.
        super.dispatchDraw(canvas);
    }

    public void scrollTo(final int position, final float positionOffset) {
        post(new Runnable() {
            @Override
            public void run() {

                //不断改变偏移量，invalidate
                int width = getWidth() / TABS;
                // Example: view width 1080 gives width 540; position 0 with offset 0.5 gives 270,
                // and position 1 with offset 0 gives 540, under the second tab.
                mTranslationX = (int) (width * (position + positionOffset));
                //容器移动
                if (position >= 0 && positionOffset > 0 && TABS < getChildCount()) {
                    int scrollX = (int) (width * (position + positionOffset));
                    scrollTo(scrollX, 0);
                }
                invalidate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // mViewPager is assigned in setViewPager before the posted tabs are added, so it is set by
        // the time a tab can be clicked.
        int id = v.getId();
        if (R.id.jh_login == id) {
            mViewPager.setCurrentItem(0, true);
        } else if (R.id.jh_regist == id) {
            mViewPager.setCurrentItem(1, true);
        }

    }

    public void setViewPager(ViewPager viewPager) {
        // The tab-adding Runnable is queued before any page callback can post work. Both post to
        // the same queue, so the tabs exist before scrollTo or setTabTextColor runs.
        addTabs();
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollTo(position, positionOffset);
                if (viewPagerListener != null) {
                    viewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // The outside listener receives onPageSelected at once, before this posted recolor
                // runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTabTextColor(position);
                    }
                });
                if (viewPagerListener != null) {
                    viewPagerListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (viewPagerListener != null) {
                    viewPagerListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setViewPagerListener(ViewPagerListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }

    /**
     * Positions other than 0 and 1 leave both colors unchanged.
     */
    private void setTabTextColor(int position) {
        if (position == 0) {
            mLogin.setTextColor(getResources().getColor(R.color.jh_tab_select));
            mRegist.setTextColor(getResources().getColor(R.color.jh_tab_normal));
        } else if (position == 1) {
            mLogin.setTextColor(getResources().getColor(R.color.jh_tab_normal));
            mRegist.setTextColor(getResources().getColor(R.color.jh_tab_select));
        }
    }
}
