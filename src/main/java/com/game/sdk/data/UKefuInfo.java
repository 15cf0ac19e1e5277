/*
 * Holds three customer-service contact strings, filled from a JSON object by buildFromJSON.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UKefuInfo {

    /**
     * The fields start as "", so the getters return non-null values even before parsing.
     */
    private String kefuQQ = "";
    private String kefuWX = "";
    private String kefuPhone = "";

	public void buildFromJSON(final JSONObject obj) throws JSONException {
        // All three keys are required. A missing one throws JSONException after the earlier ones
        // are stored; for example, a missing "kefuPhone" leaves the QQ and WX values already
        // updated.
        setKefuQQ(obj.getString("kefuQQ"));
        setKefuWX(obj.getString("kefuWX"));
        setKefuPhone(obj.getString("kefuPhone"));
	}

    public String getKefuPhone() {
        return kefuPhone;
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    public String getKefuWX() {
        return kefuWX;
    }

    public void setKefuPhone(String kefuPhone) {
        this.kefuPhone = kefuPhone;
    }

    public void setKefuQQ(String kefuQQ) {
        this.kefuQQ = kefuQQ;
    }

    public void setKefuWX(String kefuWX) {
        this.kefuWX = kefuWX;
    }
}
