/*
 * Routes each reply of the download client to the Callback that ServerDataService stored under the
 * reply's tag. A reply with error code 0 and data is parsed as a BaseMessage to read its business
 * id, then parsed again as the matching message type. A nonzero message code goes to
 * onBusinessError and a zero code to onSuccess. Before the callback hears of it, a power-history
 * reply (201) is written row by row into BatteryDays, and a leftover-memory reply (202) into
 * RamAccount. A tag with no stored callback is dropped whole, so nothing is written for it either.
 */
package com.evtaro.desktoppet.data;

import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.evtaro.bowerbird.message.BaseMessage;
import com.evtaro.bowerbird.message.PowerHistoryMessage;
import com.evtaro.bowerbird.message.ProfileMessage;
import com.evtaro.bowerbird.message.RamMessage;
import com.evtaro.bowerbird.message.ServerTimeMessage;
import com.evtaro.bowerbird.provider.DataProvider;
import com.evtaro.desktoppet.database.ProviderHelper;

import android.content.ContentValues;
import android.net.Uri;

final class ResponseHandler implements DownloadCallback {

    ResponseHandler(ServerDataService service) {
        this.service = service;
    }

    /**
     * Its callbacks map holds the pending callbacks, and its monitor guards the hand-over between
     * the sender and this handler.
     */
    final ServerDataService service;

    @Override
    public final void onData(String tag, int errocode, byte data[]) {
        new StringBuilder("callback : ").append("tag:").append(tag).append(" errocode:").append(errocode);
        Callback callback;
        // Taken out under the sender's lock (a reply may come before the sender has stored its
        // callback) and before dispatch, so a second reply with the same tag finds nothing.
        synchronized (service) {
            callback = (Callback) service.callbacks.remove(tag);
        }
        if (callback != null) {
            // A nonzero error code or null data counts as a network failure, so error code 0 with
            // null data reaches onNetworkError(0).
            if (errocode == 0 && null != data) {
                BaseMessage message = new BaseMessage(data);
                int businessId = message.businessId;
                // Ids 101, 102 and 104 reuse BaseMessage, 103 parses a ProfileMessage and 301 a
                // ServerTimeMessage; each case parses the bytes again after this header read.
                switch (businessId) {
                    case 101: {
                        BaseMessage baseMessage = new BaseMessage(data);
                        if (callback != null) {
                            if (baseMessage.code != 0) {
                                callback.onBusinessError(baseMessage.code);
                            } else {
                                // onSuccess receives the parsed message object itself, so a
                                // receiver checks its type, as ServerTimeCallback does.
                                callback.onSuccess(baseMessage);
                            }
                        }
                        break;
                    }
                    case 102: {
                        BaseMessage baseMessage = new BaseMessage(data);
                        if (callback != null) {
                            if (baseMessage.code != 0) {
                                callback.onBusinessError(baseMessage.code);
                            } else {
                                callback.onSuccess(baseMessage);
                            }
                        }
                        break;
                    }
                    case 103: {
                        ProfileMessage message3 = new ProfileMessage(data);
                        if (callback != null) {
                            if (message3.code != 0) {
                                callback.onBusinessError(message3.code);
                            } else {
                                callback.onSuccess(message3);
                            }
                        }
                        break;
                    }
                    case 104: {
                        BaseMessage baseMessage = new BaseMessage(data);
                        if (callback != null) {
                            if (baseMessage.code != 0) {
                                callback.onBusinessError(baseMessage.code);
                            } else {
                                callback.onSuccess(baseMessage);
                            }
                        }
                        break;
                    }
                    case 201: {
                        PowerHistoryMessage message4 = new PowerHistoryMessage(data);
                        BatteryDaysManager.getInstance();
                        // Rows are stored only for a 201 reply with code 0; a reply with a nonzero
                        // code stores nothing and reports onBusinessError.
                        if ((message4.businessId == 201) && (message4.code == 0)) {
                            // Each entry becomes its own insert, in list order.
                            for (int i = 0; i < message4.entries.size(); i++) {
                                PowerHistoryMessage.PowerHistoryEntry entry =
                                        (PowerHistoryMessage.PowerHistoryEntry) message4.entries.get(i);
                                // Every row inserted from a server reply gets status 2.
                                int status = 2;
                                ContentValues values = new ContentValues();
                                values.put("date", entry.date);
                                values.put("total", entry.total);
                                values.put("over", entry.over);
                                values.put("normal", entry.normal);
                                values.put("full", entry.full);
                                values.put("status", status);
                                // The URI is the provider's content URI with the table name
                                // appended, the same BatteryDays table that BatteryDaysManager
                                // reads.
                                Uri inseruri = ProviderHelper.getInstance()
                                                .insert(
                                                        Uri.withAppendedPath(DataProvider.contentUri, "BatteryDays"),
                                                        values);
                                // A null URI from one insert does not stop the loop or change what
                                // the callback is told.
                                if (null == inseruri) {
                                    new StringBuilder(
                                            "Content.getInstance().insert(Content.TABLE_BATTERY_DAYS,values ) erro date:")
                                            .append(entry.date);
                                } else {
                                    new StringBuilder("BatteryDaysManager inset suc:").append(
                                            entry.date).append(" uri:").append(inseruri.toString());
                                }
                            }
                        }
                        if (callback != null) {
                            if (message4.code != 0) {
                                callback.onBusinessError(message4.code);
                            } else {
                                // The callback is told only after every insert has been attempted.
                                callback.onSuccess(message4);
                            }
                        }
                        break;
                    }
                    case 202: {
                        RamMessage message5 = new RamMessage(data);
                        // Only a positive figure is saved, and it is saved before the code is
                        // checked, so a reply with a nonzero code can still update RamAccount.
                        if (message5.ramLeftOver > 0) {
                            RamManager.getInstance();
                            RamManager.saveRam(message5.ramLeftOver);
                        }
                        if (callback != null) {
                            if (message5.code != 0) {
                                callback.onBusinessError(message5.code);
                            } else {
                                callback.onSuccess(message5);
                            }
                        }
                        break;
                    }
                    case 301: {
                        ServerTimeMessage message6 = new ServerTimeMessage(data);
                        if (callback != null) {
                            if (message6.code != 0) {
                                callback.onBusinessError(message6.code);
                            } else {
                                callback.onSuccess(message6);
                            }
                        }
                        break;
                    }
                    // An unknown business id has already cost the tag its callback, and that
                    // callback is never called.
                    default: {
                        new StringBuilder(" BaseResponseParse  error or business_id eror, business_id: ")
                                .append(message.businessId);
                    }
                    break;
                }
            } else if (callback != null) {
                callback.onNetworkError(errocode);
            }
        }
    }
}
