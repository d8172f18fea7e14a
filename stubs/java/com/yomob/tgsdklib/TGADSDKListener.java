// Stand-in for the TGADSDK video ad SDK (an ad network is not rebuilt here).
package com.yomob.tgsdklib;

public interface TGADSDKListener {
    void preloadSuccess();

    void adWillLoad();

    void adIsLoading(double progress);

    void adDidLoad();

    void adWillShow();

    void adVideoCompleted();

    void videoDidClick();

    void webDidClick();

    void adDidClosed();

    void dataError(String msg);

    void adError(String msg);
}
