// Stands in for the Facebook SDK (facebook-core): com.facebook.HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
