// Stand-in for the statistics SDK's purchase-history record (com.obsavel.enjoystatisticssdk,
// not served).
package com.obsavel.enjoystatisticssdk.bean;

public class FormatHistory {
    public String productType;
    public String productId;
    public long purchaseTime;
    public String orderId;

    public FormatHistory(String productType, String productId, long purchaseTime, String orderId) {
        this.productType = productType;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
    }
}
