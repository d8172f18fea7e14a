/*
 * Supplies the adapter's fixed version string for the ITGSDKAD version() contract.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBytedanceVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.1";
    }
}
