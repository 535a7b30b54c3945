/*
 * Packs one report into a Parcel and sends it as a BpcRequest over the service manager's
 * process-state channel. sendReport is static, so the singleton instance carries no state.
 */
package com.baidu.bair.impl.svc.report;

import android.os.Parcel;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class ReportSender {
    private static ReportSender instance = new ReportSender();

    private ReportSender() {}

    public static ReportSender getInstance() {
        return instance;
    }

    /**
     * Writes the type, the constant 10, the four AppInfo strings and reportData in this order, so
     * the receiver must read them back in the same order; appInfo must not be null.
     */
    public static void sendReport(int type, AppInfo appInfo, String reportData) {
        BpcRequest request = new BpcRequest();
        Parcel out = Parcel.obtain();
        out.writeInt(type);
        out.writeInt(10);
        out.writeString(appInfo.appId);
        out.writeString(appInfo.appKey);
        out.writeString(appInfo.appVersion);
        out.writeString(appInfo.channel);
        out.writeString(reportData);
        // Rewinds the parcel so the receiver starts at the first int.
        out.setDataPosition(0);
        request.payload = out;
        request.priority = 2;
        request.type = 2;
        ServiceManager.SingletonHolder.getInstance().processState.send(request);
    }
}
