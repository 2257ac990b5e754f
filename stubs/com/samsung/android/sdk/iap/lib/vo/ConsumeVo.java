// Stand-in for Samsung IAP's consume result of one purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
}
