/*
 * Holds a session ID, a user id and a timestamp read from a JSON object by buildFromJSON.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UOnlineInfo {

    private String sessionID;
    /**
     * These boxed fields, like sessionID, stay null until buildFromJSON or the setters run.
     */
    private Long uid;
    private Long currTimeStamp;
	
	public void buildFromJSON(final JSONObject obj) throws JSONException {
        // Every key is required. A missing one throws JSONException, and the fields read before it
        // keep their new values.
        setSessionID(obj.getString("sessionID"));
        setUid(obj.getLong("uid"));
        setCurrTimeStamp(obj.getLong("currTimeStamp"));
	}

    public Long getCurrTimeStamp() {
        return currTimeStamp;
    }

    public String getSessionID() {
        return sessionID;
    }

    public Long getUid() {
        return uid;
    }

    public void setCurrTimeStamp(Long currTimeStamp) {
        this.currTimeStamp = currTimeStamp;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
