// Stands in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): com.appsflyer.AFLogger, only its LogLevel.
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
