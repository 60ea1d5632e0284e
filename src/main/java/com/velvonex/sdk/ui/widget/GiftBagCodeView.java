/*
 * Reuses the whole PhysicalCodeView page and only passes GIFT_CODE_TYPE up, so list loading and
 * layout choice follow that type.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;

import com.velvonex.sdk.ui.widget.adapter.ExChangeCodeAdapter;

/**
 * Gift-code page of the exchange center: the exchange-code list for group type 1, which also
 * picks the gift-code empty layout in ExChangeCodeAdapter.
 */
public class GiftBagCodeView extends PhysicalCodeView {
    public GiftBagCodeView(Context context) {
        super(context, ExChangeCodeAdapter.GIFT_CODE_TYPE);
    }
}
