/*
 * Runs plugin operations posted by PluginManagerService and reports the outcome in a short,
 * centred toast. The message code picks the operation: 1001 installs from the pluginPath string,
 * while 1002 uninstalls, 1003 launches and 1004 kills by the pluginId string, each through the
 * PluginManager singleton. Result codes are mapped to messages separately for each operation, so
 * the same negative number can mean different things. Unlisted codes and the kill result show
 * nothing.
 */
package com.baidu.bair.ext.bairplugin.logic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;

/**
 * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
 * constructs it, which is the service's thread in onCreate.
 */
final class PluginMessageHandler extends Handler {

    /**
     * Used only for its application context when building toasts.
     */
    final PluginManagerService service;

    PluginMessageHandler(PluginManagerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {

        // These are separate if blocks rather than else-if; since what holds a single value, at
        // most one block runs.
        if (msg.what == 1001) {
            String pluginPath = msg.getData().getString("pluginPath");
            int result = PluginManager.getInstance().installPlugin(pluginPath);

            // Install codes: 0 success, -1 generic failure, -2 file operation error, -3 package
            // parse error, -4 the same or a newer version is already installed, -5 the same plugin
            // is running; other values show nothing.
            switch (result) {
                case -1: {

                    // Duration 0 is Toast.LENGTH_SHORT and gravity 0x11 is Gravity.CENTER, so each
                    // toast is short and centred with no offset.
                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装失败",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -2: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装失败，文件操作错误",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -3: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装失败，解析安装包错误",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -4: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装失败，已安装当前或更新版本",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -5: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装失败，相同插件运行中",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case 0: {
                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件安装成功", 0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }

                default: {
                    break;
                }
            }
        }

        if (msg.what == 1002) {

            String pluginId = msg.getData().getString("pluginId");

            int result = PluginManager.getInstance().uninstallPlugin(pluginId);


            // Uninstall has its own mapping: -1 generic failure, -2 no installed plugin found, -3
            // still running, -4 file operation error, 0 success.
            switch (result) {

                case -1: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件卸载失败",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -4: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件卸载失败，文件操作错误",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -2: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件卸载失败，未发现已安装插件",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case -3: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件卸载失败，正在运行中",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                case 0: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件卸载成功", 0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();

                    break;
                }

                default: {

                    break;
                }
            }
        }


        if (msg.what == 1003) {

            String pluginId = msg.getData().getString("pluginId");

            int result = PluginManager.getInstance().launchPlugin(pluginId);

            // Launch shows no success toast, so 0 and other unlisted values are silent. The
            // failure codes are -1 generic, -2 process limit reached, -3 not installed, -4 no main
            // entry and -5 no process available.
            switch (result) {

                case -1: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件启动失败",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }

                case -5: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件启动失败，没有可用进程",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }

                case -2: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件启动失败，已达到可用进程上限",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }

                case -3: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件启动失败，未安装",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }

                case -4: {

                    Toast toast = Toast.makeText(service.getApplicationContext(), "插件启动失败，没有主入口",
                            0);
                    toast.setGravity(0x11, 0x00, 0x00);
                    toast.show();
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Nothing is read back from killPlugin and no toast is shown.
        if (msg.what == 1004) {

            String pluginId = msg.getData().getString("pluginId");
            PluginManager.getInstance().killPlugin(pluginId);
        }
    }
}
