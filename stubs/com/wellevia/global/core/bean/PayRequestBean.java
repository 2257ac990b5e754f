// Stand-in for the publisher SDK's pay request: one product bought for one user under one gateway
// order.
package com.wellevia.global.core.bean;

public class PayRequestBean {
    private final String productId;
    private final String uid;
    private final String gatewayOrderId;
    private final boolean sandBox;

    public PayRequestBean(String productId, String uid, String gatewayOrderId, boolean sandBox) {
        this.productId = productId;
        this.uid = uid;
        this.gatewayOrderId = gatewayOrderId;
        this.sandBox = sandBox;
    }

    public String getProductId() {
        return productId;
    }

    public String getUid() {
        return uid;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public boolean isSandBox() {
        return sandBox;
    }
}
