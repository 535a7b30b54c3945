package com.anquao.wedoyr.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in SDK server (StandInServer): one request as it arrived, an RPC call or a data
 * report: the device header the SDK sends (JSON keys "1".."25": "1" device id, "7" app key,
 * "13" app id, "14" service id, ...), the body, and the server's clock when it came in.
 */
public final class Call {
    public final StandInServer server;
    public final JSONObject header;
    public final String serviceId;
    public final byte[] body;
    public final long time;

    private Call(StandInServer server, JSONObject header, byte[] body) {
        this.server = server;
        this.header = header;
        this.serviceId = header.optString("14");
        this.body = body;
        this.time = System.currentTimeMillis();
    }

    static Call parse(StandInServer server, byte[] text) throws IOException, JSONException {
        byte[][] frame = StandInServer.decode(text);
        return new Call(server, new JSONObject(new String(frame[0], StandardCharsets.UTF_8)), frame[1]);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; throws if it is not one. */
    public JSONObject json() throws JSONException {
        return new JSONObject(text());
    }
}
