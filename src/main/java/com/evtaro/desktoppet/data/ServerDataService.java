/*
 * Sends account, history and server-time requests and remembers, for each tag RequestSender.send
 * returns, which Callback should hear the reply. The asynchronous senders are synchronized on the
 * singleton and store the callback under that lock. ResponseHandler, built with this instance as
 * responseListener, takes the same lock to remove the callback, then dispatches. syncAccount is
 * separate: it calls the client's prepare directly, uses the returned result at once and never
 * touches the map.
 */
package com.evtaro.desktoppet.data;

import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.evtaro.bowerbird.message.ProfileMessage;
import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.bowerbird.message.RequestSender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerDataService {

    /**
     * Maps a request tag to its pending Callback; an entry is removed when the reply with that tag
     * arrives.
     */
    public Map callbacks;

    private ServerDataService() {
        callbacks = new ConcurrentHashMap();
    }

    private static ServerDataService instance = new ServerDataService();

    public static ServerDataService getInstance() {
        return instance;
    }

    public static ProfileMessage syncAccount(String cidString) {
        ProfileMessage message = null;
        RequestMessage request = new RequestMessage(103);
        request.put("cid", cidString);

        RequestSender requestSender = RequestSender.RequestSenderHolder.getInstance();
        DownloadClient.DownloadResult result;
        // No client means no request and a null result.
        if (requestSender.client == null) {
            result = null;
        } else {
            result = requestSender.client.prepare("100", RequestSender.encodeUtf8(request.root.toString()));
        }
        // Only status 0 yields a ProfileMessage; any other status, or no client, returns null.
        if (null != result && result.status == 0) {
            message = new ProfileMessage(result.data);
        } else {
            new StringBuilder("SynAccountServiceData: ").append("error  ").append(" code:")
                    .append(null != result ? Integer.valueOf(result.status) : null);
        }
        return message;
    }

    public final synchronized Boolean updateAccount(RequestMessage request, Callback callback) {
        String str =
                RequestSender.RequestSenderHolder.getInstance().send(request, responseListener);
        new StringBuilder("AccountUpdateServRequest tag:").append(str).append(" str:")
                .append(request.root.toString());
        // A null tag returns FALSE without storing the callback, so that callback is never called
        // for this request.
        if (null == str) {
            return Boolean.FALSE;
        }
        // Sent and stored under this object's lock, which ResponseHandler takes to look the tag
        // up, so a reply quicker than this line still finds its callback.
        callbacks.put(str, callback);
        return Boolean.TRUE;
    }

    public final synchronized Boolean createAccount(RequestMessage request, Callback callback) {
        String str =
                RequestSender.RequestSenderHolder.getInstance().send(request, responseListener);
        new StringBuilder("AccountCreateServRequest tag:").append(str).append(" str:")
                .append(request.root.toString());
        if (null == str) {
            return Boolean.FALSE;
        }
        callbacks.put(str, callback);
        return Boolean.TRUE;
    }

    /**
     * Asks the server for the history it keeps of this device, the charge days (201) and the
     * memory left over (202); ResponseHandler stores the replies in BatteryDays and RamAccount.
     */
    public static void reset(Callback callback) {
        // each sent, and its callback kept, as an upload is
        for (int businessId : new int[] {201, 202}) {
            // Both requests share one callback, which hears once per reply, twice in all when both
            // get tags; the Boolean results are ignored.
            instance.updateAccount(new RequestMessage(businessId), callback);
        }
    }

    public final Boolean queryAccount(String cid, Callback callback) {
        RequestMessage request = new RequestMessage(103);
        request.put("cid", cid);
        // sent, and its callback kept, as an upload is
        return updateAccount(request, callback);
    }

    /**
     * Same pattern as updateAccount, for business id 301; ServerTimeTrigger sends one on every
     * tick.
     */
    public final synchronized Boolean requestServerTime(final Callback callback) {
        String str;
        RequestMessage request = new RequestMessage(301);
        str = RequestSender.RequestSenderHolder.getInstance().send(request, responseListener);
        new StringBuilder("AsynServiceTimeRequest tag:").append(str).append(" str:")
                .append(request.root.toString());
        if (null == str) {
            return Boolean.FALSE;
        }
        callbacks.put(str, callback);
        return Boolean.TRUE;
    }

    /**
     * Instance initializers run before the constructor body, so the static instance already has
     * its listener when getInstance returns.
     */
    public DownloadCallback responseListener = new ResponseHandler(this);
}
