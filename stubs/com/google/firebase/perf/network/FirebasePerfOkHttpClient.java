// Stands in for Firebase Performance (com.google.firebase:firebase-perf): FirebasePerfOkHttpClient. No trace is
// recorded; the call goes to OkHttp as is.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
