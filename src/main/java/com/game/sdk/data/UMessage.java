/*
 * Holds a notice's title and HTML content, filled either from JSON by buildFromJSON or through the
 * setters.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice from /user/message: its title and its content, an HTML fragment that NoticeWebDialog
 * shows.
 */
public class UMessage {

    /**
     * Both fields start as "", so the getters never return null unless a setter is given null.
     */
    private String title = "";
    private String content = "";

    /**
     * Reads the "data" object of the answer. Both "title" and "content" are required; a missing
     * one throws JSONException.
     */
    public void buildFromJSON(final JSONObject obj) throws JSONException {
        // The title is set before content is read. If only "content" is missing, the object keeps
        // the new title with the old content when the exception is thrown.
        setTitle(obj.getString("title"));
        setContent(obj.getString("content"));
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", content=" + content + "}";
    }
}
