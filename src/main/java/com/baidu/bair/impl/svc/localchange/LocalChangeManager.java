/*
 * Stores ints, longs and strings as strings in a LocalCache and announces each write the cache
 * accepts as a broadcast limited to this package, which its own LocalChangeReceiver catches to
 * call listeners. getInstance builds one instance on first use; that constructor creates the cache
 * and registers the receiver for an action named after the package. The receiver reads
 * prefixListeners and keyListeners directly. Reads fetch the stored string and parse it back to
 * the requested type.
 */
package com.baidu.bair.impl.svc.localchange;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.bair.ext.svc.BairServiceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地对象管理，提供手机本地持久化的数据访问入口，使用的缓存模块为{@link LocalCache}
 */
public class LocalChangeManager {
    /** 单例实例 */
    private static volatile LocalChangeManager instance;
    /** 缓存 */
    public LocalCache cache;
    /** 依赖上下文 */
    private Context context;
    /** 按key前缀注册的监听器 */
    Map prefixListeners;
    /** 按完整key注册的监听器 */
    Map keyListeners;
    /** 包名 */
    String packageName;
    /** 具有业务相关性的广播action */
    private String action;

    /**
     * 构造函数
     */
    private LocalChangeManager() {
        BairServiceHelper.InstanceHolder.getInstance();
        // The context from BairServiceHelper backs both the cache and the receiver registration,
        // so everything after this line depends on it.
        context = BairServiceHelper.getContext();
        cache = new LocalCache(context);

        prefixListeners = new HashMap();
        keyListeners = new HashMap();

        packageName = context.getApplicationContext().getPackageName();
        // Example: package "a.b" gives action "a.b.LocalChangeAction", and the receiver's filter
        // matches only that action.
        action = packageName + ".LocalChangeAction";
        LocalChangeReceiver receiver = new LocalChangeReceiver(this);
        IntentFilter filter = new IntentFilter(action);
        // The overload taking a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 数据变化通知
     * @param key 具体数据的key值
     * @param value 当前值
     */
    private void broadcast(String key, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        // setPackage limits delivery to receivers in this package, so the notice does not leave
        // the app.
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    /**
     * 对外接口
     * @return 单例实例
     */
    public static LocalChangeManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the second check stops two threads that both saw null from each building a
        // manager and each registering a receiver.
        if (instance == null) {
            synchronized (LocalChangeManager.class) {
                if (instance == null) {
                    instance = new LocalChangeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册监听，针对prefix进行监听某一类数据的变化
     * @param prefix 数据前缀，用于表示需要监听的数据类别
     * @param listener 监听器，若具体变化，则回调前缀为prefix的key值触发监听器的对应方法
     * @return 是否注册成功
     */
    public final synchronized boolean registerListener(String prefix, LocalChangeListener listener) {
        LocalChangeListener l = (LocalChangeListener)prefixListeners.get(prefix);
        // One listener per prefix: re-registering the same object returns true, a different one
        // returns false and the first stays.
        if (l != null && listener != l) {
            return false;
        }
        prefixListeners.put(prefix, listener);
        return true;
    }

    /**
     * 设置整型的存储操作
     * @param key 存储的key值
     * @param value 存储的数据
     */
    public final void putInt(String key, int value) {
        if (key != null) {
            String v = String.valueOf(value);
            // Listeners are told only when cache.put reports true, and they get the value as its
            // decimal string.
            if (cache.put(key, v)) {
                broadcast(key, v);
            }
        }
    }

    /**
     * 设置字符串的存储操作
     * @param key 存储的key值
     * @param value 存储的数据
     */
    public final void putString(String key, String value) {
        if (key != null) {
            if (cache.put(key, value)) {
                broadcast(key, value);
            }
        }
    }

    /**
     * 设置长整形的存储操作
     * @param key 存储的key值
     * @param value 存储的数据
     */
    public final void putLong(String key, long value) {
        if (key != null) {
            String v = String.valueOf(value);
            if (cache.put(key, v)) {
                broadcast(key, v);
            }
        }
    }

    /**
     * 获取整型的存储数据
     * @param key 存储的key值
     * @param defaultValue 若无对应数据，则返回该默认值
     * @return 对应key的存储数据
     */
    public final int getInt(String key, int defaultValue) {
        // The default is turned into a string so the cache hands back a string either way. A
        // stored value that is not a decimal int, such as one written by putLong beyond int range,
        // makes Integer.valueOf throw NumberFormatException.
        return key != null ?
                Integer.valueOf(cache.get(key, String.valueOf(defaultValue))).intValue() :
                    defaultValue;
    }

    /**
     * 获取长整形的存储数据
     * @param key 存储的key值
     * @param defaultValue 若无对应数据，则返回该默认值
     * @return 对应key的存储数据
     */
    public final long getLong(String key, long defaultValue) {
        // Same path as getInt with Long.valueOf, so a non-numeric stored string throws
        // NumberFormatException.
        return key != null ?
                Long.valueOf(cache.get(key, String.valueOf(defaultValue))).longValue() :
                    defaultValue;
    }

    /**
     * 删除数据
     * @param key 待删除的数据key值
     * @return 是否删除成功
     */
    public final boolean delete(String key) {
        if (key == null) {
            return false;
        }
        // Returns true for any non-null key, whatever remove did, and sends no broadcast, so
        // listeners hear nothing of deletions.
        cache.remove(key);
        return true;
    }
}
