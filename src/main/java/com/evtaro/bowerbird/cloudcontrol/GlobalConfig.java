/*
 * Plain field holder for the single global config row, filled by ConfigManager.queryGlobalConfig
 * and written back by updateGlobalConfig.
 */
package com.evtaro.bowerbird.cloudcontrol;

/**
 * 全局配置的实体
 *
 */
public final class GlobalConfig {
	
  public static final class GlobalConfigInfo {
    	public String softVersion;	//bowerBird版本号
    	public int globalId;	//全局标识
    	public int switchState;	//云控开关
    	public String cleanStrategy;	//清理策略
    	public int cloudVersion;	//云控版本
    	public int backStep;
    	public int frequencyGlobal;  //全局频率
    	public long frequencySpecial;  //特殊频率
    }
}
