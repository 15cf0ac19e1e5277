// Stand-in for the TapTap SDK (com.taptap.sdk:tap-login): AccessToken, the MAC token of a TapTap account.
package com.taptap.sdk.login;

public class AccessToken {
    private final String kid;
    private final String macKey;
    private final String macAlgorithm;

    public AccessToken(String kid, String macKey, String macAlgorithm) {
        this.kid = kid;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
