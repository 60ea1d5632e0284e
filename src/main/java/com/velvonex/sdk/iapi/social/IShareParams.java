/*
 * Implementations carry their own share data, and only the target SocialType is common to all of
 * them.
 */
package com.velvonex.sdk.iapi.social;

import com.velvonex.sdk.social.SocialType;

/**
 * Parameters of one share; getWay names the module that handles it.
 */
public interface IShareParams {

    SocialType getWay();
}
