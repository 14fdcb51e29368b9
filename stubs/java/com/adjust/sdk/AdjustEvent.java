/** Stand-in for the Adjust SDK's AdjustEvent (stubs/). */
package com.adjust.sdk;

public class AdjustEvent {
    private final String mEventToken;
    private Double mRevenue;
    private String mCurrency;
    private String mOrderId;

    /**
     * This stub accepts any token, while Adjust first validates it.
     */
    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public String toString() {
        return "token=" + mEventToken + (mRevenue == null ? "" : " revenue=" + mRevenue + " " + mCurrency)
                + (mOrderId == null ? "" : " orderId=" + mOrderId);
    }
}
