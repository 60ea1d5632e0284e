/*
 * Plain mutable bean pairing a title with two int image values, one for the bound and one for the
 * unbound state, plus an int bind type; nothing here checks or interprets those ints.
 */
package com.velvonex.sdk.bean;

public class BindBean {
    private int bindBitmap;//绑定的图片
    private int unBindBitmap;//解绑的图片
    private String titleStr;//绑定的标题
    private int bindType;

    /**
     * The title comes first in the parameter list, ahead of the two image values, which differs
     * from the field order above.
     */
    public BindBean(String titleStr, int bindBitmap, int unBindBitmap, int bindType) {
        this.bindBitmap = bindBitmap;
        this.titleStr = titleStr;
        this.unBindBitmap = unBindBitmap;
        this.bindType = bindType;
    }

    public int getBindBitmap() {
        return bindBitmap;
    }

    public void setBindBitmap(int bindBitmap) {
        this.bindBitmap = bindBitmap;
    }

    public int getUnBindBitmap() {
        return unBindBitmap;
    }

    public void setUnBindBitmap(int unBindBitmap) {
        this.unBindBitmap = unBindBitmap;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
