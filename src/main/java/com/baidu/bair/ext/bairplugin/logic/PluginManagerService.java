/*
 * Bound service that exposes plugin install, uninstall, start and stop over an AIDL binder. Each
 * binder call packs its argument into a Bundle and posts a coded Message to a PluginMessageHandler
 * created in onCreate, which does the work with PluginManager. Because a call only posts, the
 * binder returns before the operation finishes, and the int-returning calls always return 0.
 */
package com.baidu.bair.ext.bairplugin.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;

public class PluginManagerService extends Service {

	/**
	 * These codes must equal the literals PluginMessageHandler checks (1001 to 1004).
	 */
	private final int installCode = 1001;
	private final int uninstallCode = 1002;
	private final int startCode = 1003;
	private final int stopCode = 1004;
	private Handler handler;

	private com.baidu.bair.aidl.IPluginManager binder = new PluginBinder();

	public PluginManagerService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// init runs before clear, and both run before the handler is created.
		PluginManager.getInstance().init(getApplication());
		// clear() loads the installed-plugin registry saved by earlier installs.
		PluginManager.getInstance().clear();
		handler = new PluginMessageHandler(this);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder.asBinder();
	}



	private final class PluginBinder extends com.baidu.bair.aidl.IPluginManager.Stub {

		@Override
		public final int installPlugin(String pluginPath) throws RemoteException {

			// Binder calls arrive on binder threads; posting to the handler runs all four
			// operations one at a time on the thread that created it.
			Message message = new Message();
			message.what = installCode;

			Bundle data = new Bundle();
			data.putString("pluginPath",pluginPath);
			message.setData(data);
			handler.sendMessage(message);

			return 0;
		}

		@Override
		public final void uninstallPlugin(String pluginId) throws RemoteException {

			Message message = new Message();
			message.what = uninstallCode;

			Bundle data = new Bundle();
			data.putString("pluginId", pluginId);
			message.setData(data);
			handler.sendMessage(message);
		}

		@Override
		public final int startPlugin(String pluginId) throws RemoteException {


			Message message = new Message();
			message.what = startCode;

			Bundle data = new Bundle();
			data.putString("pluginId", pluginId);
			message.setData(data);
			handler.sendMessage(message);

			return 0;
		}

		@Override
		public final void stopPlugin(String pluginId) throws RemoteException {


			Message message = new Message();
			message.what = stopCode;

			Bundle data = new Bundle();
			data.putString("pluginId", pluginId);
			message.setData(data);
			handler.sendMessage(message);

		}
	}
}
