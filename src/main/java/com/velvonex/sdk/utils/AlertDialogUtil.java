/*
 * Builds and shows a modal confirm dialog with a message and two buttons, and reports the pressed
 * button to an optional callback. The dialog is shown first so that its window exists. The window
 * is then dimmed and sized, and last the inflated layout replaces the window content. Each button
 * reports its code and then dismisses the dialog.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;

public class AlertDialogUtil {


    public static void showConfirmDialog(Activity activity, final IAlertDialogInterface alertDialogInterface, ViewGroup container, String msg, String confirmButtonText, String cancelButtonText, Drawable confirmButtonBackground, Drawable cancelButtonBackground) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window is configured, so the custom view set at the end
        // replaces the content the dialog installs when it is shown.
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.dimAmount = 0.6f;
        // The size is fixed at 330 by 160 dp, and DensityUtil converts it to pixels for the
        // current screen.
        params.width = DensityUtil.dip2px(activity, 330);
        params.height = DensityUtil.dip2px(activity, 160);
        alertDialog.getWindow().setAttributes(params);
        View view;
        if (container == null) {
            view = View.inflate(activity, R.layout.jh_dialog_confirm, null);
        } else {
            // With a container, View.inflate attaches the layout to it and returns the container
            // itself, so the lookups below search the container's tree.
            view = View.inflate(activity, R.layout.jh_dialog_confirm, container);
        }
        TextView message = view.findViewById(R.id.jh_message_tv);
        message.setText(msg);

        Button btn_cancel = view.findViewById(R.id.jh_cancel_btn);
        btn_cancel.setBackground(cancelButtonBackground);
        btn_cancel.setText(cancelButtonText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports code 1, and the dialog closes whether or not a callback was
                // given.
                if (alertDialogInterface != null) alertDialogInterface.onButtonClick(1);
                alertDialog.dismiss();
            }
        });

        Button btn_confirm = view.findViewById(R.id.jh_confirm_btn);
        btn_confirm.setText(confirmButtonText);
        btn_confirm.setBackground(confirmButtonBackground);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports code 0 and then dismisses the dialog the same way.
                if (alertDialogInterface != null) alertDialogInterface.onButtonClick(0);
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setContentView(view);
    }


}
