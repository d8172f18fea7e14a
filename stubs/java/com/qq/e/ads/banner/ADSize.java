// Stand-in for the Guangdiantong ad SDK (an ad network is not rebuilt here).
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize();
}
