package com.evtaro.bowerbird.center;

import com.baidu.bair.ext.svc.download.DownloadCallback;

/**
 * Reply callback of the center's own business requests (the low-memory report 204); the reply
 * is only logged.
 */
public final class CenterListener implements DownloadCallback {

    private final Center center;

    public CenterListener(Center center) {
        this.center = center;
    }

    @Override
    public void onData(String tag, int result, byte[] data) {
        new StringBuilder("CenterListener::onData tag:").append(tag).append(" result:").append(result)
                .append(" state:").append(center.state);
    }
}
