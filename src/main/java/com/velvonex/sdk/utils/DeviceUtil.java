/*
 * Static lookups of device, network, hardware and storage facts, many of which take the shared
 * Context from the AndroidManager singleton and query a system service, while others read Build
 * fields, /proc/meminfo or the file system. The methods share no state and need no call order, but
 * each Context-based one needs AndroidManager to hold a context first. Several lookups catch
 * exceptions and fall back to 0, "" or false, while getSimCarrierIdName, getBssid, getAvailMemory,
 * the storage, sensor and microphone methods let exceptions propagate. Memory and storage sizes
 * are scaled toward MB before returning.
 */
package com.velvonex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvonex.sdk.base.AndroidManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class DeviceUtil {

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads the ANDROID_ID key through the System settings table using the shared context, and
        // returns whatever the resolver yields, which may be null.
        String androidId = Settings.System.getString(AndroidManager.getIns().getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Returns 0 when there is no usable network, 2 when Wi-Fi is connected or connecting, and 1
     * for every other case, including a caught exception.
     */
    public static int getNetworkState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AndroidManager.getIns().getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return 0;
            }
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isAvailable()) {
                return 0;
            }
            // Wi-Fi state is queried separately from the active network, so a connecting Wi-Fi
            // yields 2 even while another network type is the active one.
            NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                NetworkInfo.State state = mWiFiNetworkInfo.getState();
                if (state != null) {
                    // 无线网络
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getNetworkState error:" + e);
        }

        // Reached when the Wi-Fi info or its state is null, or after an exception, so these cases
        // report a present, non-Wi-Fi network rather than none.
        return 1;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiName() {
        try {
            WifiManager wifiManager = (WifiManager) AndroidManager.getIns().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String wifiName = wifiInfo.getSSID();
                if (TextUtils.isEmpty(wifiName))
                    return "";
                // The platform wraps readable SSIDs in double quotes, and any quote triggers
                // dropping the first and last characters, e.g. "\"Home\"" becomes "Home"; a lone
                // quote makes substring(1, 0) throw, which the catch turns into "".
                if (wifiName.contains("\"")) {
                    wifiName = wifiName.substring(1, wifiName.length() - 1);
                }
                // This placeholder is what the platform reports when the SSID can't be read, so it
                // is mapped to an empty string like a missing name.
                if (wifiName.equals("<unknown ssid>")) {
                    return "";
                }
                return wifiName;
            }
        } catch (Exception e) {
            Log.e("getWifiName error:" + e);
        }
        return "";
    }

    /***
     * 方法描述：getScreenWidth方法, 获取屏幕宽度px
     * @return
     */
    public static int getScreenWidth() {
        try {
            WindowManager windowManager = (WindowManager) AndroidManager.getIns().getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics measures the full physical display, including system bars, rather
            // than only the app's usable area; any failure gives 0.
            display.getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /***
     * 方法描述：getScreenHeight方法, 获取屏幕高度px
     * @return
     */
    public static int getScreenHeight() {
        try {
            WindowManager windowManager = (WindowManager) AndroidManager.getIns().getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Same real-metrics lookup as the width, so both describe the same orientation at the
            // moment of the call.
            display.getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /*
    判断手机是否rooted,请不要在主线程中调用该方法
     */
    public static boolean isDeviceRooted() {
        String su = "su";
        String[] locations = {"/system/bin/", "/system/xbin/", "/sbin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/",
                "/data/local/bin/", "/data/local/", "/system/sbin/", "/usr/bin/",
                "/vendor/bin/"};
        for (String location : locations) {
            // Only the existence of an "su" file is checked, and the first directory that has one
            // returns true.
            if (new File(location + su).exists()) {
                return true;
            }
        }
        return false;
    }

    /*
    获取手机型号
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the brand when the model already begins with it (case-sensitive),
            // e.g. manufacturer "samsung" and model "SM-G960F" give "Samsung SM-G960F", while
            // "Google" and "Google Pixel" give "Google Pixel".
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            Log.e("getDeviceName: " + e);
            return "";
        }
    }

    /**
     * Null or empty input gives "", and only the first character is upper-cased with the rest left
     * as is, e.g. "xiaomi" becomes "Xiaomi".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
    /**
     * 功能说明：getIPAddress(获取手机IP地址):<br>
     * 方法参数：@param useIPv4：ipv4还是ipv6<br>
     * 返回类型：@return<br>
     */
    @SuppressLint("DefaultLocale")
    public static String getIPAddress(final boolean useIPv4) {
        // Each non-loopback address examined overwrites this value, so if no address of the
        // requested family exists the method returns the last one examined of the other family, or
        // "" when there were none.
        String hostAddress = "";
        try {
            final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            final LinkedList<InetAddress> adrList = new LinkedList<InetAddress>();
            while (nis.hasMoreElements()) {
                final NetworkInterface ni = nis.nextElement();
                if (ni.isUp() && !ni.isLoopback()) {
                    final Enumeration<InetAddress> addresses = ni.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        // addFirst reverses the collection order, so addresses from later
                        // interfaces are examined before earlier ones.
                        adrList.addFirst(addresses.nextElement());
                    }
                }
            }

            for (final InetAddress address : adrList) {
                if (!address.isLoopbackAddress()) {
                    hostAddress = address.getHostAddress();

                    // A colon appears only in IPv6 text, so its absence marks IPv4.
                    final boolean isIPv4 = hostAddress.indexOf(':') < 0;
                    if (useIPv4) {
                        if (isIPv4) {
                            return hostAddress;
                        }
                    } else {
                        if (!isIPv4) {
                            // Strips the zone suffix after '%' and upper-cases the rest, e.g.
                            // "fe80::1%wlan0" becomes "FE80::1".
                            final int index = hostAddress.indexOf('%');
                            return index < 0 ? hostAddress.toUpperCase()
                                    : hostAddress.substring(0, index).toUpperCase();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("getIPAddress: " + e);
        }
        return hostAddress;
    }

    public static String getSimCarrierIdName() {
        TelephonyManager manager = (TelephonyManager) AndroidManager.getIns().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's numeric MCC+MNC code rather than a readable carrier name,
        // and an empty string when no SIM is ready.
        String carrierNameString = manager.getSimOperator();
        return carrierNameString;
    }

    public static String getBssid() {
        WifiManager wifiManager = (WifiManager) AndroidManager.getIns().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // May still be null when the platform has no BSSID to report.
            return wifiInfo.getBSSID();
        }

        // A fixed placeholder address is returned only when there is no connection info at all.
        return "02:00:00:00:00:00";
    }

    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        long initial_memory = 0;
        long returnValue = 0;
        FileInputStream localFileReader = null;
        try {
            localFileReader = new FileInputStream(new File(memInfoPath));
            InputStreamReader isr = new InputStreamReader(localFileReader);
            BufferedReader localBufferedReader = new BufferedReader(
                    isr);
            // The first line of /proc/meminfo has the form "MemTotal: 3809428 kB"; a null line
            // throws inside the try and yields 0.
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            StringBuffer stringBuffer = new StringBuffer();
            // Every digit on the line is kept in order, so the label and unit are dropped, e.g.
            // "MemTotal: 3809428 kB" gives "3809428".
            for (char item : firstLine.toCharArray()) {
                if (item >= '0' && item <= '9') {
                    stringBuffer.append(item + "");
                }
            }
            String retMem = stringBuffer.toString();
            initial_memory = Long.valueOf(retMem);
            double result = initial_memory;
            // 获得系统总内存，单位是KB，除以1024转换为MB
            if (result > 900) {
                result /= 1024; //MB
            }
            returnValue = Math.round(result);
        } catch (Exception e) {
            Log.d("getTotalMemory:" + e.getMessage());
            return 0;
        } finally {
            // Closing the underlying file stream releases the file handle even when parsing
            // failed; errors from close are ignored.
            try {
                if (localFileReader != null) {
                    localFileReader.close();
                }
            } catch (Exception e) {
            }
        }
        return returnValue;
    }

    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) AndroidManager.getIns().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes and each step below divides by 1024 only when the value still
        // exceeds 900, e.g. 2147483648 becomes 2097152 KB and then 2048 MB.
        double result = mi.availMem;
        // mi.availMem; 当前系统的可用内存, 单位是Byte
        if (result > 900) {
            result /= 1024; //KB
        }
        if (result > 900) {
            result /= 1024; //MB
        }
        return Math.round(result);
    }

    /**
     * 获取手机内部总的存储空间
     *
     */
    public static long getTotalInternalMemory() {
        File dataDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDirectory.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // The block count and block size are multiplied as longs, then the byte total is divided
        // by 1 MiB and rounded, e.g. 15000000 blocks of 4096 bytes give 58593.75, returned as
        // 58594.
        double returnValue = totalBlocks * blockSize;
        return Math.round(returnValue / (1024L * 1024L));
    }

    /**
     * 获取手机内部剩余存储空间
     *
     *
     */
    public static long getAvailableInternalMemory() {
        File dataDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDirectory.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = stat.getBlockSizeLong();
        // 空闲的数据块的数量
        long availableBlocks = stat.getAvailableBlocksLong();
        // 返回当前可用的存储空间, 单位是MB
        double returnValue = availableBlocks * blockSize;
        return Math.round(returnValue / (1024L * 1024L));
    }

    public static String getDefaultInputMethod() {
        String name = "";
        try {
            Context context = AndroidManager.getIns().getContext();
            String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (TextUtils.isEmpty(defaultInputMethod)) {
                return name;
            }
            // The setting holds a component of the form "package/serviceClass", so the first part
            // is the input method's package.
            String[] split = defaultInputMethod.split("/");

            // The length check matters because a value such as "/" splits into an empty array.
            if (split.length > 0) {
                String packageName = split[0];
                PackageManager packageManager = context.getPackageManager();
                // An unknown package throws NameNotFoundException, which the catch turns into an
                // empty result.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                name = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (Exception e) {
            Log.d("getDefaultInputMethod:" + e.getMessage());
        }
        return name;
    }

    /**
     * 获取当前手机默认的浏览器
     */
    public static String getDefaultBrowser() {
        String browserName = "";
        try {
            Context context = AndroidManager.getIns().getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = Uri.parse("http://");
            intent.setDataAndType(uri, null);
            // Lists every activity that handles a browsable http VIEW intent, and the label of the
            // first entry in that list is returned.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (!list.isEmpty()) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(list.get(0).activityInfo.packageName, PackageManager.GET_META_DATA);
                browserName = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return browserName;
    }

    public static boolean isSupportMagnetic() {
        SensorManager mSensorManager = (SensorManager) AndroidManager.getIns().getContext().getSystemService(Context.SENSOR_SERVICE);
        // A non-empty sensor list of this type means the hardware is present.
        List<Sensor> mList = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (mList != null && !mList.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isSupportGyroscope() {
        SensorManager mSensorManager = (SensorManager) AndroidManager.getIns().getContext().getSystemService(Context.SENSOR_SERVICE);

        // Same test as the magnetic check, using the gyroscope sensor type.
        List<Sensor> mList = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        if (mList != null && !mList.isEmpty()) {

            return true;
        } else {
            return false;
        }

    }

    public static boolean isSupportMicrophone() {
        PackageManager pm = AndroidManager.getIns().getContext().getPackageManager();
        // Relies on the system feature flag rather than probing the audio hardware.
        boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        return hasFeature;
    }

    /*
    获取主板
     */
    public static String getBoard() {
        String board = Build.BOARD;
        return board;
    }

    /*
    指纹
     */
    public static String getFinger() {
        String finger = Build.FINGERPRINT;
        return finger;
    }

    /*
    显示命令
     */
    public static String getDisplay() {
        String display = Build.DISPLAY;
        return display;
    }

    /*
    编译id
     */
    public static String getBuildId() {
        String buildId = Build.ID;
        return buildId;
    }

    /*
    产品名
     */
    public static String getProduct() {
        String product = Build.PRODUCT;
        return product;
    }

    /*
    硬件名
     */
    public static String getDevice() {
        String device = Build.DEVICE;
        return device;
    }

    public static String getRadio() {
        // The platform returns null when the radio firmware version is unknown, and that null is
        // passed through.
        String rv = Build.getRadioVersion();
        return rv;
    }

    /**
     * Check if the device is Huawei device
     *
     * @return
     */
    public static boolean isHuawei() {
        boolean isHuawei = false;
        try {
            // The brand test ignores case; other brands fall back to reading a static EMUI version
            // field by reflection.
            if (Build.BRAND.equalsIgnoreCase("huawei")) {
                isHuawei = true;
            } else {
                int invokeTargetSdkInt = (Integer) Class.forName("com.huawei.android.os.BuildEx$VERSION").getDeclaredField("EMUI_SDK_INT").get(null);
                // A positive version value counts as a match; a missing class or field throws, is
                // swallowed, and leaves the result false.
                if (invokeTargetSdkInt > 0) {
                    isHuawei = true;
                }
            }
        } catch (final Exception ex) {
        }
        return isHuawei;
    }

}
