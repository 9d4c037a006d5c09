// Stand-in for the Tencent IM SDK user profile: only the identifier is known, no nickname or face.
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String mIdentifier;

    TIMUserProfile(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }
}
