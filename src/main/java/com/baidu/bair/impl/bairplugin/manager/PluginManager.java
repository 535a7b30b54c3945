/*
 * Keeps a process-wide registry of plugin descriptors keyed by plugin name, and mirrors it into
 * shared preferences as a Base64 string of the serialized map. Callers must call init with the
 * Application before anything that touches storage or packages. After that, loadInstalledPlugins
 * fills the map once, and installPlugin and uninstallPlugin change files under the app's
 * plugin_dir and rewrite the stored map. readDescriptor parses an APK into a descriptor that
 * installPlugin can complete and store. All public methods synchronize on the singleton, so the
 * map and its stored copy change together.
 */
package com.baidu.bair.impl.bairplugin.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.bair.ext.bairplugin.files.FileUtils;
import com.baidu.bair.impl.bairplugin.model.PluginDescriptor;
import com.baidu.bair.impl.bairplugin.parser.PluginDescriptorParser;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Plugin管理模块
 *
 */
public class PluginManager {

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile PluginManager instance;

    /**
     * 从应用程序句柄拷贝过来的内部变量
     */
    private Application application;

    /**
     * 安装的plugin列表 <plugin名字, plugin描述>
     */
    private Map plugins;

    /**
     * 获取单例对象
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }

        return instance;
    }

    private PluginManager() {
        // Keys are plugin names and values are PluginDescriptor objects; saveInstalledPlugins
        // serializes this same map whole.
        plugins = new HashMap();
    }

    public synchronized Application getApplication() {
        return application;
    }

    /**
     * Keeps the first application it is given, as the logic layer's init does.
     */
    public synchronized void init(Application app) {
        if (application == null) {
            application = app;
        }
    }

    /**
     * 从本地读取已安装的plugin信息
     */
    public synchronized void loadInstalledPlugins() {
        // Runs only after init and only while the map is empty, so a second call, or a call after
        // registerPlugin or installPlugin added entries, never overwrites in-memory state with the
        // stored copy.
        if (application == null || plugins.size() > 0) {
            return;
        }
        
        SharedPreferences sp = getPreferences();
        
        if (sp == null) {
            return;
        }
        
        // The empty default means nothing was ever saved; otherwise the value is the Base64 text
        // written by saveInstalledPlugins.
        String pluginsDescriptor = sp.getString(
                "plugin.descriptors", "");

        if (pluginsDescriptor == null
                || TextUtils.isEmpty(pluginsDescriptor)) {
            return;
        }
        ByteArrayInputStream baos = new ByteArrayInputStream(
                Base64.decode(pluginsDescriptor, Base64.DEFAULT));
        Object descriptors = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(baos);
            descriptors = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ios) {
                    ios.printStackTrace();
                }
            }
            try {
                baos.close();
            } catch (IOException ios) {
                ios.printStackTrace();
            }
        }

        if (descriptors != null) {
            // The stored object is the HashMap written by saveInstalledPlugins, and its entries
            // are merged into the existing map.
            HashMap tmp = (HashMap) descriptors;
            plugins.putAll(tmp);
        }
    }

    public synchronized PluginDescriptor readDescriptor(
            String apkPath) {
        // Returns null without parsing when the path is empty or the file is absent, and also when
        // the parser yields no descriptor or one with an empty name, so a non-null result always
        // has a name usable as the registry key.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }

        PluginDescriptor pd = PluginDescriptorParser.parse(apkPath);
        if (pd == null || TextUtils.isEmpty(pd.pluginName)) {
            return null;
        }
        
        return pd;
    }

    /**
     * 安装plugins
     */
    public synchronized boolean installPlugin(
            String srcApkPath, PluginDescriptor pd) {
        if (TextUtils.isEmpty(srcApkPath)
                || !new File(srcApkPath).exists()) {
            return false;
        }

        if (pd == null || pd.pluginName == null) {
            return false;
        }

        // Depends on init having set application; when the archive can be read, its theme, icon
        // and logo resource ids are copied onto the descriptor, otherwise those fields keep their
        // current values.
        PackageInfo apkInfo = application.getPackageManager()
                .getPackageArchiveInfo(srcApkPath,
                        256);

        if (apkInfo != null) {
            pd.theme = apkInfo.applicationInfo.theme;
            pd.icon = apkInfo.applicationInfo.icon;
            pd.logo = apkInfo.applicationInfo.logo;
        }

        String pluginName = pd.pluginName;
        String pluginVer = pd.pluginVersion;
        File pluginBaseDir = application.getDir("plugin_dir", 0);
        // Each name and version gets its own directory, e.g. name demo and version 1.0 give
        // plugin_dir/demo/1.0/demo.apk inside the app's private storage.
        String destApkPath = pluginBaseDir.getAbsolutePath()
                + "/"
                + pluginName
                + "/" + pluginVer
                + "/" + pluginName + ".apk";

        // Rejects a name or version whose canonical directory falls outside plugin_dir, such as a
        // name containing .., before anything is written.
        if (!isInsideDir(pluginBaseDir, new File(destApkPath).getParentFile())) {
            return false;
        }

        // copy retrieved plugin APK into its location

        if (!FileUtils.copyFile(srcApkPath, destApkPath)) {
            // A failed copy returns false before the registry or preferences change.
            return false;
        }

        File tmpDir = new File(new File(destApkPath)
                .getParentFile(), "temp");
        // Native libraries are first extracted into a temp folder next to the APK, then
        // extractNativeLibs moves each named library into the version directory; the temp folder
        // is removed only when extraction returned a set.
        Set libSet = FileUtils.extractLibs(srcApkPath, tmpDir);

        if (libSet != null) {
            for (Iterator iterator = libSet.iterator(); 
                    iterator.hasNext();) {
                String libName = (String) iterator.next();
                FileUtils.extractNativeLibs(tmpDir, libName, 
                new File(destApkPath)
                .getParent());
            }

            FileUtils.deleteRecursively(tmpDir);
        }

        pd.installedApkPath = destApkPath;
        String apkFilePath = pd.installedApkPath;
        // The lib folder under the version directory is the native search path handed to the class
        // loader, which also uses the version directory for its dex output.
        String libPath = new File(apkFilePath).getParent()
                + File.separator + "lib";
        // 初始化classloader
        new DexClassLoader(
                apkFilePath, 
                new File(apkFilePath).getParent(),                
                libPath,
                PluginManager.class.getClassLoader().getParent());
        // Marks the descriptor as loaded so that getEnabledPlugin will return it.
        pd.loaded = true;

        // Replaces any earlier descriptor of the same name, then rewrites the whole stored map.
        plugins.put(pd.pluginName, pd);
        saveInstalledPlugins();
        return true;
    }

    public synchronized int registerPlugin(
            PluginDescriptor pd) {
        // Returns -1 for an empty name or a name already present and 0 after adding; the map is
        // not saved here, so the entry reaches storage only with the next install or uninstall.
        if (pd.pluginName == null 
                || pd.pluginName.length() <= 0
                || plugins.containsKey(pd.pluginName)) {
            return -1;
        }

        plugins.put(pd.pluginName, pd);
        return 0;
    }

    public synchronized boolean uninstallPlugin(String pluginName) {
        PluginDescriptor pd = (PluginDescriptor) plugins.get(pluginName);

        if (pd == null) {
            return false;
        }

        // An empty install path means there is no directory to delete.
        if (pd.installedApkPath.length() <= 0) {
            return false;
        }

        // delete the plugin's install directory
        File apk = new File(pd.installedApkPath);
        // Deletes the version directory that holds the APK, its libraries and its dex output; the
        // parent directory named after the plugin is left in place.
        FileUtils.deleteRecursively(apk.getParentFile());
        plugins.remove(pluginName);
        saveInstalledPlugins();
        return true;
    }

    /**
     * 检查plugin是否已经安装并加载
     */
    public synchronized PluginDescriptor getEnabledPlugin(
            String pluginName) {
        PluginDescriptor pd = (PluginDescriptor) plugins
                .get(pluginName);
        // Descriptors that were only registered, or restored with loaded false, yield null; the
        // enabled field is not consulted.
        if (pd == null || !pd.loaded) {
            return null;
        }

        return pd;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        if (file == null) {
            return false;
        }
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve .. and symbolic links; appending the separator means
            // /x/plugin_dir2 does not count as inside /x/plugin_dir, and the base directory itself
            // does not count either.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside.
            return false;
        }
    }

    private SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS exists only from Honeycomb on, so older releases fall back to
        // MODE_PRIVATE.
        return application.getSharedPreferences(
                "bairplugin.installed",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB 
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    private void saveInstalledPlugins() {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        
        try {
            oos = new ObjectOutputStream(baos);
            // The whole map is written each time, so the stored value is always a full snapshot.
            oos.writeObject(plugins);
            oos.flush();

            String pluginsDescriptor = android.util.Base64.encodeToString(baos.toByteArray(),
                    android.util.Base64.DEFAULT);
            // commit writes synchronously; if serialization throws first, the previously stored
            // value is left unchanged.
            getPreferences().edit().putString("plugin.descriptors", pluginsDescriptor).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ios) {
                    ios.printStackTrace();
                }
            }
            try {
                baos.close();
            } catch (IOException ios) {
                ios.printStackTrace();
            }
        }
    }
}
