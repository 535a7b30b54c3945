/*
 * Receives the manager's change broadcasts and passes each key and value first to the listener
 * registered for that exact key, then to the one registered for its prefix.
 */
package com.baidu.bair.impl.svc.localchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器，用于封装管理数据变化通知过程
 */
final class LocalChangeReceiver extends BroadcastReceiver {
    /** 管理器 */
    final LocalChangeManager manager;

    /**
     * 构造函数
     * @param manager 管理器
     */
    LocalChangeReceiver(LocalChangeManager manager) {
        this.manager = manager;
    }

    /**
     * 数据变化通知的消息接收回调函数
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Notices are dropped unless the receiving context's package matches the manager's
        // package.
        if (!manager.packageName.equals(context.getPackageName())) {
            return;
        }

        String key = intent.getStringExtra("key");
        String value = intent.getStringExtra("value");
        if (key != null) {
            // An exact-key listener runs first; a prefix listener can then fire for the same
            // change.
            LocalChangeListener k = (LocalChangeListener)manager.keyListeners.get(key);
            if (k != null) {
                k.onChange(key, value);
            }

            // The prefix is the text before the first underscore; a key without an underscore
            // has no prefix.
            int sep = key.indexOf("_");
            if (sep >= 0) {
                // Example: key "user_name" gives prefix "user"; key "_x" gives the empty prefix.
                String prefix = key.substring(0, sep);
                LocalChangeListener p = (LocalChangeListener)manager.prefixListeners.get(prefix);
                if (p != null) {
                    p.onChange(key, value);
                }
            }
        }
    }
}
