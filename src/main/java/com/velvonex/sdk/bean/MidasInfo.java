/*
 * A serializable class with no fields, so its serialized form carries only the class.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Order data for the optional Midas pay module (not part of this build); only passed through.
 */
public class MidasInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
