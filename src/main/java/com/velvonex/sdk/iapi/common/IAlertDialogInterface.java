/*
 * A single-method listener that receives the index of the clicked dialog button.
 */
package com.velvonex.sdk.iapi.common;

/**
 * Button click of AlertDialogUtil's confirm dialog: index 0 = confirm, 1 = cancel.
 */
public interface IAlertDialogInterface {

    void onButtonClick(int index);
}
