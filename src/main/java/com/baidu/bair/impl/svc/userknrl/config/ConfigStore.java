package com.baidu.bair.impl.svc.userknrl.config;

/**
 * The store a {@link ConfigHolder} is built with. No caller reads settings from it yet.
 */
public final class ConfigStore {
}
