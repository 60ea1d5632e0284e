/*
 * Pairs an Account with a player message. Both are fixed at construction and read only through
 * getters.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.database.entity.Account;

import java.io.Serializable;

/**
 * Result of a login step: the account concerned and a message for the player. It travels in
 * intents (extra "user_info"), so it and its Account must stay Serializable.
 */
public class LoginResult implements Serializable {

    /**
     * A fixed id stops Java serialization from deriving one from the class shape. Changing it
     * makes previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Account account;
    private String message;

    public LoginResult(Account account, String message) {
        this.account = account;
        this.message = message;
    }

    public Account getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Embeds the Account's own toString. A null account or message prints as the text null
        // through string concatenation.
        return "LoginResult{account=" + account + ", message='" + message + "'}";
    }
}
