/*
 * Holds the data for one gift animation. Equality compares only the local gift ID.
 */
package com.brarador.buddhas.tencent;

/**
 * 礼物动画entity
 */
public class GiftAnimObject {
    //identifier 腾讯用户ID@本地礼物ID@接口礼物Id
    public String identifier;

    //本地礼物ID
    public int giftId;
    public String flashName;

    //礼物动画类型 暂时只支持0
    public int animType;

    public GiftAnimObject( String identifier, int giftId, String flashName) {
        this.identifier = identifier;
        this.giftId = giftId;
        this.flashName = flashName;
        // This constructor always sets the animation type to 0.
        animType = 0;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof GiftAnimObject){
            GiftAnimObject object = (GiftAnimObject)o;
            // Two objects with the same giftId are equal even if identifier and flashName differ;
            // any other type falls back to Object identity.
            return this.giftId == object.giftId;
        }
        return super.equals(o);
    }


}
