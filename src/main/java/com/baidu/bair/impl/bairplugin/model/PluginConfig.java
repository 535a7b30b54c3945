/*
 * Serializable holder of per-plugin settings; only name, downloadUrl and verbose are public, and
 * every other field keeps the default given here.
 */
package com.baidu.bair.impl.bairplugin.model;

import java.io.Serializable;

public final class PluginConfig implements Serializable {

    public String name;

    public String downloadUrl = null;

    private String pluginDir = null;

    private String signature = null;

    public boolean verbose = false;

    private boolean enabled = true;

    private boolean autoUpdate = false;

    private boolean hidden = false;

    private int retryCount = 0;
}
