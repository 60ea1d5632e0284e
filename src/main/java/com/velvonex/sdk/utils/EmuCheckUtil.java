/*
 * Each public method runs one independent emulator probe and returns a boolean. No state is kept,
 * so the probes can be called alone or in any order. They read Build fields, known qemu paths,
 * /proc/cpuinfo, the ro.kernel.qemu property, the light sensor and the network interfaces. Every
 * failure inside a probe is caught and turned into false rather than thrown. The sensor probe
 * takes its context from AndroidManager, so if that lookup throws, the answer is false.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.velvonex.sdk.base.AndroidManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Read-only emulator hints for the privacy event: build fields, qemu files, sensors, cpu info,
 * the qemu system property and network interfaces. Each probe answers false when it cannot tell.
 */
public class EmuCheckUtil {

    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    /**
     * Build fields typical of the SDK emulator and common emulators.
     */
    public static boolean mayOnEmulator() {
        // lower maps a null Build field to "", so none of the contains and startsWith calls below
        // can throw.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.contains("sdk") || product.contains("vbox")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox");
    }

    /**
     * Any of the qemu device or library files exists.
     */
    public static boolean isEmulatorFromQemuFeatures() {
        // Returns at the first path that exists; the remaining paths are not checked.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device reports no light sensor (real phones have one).
     */
    public static boolean notHasLightSensorManager() {
        try {
            Context context = AndroidManager.getIns().getContext();
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A missing sensor service counts the same as a missing light sensor, so both cases
            // give true.
            return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * /proc/cpuinfo names an x86 vendor (Intel/AMD), as on PC-hosted emulators.
     */
    public static boolean checkIsNotRealPhone() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // Every line is lower-cased in the US locale, and the first one containing intel or
            // amd ends the scan with true.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String l = line.toLowerCase(Locale.US);
                if (l.contains("intel") || l.contains("amd")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // If the file cannot be opened or read, the answer is false; the finally block still
            // closes the reader whenever one was opened.
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The system property ro.kernel.qemu is "1".
     */
    public static boolean isRunningInEmualtor() {
        try {
            // SystemProperties is reached through reflection; if the class or method cannot be
            // found, the catch returns false.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // Calling equals on the literal keeps a null property value from throwing; only the
            // exact text "1" gives true.
            return "1".equals(get.invoke(null, "ro.kernel.qemu"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A network interface named eth0 exists.
     */
    public static boolean hasEth0Interface() {
        try {
            // Collections.list throws on a null enumeration, so a device that reports no
            // interfaces ends in the catch and answers false.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("eth0".equals(ni.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Locale.US keeps lower-casing independent of the device language, which matters for letters
     * such as the Turkish dotless i.
     */
    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }
}
