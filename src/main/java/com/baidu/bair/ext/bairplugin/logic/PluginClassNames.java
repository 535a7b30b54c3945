/*
 * Holds, as plain strings, the class names of the five plugin host services and, for each of them,
 * five stub service names; PluginServiceN registers the entries of stubServicesN with
 * PluginManager when it is constructed.
 */
package com.baidu.bair.ext.bairplugin.logic;

public final class PluginClassNames {

	/**
	 * Entry i names the service whose constructor registers stubServices(i+1). Because these are
	 * strings, the compiler does not catch a renamed class, so these entries must be edited to
	 * match.
	 */
	public static final String pluginServices[] = 
			{
			  "com.baidu.bair.ext.bairplugin.logic.PluginService1",
			  "com.baidu.bair.ext.bairplugin.logic.PluginService2",
			  "com.baidu.bair.ext.bairplugin.logic.PluginService3",
			  "com.baidu.bair.ext.bairplugin.logic.PluginService4",
			  "com.baidu.bair.ext.bairplugin.logic.PluginService5"
			};

	/**
	 * Each group has five entries with the group digit before the index; for example,
	 * PluginStubService23 is the third stub of group 2 and is registered by PluginService2.
	 */
	public static final String[] stubServices1 = {
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService11",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService12",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService13",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService14",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService15"
			};

	public static final String[] stubServices2 = {
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService21",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService22",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService23",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService24",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService25"
			};
	
	public static final String[] stubServices3 = {
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService31",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService32",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService33",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService34",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService35"
			};
	public static final String[] stubServices4 = {
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService41",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService42",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService43",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService44",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService45"};
	
	public static final String[] stubServices5 = {
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService51",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService52",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService53",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService54",
			"com.baidu.bair.ext.bairplugin.stub.PluginStubService55",
	};
}
