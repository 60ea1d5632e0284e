/*
 * Keeps two process-wide dialogs in static fields: one indeterminate progress dialog, and a
 * pay-result dialog that counts down and then closes itself. Each dialog is created lazily on
 * first use and reused until it is dismissed. The field is then cleared, so the next call builds a
 * new dialog for whatever context it receives. Progress dialogs are shown only while the given
 * Activity is not finishing. The pay-result flow ends by calling the listener whether the dialog
 * appeared, was skipped or failed.
 */
package com.velvonex.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvonex.sdk.core.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogHelper {
    /**
     * Shared by every caller and bound to the context it was first created with; it stays non-null
     * from the first show until hideProgressDialog clears it.
     */
    private static ProgressDialog mProgressDialog = null;

    private static Dialog mPayResultDialog;

    private DialogHelper() {
    }

    /**
     * Builds a dialog only when none exists, so a later call with another context reuses the old
     * dialog. The result cannot be dismissed with the back button.
     */
    private static void initProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Like the one-argument form, but the caller picks whether back dismisses it; the flag is
     * ignored when a dialog already exists.
     */
    private static void initProgressDialog(Context context, boolean isCancel) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(isCancel);
        }
    }

    /**
     * Expects an Activity context. The message is replaced even when the dialog is already
     * visible, so repeated calls only change the text.
     */
    public static void showProgressDialog(Context context, String msg) {
        if (!((Activity) context).isFinishing()) {
            initProgressDialog(context);

            mProgressDialog.setMessage(msg);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Also checks isDestroyed and catches any exception, so a wrong context type or a bad string
     * id is logged instead of thrown.
     */
    public synchronized static void showProgressDialog(Context context, int msgId, boolean isCancel) {
        try {
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                initProgressDialog(context, isCancel);

                mProgressDialog.setMessage(context.getString(msgId));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void showProgressDialog(Context context, int msgId) {
        try {
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                initProgressDialog(context);

                mProgressDialog.setMessage(context.getString(msgId));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The finally block clears the field even when the dialog was not showing or dismiss threw, so
     * the next show builds a fresh dialog.
     */
    public static void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mProgressDialog = null;
        }
    }

    private static void initPayResultDialog(Context context) {
        if (mPayResultDialog == null) {
            mPayResultDialog = new Dialog(context, R.style.jh_dialog_pay_quit_style);
            View view = LayoutInflater.from(context).inflate(R.layout.jh_dialog_pay_result, null);
            mPayResultDialog.setContentView(view);
            Window window = mPayResultDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            mPayResultDialog.setCancelable(false);
        }
    }

    /**
     * Returns without calling the listener when context is not an Activity; every other path ends
     * in onFinished.
     */
    public static void showPayResultDialog(final Context context, final int payResult, String message, final CountdownListener listener) {
        try {
            final Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity == null) {
                return;
            }
            initPayResultDialog(context);
            TextView payResultTitle = mPayResultDialog.findViewById(R.id.jh_pay_result_title);
            TextView result = mPayResultDialog.findViewById(R.id.jh_pay_result);
            final TextView payBackTime = mPayResultDialog.findViewById(R.id.jh_time);
            // 200 picks the success title, 213 the pending title, and any other code the fail
            // title.
            if (payResult == 200) {
                payResultTitle.setText(R.string.jh_pay_success);
            } else if (payResult == 213) {
                payResultTitle.setText(R.string.jh_pay_pending);
            } else {
                payResultTitle.setText(R.string.jh_pay_fail);
            }
            result.setText(message);
            if (!activity.isFinishing() && !mPayResultDialog.isShowing()) {
                mPayResultDialog.show();
                // A daemon timer, so it does not keep the process alive; it first fires
                // immediately and then every 1000 ms.
                final Timer timer = new Timer(true);
                // Counts down once per second, then closes the dialog and notifies the listener
                timer.schedule(new TimerTask() {
                    // Trace: ticks at 0, 1 and 2 s show 4, 3 and 2, and the tick at 3 s sees 1 and
                    // closes the dialog, so it stays up about three seconds.
                    private int time = 4;

                    @Override
                    public void run() {
                        if (this.time == 1) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (activity != null && mPayResultDialog != null && mPayResultDialog.isShowing()) {
                                            mPayResultDialog.cancel();
                                        }
                                        // Cleared so the next call inflates a new dialog for the
                                        // activity current at that time.
                                        mPayResultDialog = null;
                                        listener.onFinished();
                                        timer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onFinished();
                                    }
                                }
                            });
                        } else {
                            // Copied before the decrement below, because the UI runnable runs
                            // later and must show this tick's value.
                            final int left = this.time;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    payBackTime.setText(context.getString(R.string.jh_last_time_out, left));
                                }
                            });
                            --this.time;
                        }
                    }
                }, 0L, 1000L);
            } else {
                // A dialog that was not shown (its activity was finishing) is not kept for the next activity.
                if (!mPayResultDialog.isShowing()) {
                    mPayResultDialog = null;
                }
                listener.onFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Keeps the caller's flow going even when building or showing the dialog failed.
            listener.onFinished();
        }

    }

    /**
     * Told when the pay-result dialog has closed or was not shown.
     */
    public interface CountdownListener {
        void onFinished();
    }
}
