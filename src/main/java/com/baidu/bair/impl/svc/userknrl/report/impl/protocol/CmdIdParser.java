package com.baidu.bair.impl.svc.userknrl.report.impl.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 解析消息的命令号：消息的形式为{"<cmdid>":[...]}
 */
public final class CmdIdParser {

    private CmdIdParser() {
    }

    /**
     * 解析命令号
     * @param json 消息的json字符串
     * @return 命令号，无法解析时返回-1
     */
    public static int parse(String json) {
        try {
            Iterator keys = new JSONObject(json).keys();
            if (keys.hasNext()) {
                return Integer.parseInt((String) keys.next());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
