/*
 * Holds play-time limit status parsed from JSON by buildFromJSON: whether the limit is reached,
 * the seconds left, a holiday flag and a monthly payment total.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UAgeLimitInfo {

    private long limitLeftTimeSecs;//剩余使用时间
    private boolean limitState;//是否已到时间
    private boolean holiday;
    private Long monthTotalPay;//月总消费

    public void buildFromJSON(final JSONObject obj) throws JSONException {
        // Only the integer 1 maps to true. A 0, any other number or a missing key gives false; the
        // same holds for "holiday".
        limitState = obj.optInt("limitState") == 1 ? true : false;
        limitLeftTimeSecs = obj.optLong("limitLeftTimeSecs", 0);
        holiday = obj.optInt("holiday") == 1 ? true : false;
        // monthTotalPay is the one required key. If it is absent, buildFromJSON throws after the
        // other three fields have already been set.
        monthTotalPay = obj.getLong("monthTotalPay");
    }

    public long getLimitLeftTimeSecs() {
        return limitLeftTimeSecs;
    }

    public Long getMonthTotalPay() {
        return monthTotalPay;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public boolean isLimitState() {
        return limitState;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public void setLimitLeftTimeSecs(long limitLeftTimeSecs) {
        this.limitLeftTimeSecs = limitLeftTimeSecs;
    }

    public void setLimitState(boolean limitState) {
        this.limitState = limitState;
    }

    public void setMonthTotalPay(Long monthTotalPay) {
        this.monthTotalPay = monthTotalPay;
    }
}
