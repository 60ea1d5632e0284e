/*
 * Methods every page bridge exposes: string data getters, signing, toast, and exit and event
 * hooks.
 */
package com.velvonex.sdk.widget.webview;

interface BaseJsInterface {
    String getGame();

    String getChannelPlatform();

    String getDevice();

    String getUser();

    String getSign(String data);

    String getRole();

    String getTime();

    void callExit();

    void showToast(final String msg);

    void onEvent(String type, String data);

}
