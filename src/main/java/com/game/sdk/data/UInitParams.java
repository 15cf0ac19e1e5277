/*
 * Carries the app ID, app key and screen orientation given at initialisation. The constructor sets
 * all three and the setters can change them later.
 */
package com.game.sdk.data;

public class UInitParams {
	
	/**
	 * Orientation codes are 2 for landscape and 1 for portrait. The field is a plain int, so the
	 * constructor and setter accept other values too.
	 */
	public static final int ORIENTATION_LANDSCAPE = 2;
	
	public static final int ORIENTATION_PORTRAIT = 1;
	
	private String appID;
	
	private String appKey;
	
	private int orientation;
	
	public UInitParams(final String appId, final String appKey, final int orientation) {
		this.appID = appId;
		this.appKey = appKey;
		this.orientation = orientation;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
}
