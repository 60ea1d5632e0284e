/*
 * Lazily created shared instance with no state or behaviour beyond being obtainable through
 * getIns.
 */
package com.velvonex.sdk.base;

public class ApplicationManager {
    public static ApplicationManager getIns() {
        if (ins == null) {
            ins = new ApplicationManager();
        }
        return ins;
    }

    private static ApplicationManager ins;


    private ApplicationManager(){

    }
}
