/*
 * Keeps the field's transformation method, hidden or plain, in step with its text. Every text
 * change, every new listener and every new map of unreadable kinds runs checkReadable. That check
 * forces the hidden method for unreadable text and tells the listener whether the eye may be
 * shown. The eye lives outside this view: its owner calls transformStatus on a tap and shows or
 * hides the icon from onEyeVisible.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

/**
 * Password field with a plain/hidden switch driven by an outside eye icon. Text of an
 * "unreadable" kind (a stored MD5 password filled in from the database) is always hidden, and the
 * listener is told to hide the eye for it; for any other text the eye is shown.
 */
public class PasswordEditTextNew extends EditText {

    public enum StringType {
        MD5
    }

    public interface OnEyeVisibleListener {
        void onEyeVisible(boolean status);
    }

    /**
     * Starts empty, which makes every text readable until a map with MD5 set to false is given.
     */
    private HashMap<StringType, Boolean> unReadableStrType = new HashMap<>();
    private OnEyeVisibleListener onEyeVisibleListener;

    public PasswordEditTextNew(Context context) {
        super(context);
        init();
    }

    public PasswordEditTextNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditTextNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkReadable();
            }
        });
    }

    /**
     * Initial state: true shows the text, false hides it.
     */
    public void setStatus(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    /**
     * Eye tapped: shows or hides the text and keeps the cursor at the end. Unreadable text stays
     * hidden.
     */
    public void transformStatus(boolean visible) {
        setStatus(visible && !isUnReadable());
        setSelection(length());
    }

    public void setOnEyeVisibleListener(OnEyeVisibleListener listener) {
        this.onEyeVisibleListener = listener;
        // Runs at once, so a new listener learns the current state without waiting for a text
        // change.
        checkReadable();
    }

    /**
     * Kinds of text that must not be shown: a kind mapped to false is not readable.
     */
    public void setUnReadableStrType(HashMap<StringType, Boolean> types) {
        this.unReadableStrType = types == null ? new HashMap<StringType, Boolean>() : types;
        checkReadable();
    }

    private boolean isUnReadable() {
        String text = getText() == null ? "" : getText().toString();
        // Text is unreadable only when MD5 maps to Boolean.FALSE and the whole text is 32 hex
        // digits. A missing key or TRUE makes any text readable. A 31-character or non-hex text is
        // readable even when MD5 is set to false.
        return Boolean.FALSE.equals(unReadableStrType.get(StringType.MD5)) && text.matches("[0-9a-fA-F]{32}");
    }

    private void checkReadable() {
        boolean unReadable = isUnReadable();
        // Re-applying a transformation resets the text, so only switch when it is not hidden yet.
        if (unReadable && !(getTransformationMethod() instanceof PasswordTransformationMethod)) {
            setStatus(false);
            setSelection(length());
        }
        if (onEyeVisibleListener != null) {
            // Called on every check, even when nothing changed, so the listener must handle
            // repeated calls with the same value.
            onEyeVisibleListener.onEyeVisible(!unReadable);
        }
    }
}
