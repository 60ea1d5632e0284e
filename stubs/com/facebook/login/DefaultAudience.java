// Stands in for the Facebook SDK (facebook-login): com.facebook.login.DefaultAudience.
package com.facebook.login;

public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
