/*
 * Adds a clear icon to the right end of an edit field. The icon shows only while the trimmed text
 * is non-empty, and releasing a touch over it empties the field. Every constructor calls init,
 * which loads the icon, sets its bounds and registers this object as both touch listener and text
 * watcher, so afterTextChanged toggles the icon and onTouch acts on it.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velvonex.sdk.core.R;

public class EmailEditText extends EditText implements View.OnTouchListener, TextWatcher {
	private Drawable mClearDrawable;

	public EmailEditText(Context context) {
		super(context);
		init();
	}

	public EmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mClearDrawable = this.getResources().getDrawable(R.drawable.jh_close_little);
		// setCompoundDrawables draws a drawable using the bounds it already has, so they are set
		// once here or the icon would not appear.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setOnTouchListener(this);
		addTextChangedListener(this);
	}

	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// Keeps the left, top and bottom drawables and replaces only the right one, at index 2.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right == null) {
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		// The hit zone is the icon's width, measured inward from the right padding. Example: with
		// width 600, right padding 20 and icon width 40, any x above 540 clears the text.
		if (event.getX() > getWidth() - getPaddingRight() - right.getIntrinsicWidth()) {
			this.setText("");
		}
		// Returns false even after clearing, so the normal touch handling, such as focus and
		// cursor placement, still runs.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text made only of whitespace counts as empty and hides the icon.
		if (TextUtils.isEmpty(getText().toString().trim())) {
			setClearIconVisible(false);
		} else {
			setClearIconVisible(true);
		}
	}
}
