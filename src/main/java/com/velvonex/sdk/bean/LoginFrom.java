/*
 * Serializable so a login-source value can travel in an Intent or Bundle.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * How a login screen was reached: Constants.LoginFrom (1 first login, 2 auto, 3 switch).
 */
public class LoginFrom implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed by the constructor; there is no setter.
     */
    private int from;

    public LoginFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
