/*
 * Ad object kinds, with a fixed int code for each one.
 */
package com.valdavio.replicapp.dao.model.ads;

public enum ObjectType {
    GENERIC,
    AD_BANNER,
    AD_INSTALL_BANNER,
    AD_CONTENT_BANNER;

    /**
     * Returns 0 to 3 in declaration order, for example AD_INSTALL_BANNER gives 2. A null argument
     * throws NullPointerException from the switch.
     */
    public static int objectTypeToInt(ObjectType objectType) {
        int ad_type;
        switch (objectType) {
            case GENERIC:
                ad_type = 0;
                break;
            case AD_BANNER:
                ad_type = 1;
                break;
            case AD_INSTALL_BANNER:
                ad_type = 2;
                break;
            case AD_CONTENT_BANNER:
                ad_type = 3;
                break;
            default:
                ad_type = 0;
        }

        return ad_type;
    }
}
