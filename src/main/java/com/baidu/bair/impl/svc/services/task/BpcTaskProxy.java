package com.baidu.bair.impl.svc.services.task;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.bpc.ParcelCodec;
import com.baidu.bair.impl.svc.knrlspace.task.TaskLog;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.List;

public final class BpcTaskProxy implements StorageManager {

	/**
	 * Delivers results from the other side to a StorageListener, which may be null for
	 * fire-and-forget requests.
	 */
	private final class TaskResultCallback implements IResponseListener
	{
		private StorageListener listener;
		public TaskResultCallback(StorageListener _listener)
		{
			this.listener = _listener;
		}

		@Override
		public final void onResponse(BpcRequest req)
		{
			switch(req.status)
			{
			// Status 3 carries no readable payload here, so nothing is decoded and no listener is
			// called.
			case 3:
				break;
			default:
				// The payload must hold the op code followed by the entry, in that order; reading
				// them swapped would fail the casts.
				int op = (Integer)ParcelCodec.readObject(req.payload);
				StorageEntry entry = (StorageEntry)ParcelCodec.readObject(req.payload);
				if (listener == null)
					break;
				// Op codes outside 3 to 8 are ignored without notice.
				switch(op)
				{
				case 3:
					listener.onStart(entry);
					break;
				case 4:
					listener.onCancel(entry);
					break;
				case 5:
					listener.onFailure(entry);
					break;
				case 6:
					listener.onSuccess(entry);
					break;
				case 7:
					listener.onProgress(entry);
					break;
				case 8:
					listener.onRemoved(entry);
					break;
				}
				break;
			}
		}
	}

	@Override
	public final void release()
	{
	}

	@Override
	public final int init(Context context)
	{
		return 0;
	}


	/**Returns false if url is an empty string.
	 */
	@Override
	public final boolean cancelTask(String url)
	{
		DownloadUtil.checkNotNull(url);
		if (!url.equals(""))
		{
			//payload: type, url
			Parcel payload = Parcel.obtain();
			// Each request starts with a type code the receiver switches on: 1 download, 2 cancel,
			// 3 pause, 4 resume, 5 get, 6 list.
			ParcelCodec.writeObject(payload, Integer.valueOf(2));
			ParcelCodec.writeObject(payload, url);
			// Rewinds the parcel so the receiver reads from the first written value.
			payload.setDataPosition(0);
					
			BpcRequest req = new BpcRequest();
			req.listener = new TaskResultCallback(null);
			req.payload = payload;
			req.priority = 3;
			ServiceManager.SingletonHolder.getInstance().processState.send(req);

			return true;
		}
		else
			return false;
	}

	/**Returns false if url is an empty string.
	 */
	@Override
	public final boolean pauseTask(String url)
	{
		DownloadUtil.checkNotNull(url);
		if (!url.equals(""))
		{
			//remove: payload: type, url
			Parcel payload = Parcel.obtain();
			ParcelCodec.writeObject(payload, Integer.valueOf(3));
			ParcelCodec.writeObject(payload, url);
			payload.setDataPosition(0);
					
			BpcRequest req = new BpcRequest();
			req.listener = new TaskResultCallback(null);
			req.payload = payload;
			req.priority = 3;
			ServiceManager.SingletonHolder.getInstance().processState.send(req);
			
			return true;
		}
		else
			return false;
	}
	
	/**Returns false if url is an empty string.
	 */
	@Override
	public final boolean resumeTask(String url, StorageListener listener)
	{
		DownloadUtil.checkNotNull(url);
		if (!url.equals(""))
		{
			//addL: payload: type, url
			Parcel payload = Parcel.obtain();
			ParcelCodec.writeObject(payload, Integer.valueOf(4));
			ParcelCodec.writeObject(payload, url);
			payload.setDataPosition(0);
					
			BpcRequest req = new BpcRequest();
			req.listener = new TaskResultCallback(listener);
			req.payload = payload;
			req.priority = 3;
			ServiceManager.SingletonHolder.getInstance().processState.send(req);
			
			return true;
		}
		else
			return false;
	}

	/**Queues a task for the given URL.
	 * @return the config's id, or null if the URL is invalid or the
	 * delay or timer settings are out of range
	 */
	@Override
	public final String download(String path, String category, StorageConfig config, StorageListener listener)
	{
		DownloadUtil.checkNotNull(path);
		DownloadUtil.checkNotNull(category);
		DownloadUtil.checkNotNull(config);
		DownloadUtil.checkNotNull(config.flags);
		// Only config.type 1 or 2 is accepted; anything else throws instead of returning null.
		if ((config.type <= 0) || (config.type > 2))
			throw new InvalidParameterException("bair error: please check param");

		try{
			// The URL is built only to check its syntax; the object is discarded.
			new URL(path);
		} catch (MalformedURLException e) {
			TaskLog.error("url invalid");
			return null;
		}
		
		if(config.delayTime > 0)
		{
			// delayTime is in milliseconds and timeout in seconds, so a delay of 5000 with timeout
			// 4 (4000 ms) is refused.
			if(config.delayTime > config.timeout*1000L)
			{
				return null;
			}
			else
			{
				TaskLog.info("add delay task");
			}
		}
		else if(config.expireTime > 0)
		{
			TaskLog.info("add timer task");
			long expireTime = config.expireTime;
			long now = System.currentTimeMillis();
			// A past expireTime is refused; a future one becomes a relative delay, for example
			// 10000 ms ahead gives delayTime 10000.
			if(expireTime < now)
			{
				return null;
			}
			
			// This check adds timeout without scaling to milliseconds.
			if(expireTime + config.timeout < now)
			{
				return null;
			}
			// Overwrites the caller's config, so the delay travels in the serialized config below.
			config.delayTime = expireTime - now;
		}
		else
		{
			TaskLog.info("add normal task");
		}
		
		//add: payload: type, url, category, config
		Parcel payload = Parcel.obtain();
		ParcelCodec.writeObject(payload, Integer.valueOf(1));
		ParcelCodec.writeObject(payload, path);
		ParcelCodec.writeObject(payload, category);
		// The config must be written after delayTime is set, or the receiver sees the old delay.
		ParcelCodec.writeObject(payload, config);
		payload.setDataPosition(0);
		
		BpcRequest req = new BpcRequest();
		req.listener = new TaskResultCallback(listener);
		req.payload = payload;
		req.requestId = config.tag;
		if(config.timeout > 0)
		{
			// Only positive timeout is passed on, converted from seconds to milliseconds.
			req.cacheTtl = config.timeout * 1000L;
		}
		req.priority = 3;
		ServiceManager.SingletonHolder.getInstance().processState.send(req);
		return config.tag;
	}
	
	
	
	@Override
	public final StorageEntry getTaskInfo(String url)
	{
		DownloadUtil.checkNotNull(url);
		if (!url.equals(""))
		{
			//get: payload: type, url
			Parcel payload = Parcel.obtain();
			ParcelCodec.writeObject(payload, Integer.valueOf(5));
			ParcelCodec.writeObject(payload, url);
			payload.setDataPosition(0);
			
			BpcRequest req = new BpcRequest();
			req.payload = payload;
			req.priority = 3;
			// Unlike the other calls, this one waits for a reply; an empty-url call never reaches
			// the other side.
			BpcRequest rsp = ServiceManager.SingletonHolder.getInstance().processState.sendDirect(req);
			if (rsp == null)
				return null;
			return (StorageEntry)ParcelCodec.readObject(rsp.payload);
		}
		else
			return null;
	}
	
	@Override
	public final List list()
	{
		//get: payload: type
		Parcel payload = Parcel.obtain();
		ParcelCodec.writeObject(payload, Integer.valueOf(6));
		payload.setDataPosition(0);
		
		BpcRequest req = new BpcRequest();
		req.payload = payload;
		req.priority = 3;
		BpcRequest rsp = ServiceManager.SingletonHolder.getInstance().processState.sendDirect(req);
		List result = new LinkedList();
		if(rsp != null)
		{
			try
			{
				// Entries are read until a null entry or a read error ends the list; either way
				// the entries read so far are returned.
				while(true)
				{
					StorageEntry temp = (StorageEntry)ParcelCodec.readObject(rsp.payload);
					if(       temp != null)
					{
						result.add(temp);
					}
					else
					{
						break;
					}
				}
			}
			catch(Exception e)
			{
				//do nothing
			}
		}
		return result;
	}
}
