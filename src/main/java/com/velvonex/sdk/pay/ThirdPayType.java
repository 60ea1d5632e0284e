/*
 * Lists candidate payment modules in the order PayManager tries them, each with a numeric id, a
 * short name, and a class name loaded by reflection; GOOGLE and MIDAS share id 8.
 */
package com.velvonex.sdk.pay;

public enum ThirdPayType {

    GOOGLE(8, "google", "com.velvonex.sdk.pay.GooglePlayPay"),
    HUAWEI(25, "huawei", "com.velvonex.sdk.pay.HuaWeiPay"),
    MIDAS(8, "midas", "com.velvonex.sdk.pay.MidasPay"),
    ONESTORE(21, "onestore", "com.velvonex.sdk.pay.OneStorePay"),
    SAMSUNG(23, "samsung", "com.velvonex.sdk.pay.SamSungPay");

    private int id;
    private String className;
    private String name;

    ThirdPayType(int id, String name, String className) {
        this.id = id;
        this.name = name;
        this.className = className;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
