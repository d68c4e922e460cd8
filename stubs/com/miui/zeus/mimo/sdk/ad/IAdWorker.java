// Stand-in for Xiaomi's MiMo ad SDK worker interface.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {

    void loadAndShow(String positionId) throws Exception;

    void recycle() throws Exception;
}
