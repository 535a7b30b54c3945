package com.baidu.bair.impl.svc.localchange;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地持久化缓存，数据以字符串存放在多进程共享的SharedPreferences中
 */
public class LocalCache {
    /** SharedPreferences文件名 */
    private static final String PREFS_NAME = "bair_localchange";
    /** 存储 */
    private final SharedPreferences prefs;

    /**
     * 构造函数
     * @param context 上下文
     */
    public LocalCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * 存储数据
     * @param key 存储的key值
     * @param value 存储的数据
     * @return 是否写入成功
     */
    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /**
     * 获取数据
     * @param key 存储的key值
     * @param defaultValue 若无对应数据，则返回该默认值
     * @return 对应key的存储数据
     */
    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * 删除数据
     * @param key 待删除的数据key值
     */
    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * 获取某一类数据
     * @param prefix 数据前缀
     * @return key以prefix开头的全部数据
     */
    public Map getAll(String prefix) {
        Map result = new HashMap();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
