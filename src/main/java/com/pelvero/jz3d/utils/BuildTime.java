/*
 * Exposes one public string constant, named time, and nothing else.
 */
package com.pelvero.jz3d.utils;

public final class BuildTime
{
    public static final String time = "20221111181541";
}
