/*
 * Models daily missions, each a row of the DisplayTask table held in a ContentValues map.
 * loadMissions reads every row once into a shared static array. checkMissions stamps a shared
 * check time, then either resets missions on a day change or passes a condition event to
 * notifyChange, which turns elapsed time into progress. Finished missions are claimed through
 * claimReward. It requests the server time, and ReceiveGoldCallback credits the account under a
 * daily cap, then marks the mission claimed or resets it. The status column drives everything: 0
 * means in progress, 10 finished and unclaimed, 20 claimed.
 */
package com.evtaro.desktoppet.business.mission;

import android.content.ContentValues;
import android.database.Cursor;

import com.evtaro.bowerbird.message.ServerTimeMessage;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data.Callback;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.schedule.ConditionParser;
import com.evtaro.desktoppet.schedule.DurationParser;
import com.evtaro.desktoppet.trigger.ServerTimeTrigger;
import com.evtaro.desktoppet.trigger.TriggerManager;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;

public class Mission {
	/**
	 * Called from addProgress when a mission first reaches its step count, with the result of
	 * countCompleted.
	 */
	public interface CompletionListener {
		/**
		 * return the mission completed number;
		 * @param completedCount
		 */
		void onCompletion(int completedCount);
	}
	
	// for ResultCallback
	private final class ReceiveGoldCallback implements Callback  {
		private final Object lock = new Object();
		
		private final ResultCallback callback;
		private int state = 0; // 0-wait , 30-error, 40-OK
		private long serverTime;
		
		public ReceiveGoldCallback(ResultCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public final void onSuccess(Object data) {
			// Any other payload type produces no result for the callback.
			if (data instanceof ServerTimeMessage) {
				ServerTimeMessage message = (ServerTimeMessage)data;
				synchronized (lock) {
					lock.notify();
					state = 40;
					serverTime = message.serverTime;
					new StringBuilder(64).append("IMission::ReceiveCallback::onSuccess: receive gold, server time: ")
							.append(serverTime);
					// Not allowed for gold not in the same day
					if (Utils.isSameDay(System.currentTimeMillis(), serverTime)) {
						AccountManager accountManager = AccountManager.getInstance();
						int worth = getWorth();
						boolean succeed = false;
						// Leaving this block early, or failing an inner check, keeps succeed false
						// and leads to the reset path.
						addWealthy: {
							// daily gold limit
							if (accountManager.counter != null) {
								AccountManager.AddedCounter dailyGold = accountManager.counter;
								boolean added;
								// Daily cap of 1000 gold. With 950 already added today, a worth of
								// 50 reaches 1000 and is accepted, while a worth of 60 would reach
								// 1010 and is rejected. The counter is saved before the upload, so
								// the failure branch below takes the amount back out again.
								if (dailyGold.added <= 1000 && dailyGold.added + worth <= 1000) {
									dailyGold.added += worth;
									dailyGold.save();
									added = true;
								} else {
									added = false;
								}
								if (!added) {
									new StringBuilder("addWealthy: leave false, limit gold, append is: ").append(worth)
											.append(", day added: ").append(accountManager.counter.added);
									break addWealthy;
								}
							}
							if (worth >= 0 && worth < Integer.MAX_VALUE && accountManager.values != null) {
								int wealthy = accountManager.values.getAsInteger("wealthy");
								new StringBuilder("addWealthy: before append:").append(wealthy).append(", append=")
										.append(worth);
								if (wealthy + worth >= Integer.MAX_VALUE) {
									new StringBuilder("addWealthy: leave false, append wealthy is error, before=")
											.append(wealthy).append(" append=").append(worth);
								} else {
									// The new balance is written into the cached account values
									// first. If the upload fails, both the balance and the daily
									// counter are restored so the local totals match the server.
									accountManager.values.put("wealthy", wealthy + worth);
									succeed = accountManager.upload();
									if (!succeed) {
										accountManager.values.put("wealthy", wealthy);
										if (accountManager.counter != null) {
											accountManager.counter.added -= worth;
											accountManager.counter.save();
										}
									}
								}
							}
						}
						// Status 20 makes isActive false, so the mission leaves the adapter's
						// list. saveValues writes the row at once and stamps the current time.
						if (succeed) {
							// Update mission cache
							values.put("status", 20);
							// update in DB immediately
							saveValues();
							
							if (callback != null) {
								callback.onResult(0);
							}
							
							return;
						}
					}
					
					// something wrong, will lead to mission out of date, so need reset mission
					new StringBuilder(64)
							.append("IMission::receiveGold: failed, mission out of date, server time=")
							.append(serverTime).append(", ").append(Utils.formatDate(serverTime));
					// Every failure on this path, whether a day mismatch, the daily cap, the
					// balance limit or a failed upload, discards the finished progress. Task 0 is
					// reset back to finished, any other task to 0.
					resetProgress();

					if (callback != null) {
						callback.onResult(2); // mission invalid
					}
				}
			}
		}
		
		@Override
		public final void onBusinessError(int errCode) {
			synchronized (lock) {
				lock.notify();
				state = 30;
				if (callback != null) {
					callback.onResult(4); // biz error
				}
			}
		}

		@Override
		public final void onNetworkError(int errCode) {
			synchronized (lock) {
				lock.notify();
				state = 30;
				if (callback != null) {
					callback.onResult(3); // net error
				}
			}
		}
	}
	
	/**
	 * Carries the checkMissions type and the parsed condition result. The copy constructor gives
	 * each mission its own event, because ConditionMission overwrites changed.
	 */
	public static final class ChangeEvent {
		int type;
		boolean changed;
		
		public ChangeEvent(int type, boolean changed) {
	        this.type = type;
	        this.changed = changed;
        }
		
		public ChangeEvent(ChangeEvent event) {
	        this.type = event.type;
	        this.changed = event.changed;
        }
	}
	
	/**
	 * True for status 10 (finished) and 20 (claimed).
	 */
	public final boolean isDone() {
		return getInt("status") >= 10;
	}
	
	/**
	 * False only once the reward has been claimed (status 20).
	 */
	public final boolean isActive() {
		return getInt("status") < 20;
	}
	
	/**
	 * Replies 1 at once if the mission is not done or already claimed. When no ServerTimeTrigger
	 * sits at index 1, the callback is never invoked.
	 */
	public final void claimReward(ResultCallback callback) {
		if (!isDone() || !isActive()) {
			callback.onResult(1); // not achieved
			return;
		}
		
		TriggerManager manager = TriggerManager.getInstance();
		ReceiveGoldCallback goldCallback = new ReceiveGoldCallback(callback);
		if (manager.triggers.length > 1 && manager.triggers[1] instanceof ServerTimeTrigger) {
			ServerTimeTrigger timeTrigger = (ServerTimeTrigger)manager.triggers[1];
			
			new StringBuilder(256).append("ServerTimeTrigger::onClockForResult: callback").append(goldCallback);
			
			// ServerTimeCallback is an inner class of the trigger, so it is created through
			// timeTrigger, wrapping goldCallback for the server-time request.
			ServerTimeTrigger.ServerTimeCallback timeCallback = timeTrigger.new ServerTimeCallback(goldCallback);
			ServerDataService service = ServerDataService.getInstance();
			service.requestServerTime(timeCallback);
		}
	}
	
	/**
	 * The base class does not use this; ConditionMission overrides it with its condition flag.
	 */
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Adds elapsed time while the condition holds. Example: updatetime at 10:00:00 and a check at
	 * 10:05:00 on the same day with changed true adds 300000 ms. With changed false nothing is
	 * added, but updatetime still moves to the check time, so that stretch is never counted later.
	 * A stored time later than the check time adds nothing but is pulled back to the check time.
	 */
	public void notifyChange(ChangeEvent event) {
		long missionTime = getLong("updatetime");
		boolean sameDay = Utils.isSameDay(missionTime, updateMillis);

		if (event.changed) {
			new StringBuilder(128).append("IMission::notifyHealthChange: timestamp=").append(missionTime).append(", updateMills=").append(updateMillis);
			if (missionTime <= updateMillis && sameDay) {
				long interval = updateMillis - missionTime;
				addProgress(interval, false); // needn't save
			} else if (!sameDay) {
				resetProgress();
				return; // saved in resetProgress
			}
		} else if (!sameDay) {
			resetProgress();
			return; // saved in resetProgress
		}
		
		// save progress with the check time as update time, so update directly instead of saveValues
		missionTime = updateMillis;
		values.put("updatetime", missionTime);
		ProviderHelper.getInstance().updateTable("DisplayTask", values, "taskid" + "=?",
				new String[] {values.getAsInteger("taskid") + ""});
	}
	
	/**
	 * Adds one step on a new thread and saves it, so the database write happens off the calling
	 * thread.
	 */
	public final void startProgressThread() {
		new ProgressThread(this).start();
	}
	
	/**
	 * Synchronized on the mission so concurrent ProgressThreads and condition checks do not lose
	 * updates to the cached progress.
	 */
	public final synchronized void addProgress(long progress, boolean needsave) {
		if (values == null) {
			return;
		}
		Long dbProgress = values.getAsLong("progress");
		if (dbProgress == null) {
			values.put("progress", 0);
			dbProgress = 0L;
		}
		Long steps = values.getAsLong("steps");
		if (steps == null) {
			return;
		}
		
		new StringBuilder(128).append("IMission::addProgress: progress is warning, progress=").append(progress)
		.append(", dbProgress=").append(dbProgress).append(", steps=").append(steps);
		
		// Finished or negative progress is ignored, so a completed mission never grows and the
		// listener fires only at the crossing. Example: steps 3, stored progress 2, adding 1 gives
		// 3, sets status 10 and notifies.
		if (dbProgress < 0 || dbProgress >= steps) {
			return; // not needed progress
		}

		values.put("progress", dbProgress+progress);
		if (dbProgress + progress >= steps) {
			values.put("status", 10);
			if (completionListener != null) {
				// Copied to a local, because clearCompletionListener can null the static field
				// from another thread.
				CompletionListener current = completionListener;
				getInt("taskid");
				current.onCompletion(countCompleted());
			}
		}
		
		if (needsave) {
			saveValues();
		}
	}
	
	/**
	 * Holds one null entry until loadMissions replaces it, which is why the loops here skip null
	 * entries.
	 */
	private static Mission[] missions = new Mission[1];
	private static boolean missionsLoaded = false;
	/**
	 * Time of the latest checkMissions call, shared by every mission's notifyChange during that
	 * pass.
	 */
	protected static long updateMillis;
	
	protected static MissionListener listener;
	protected static CompletionListener completionListener = null;
	
	/**
	 * Column values of this mission's row. It stays null for the fallback instance from
	 * getMission, whose getters then return their defaults.
	 */
	protected ContentValues values;
	
	public static Mission[] getMissions() {
		return missions;
	}
	
	/**
	 * Linear search by task id. An unknown id returns a fresh Mission with no values, so progress
	 * and reset calls on it return at once.
	 */
	public static Mission getMission(int missionId) {
		Mission ret = null;
		for (Mission mission : missions) {
			if (mission != null && missionId == mission.getInt("taskid")) {
				ret = mission;
				break;
			}
		}
		if (ret == null) {
			new StringBuilder(64).append("getMission: mission id ").append(missionId).append(" not support");
			ret = new Mission(); // return empty operation
		}
		
		return ret;
	}
	
	/**
	 * Counts missions that can be claimed now: every status 10 mission, plus task 0 while its
	 * status is below 20. Example: statuses 10, 20 and 0 for tasks 5, 6 and 7 give 1.
	 */
	public static int countCompleted() {
		int ret = 0;
		for (Mission mission : missions) {
			if (mission != null
					&& ((mission.getInt("status") == 10) 
							|| (mission.getInt("taskid") == 0 
									&& mission.getInt("status") < 20))) {
				++ret;
			}
		}
		
		return ret;
	}
	
	public static void setListener(MissionListener set) {
		listener = set;
	}
	
	public static void clearListener() {
		listener = null;
	}
	
	public static void setCompletionListener(CompletionListener set) {
		completionListener = set;
	}
	
	public static void clearCompletionListener() {
		completionListener = null;
	}

	/**
	 * Types 1 and 9 parse a power-percentage condition, 2 a RAM-percentage condition and 3 a
	 * ROM-percentage condition, each with the argument 20. Any other type counts as a true
	 * condition.
	 */
	public static void checkMissions(int type, ArrayList messageArray) {
		if (!missionsLoaded) {
			loadMissions();
		}
		
		ChangeEvent mtypeEvent;
		
		switch (type) {
		case 1:
		case 9:
			mtypeEvent = new ChangeEvent(type, 
					ConditionParser.getInstance().parse(type, "#LAT(powerpercent,20)", messageArray));
			break;			
		case 2:
			mtypeEvent = new ChangeEvent(type, 
					ConditionParser.getInstance().parse(type, "#LAT(rampercent,20)", messageArray));
			break;
		case 3:
			mtypeEvent = new ChangeEvent(type, 
					ConditionParser.getInstance().parse(type, "#LAT(rompercent,20)", messageArray));
			break;
		default:
			mtypeEvent = new ChangeEvent(type, true);
			break;
		}
		
		// Set once before the loop so every mission measures against the same instant.
		updateMillis = System.currentTimeMillis();
		new StringBuilder(128).append("IMission::checkMission: updateMills is ").append(updateMillis);
		
		for (Mission mission : missions) {
			if (mission == null) {
				continue;
			}
			
			int id = mission.getInt("taskid");
			// Ids below 1000 are only reset on a day change. Ids from 1000 to 1999 get their own
			// event copy through notifyChange. Any other id is skipped.
			if (id < 1000) {
				long missionTime = mission.getLong("updatetime");
				boolean sameDay = Utils.isSameDay(missionTime, updateMillis);
	
				new StringBuilder(128).append("IMission::notifyNormalMission: timestamp=").append(missionTime).append(", updateMills=").append(updateMillis);
				
				// not in the same day, reset the mission progress
				if (!sameDay) {
                    mission.resetProgress();
                }
			} else if (id >= 1000 && id < 2000) {
				// notify other mission
				mission.notifyChange(new ChangeEvent(mtypeEvent));
			} else {
				new StringBuilder(256).append("IMission::checkMission: not support mission, id:")
						.append(mission.getInt("taskid"))
						.append("name:")
						.append(mission.getString("name"));
			}
		}
	}

	/**
	 * Runs once. If the query returns no cursor the flag stays false, so the next call tries
	 * again.
	 */
	public static void loadMissions() {
		if (missionsLoaded) {
			return;
		}
		
		Cursor cursor = ProviderHelper.getInstance().queryAll("DisplayTask");
		if (cursor != null) {
			ArrayList<Mission> missionsTmp = new ArrayList<Mission>(7);
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				try {
					int missionID = cursor
							.getInt(cursor.getColumnIndex("taskid"));
					values.put("taskid", missionID);
					values.put("name",
							cursor.getString(cursor.getColumnIndex("name")));
					values.put("type",
							cursor.getInt(cursor.getColumnIndex("type")));
					values.put("worth",
							cursor.getInt(cursor.getColumnIndex("worth")));
					
					String stepString = cursor
							.getString(cursor.getColumnIndex("steps"));
					// Only the first parsed duration is used. A string containing "h" has that
					// value multiplied by 1000 before it is stored as steps.
					long stepsMillis = (Long) DurationParser.parseDurations(stepString).get(0);
					if (stepString.contains("h")) {
                        stepsMillis *= 1000;
                    }
					values.put("steps", stepsMillis);
					values.put("extra",
							cursor.getString(cursor.getColumnIndex("extra")));
					values.put("models",
							cursor.getString(cursor.getColumnIndex("models")));
					values.put("describe",
							cursor.getString(cursor.getColumnIndex("describe")));
					values.put("warning",
							cursor.getString(cursor.getColumnIndex("warning")));
					
					values.put("progress",
							cursor.getLong(cursor.getColumnIndex("progress")));
					values.put("updatetime",
							cursor.getLong(cursor.getColumnIndex("updatetime")));
					values.put("status",
							cursor.getInt(cursor.getColumnIndex("status")));
					
					Mission mission;
					// Ids 1000 to 1003 get their own subclasses; every other id uses the base
					// behaviour.
					switch (missionID) {
					case 1000:
						mission = new HealthMission();
						break;
					case 1001:
						mission = new BatteryMission();
						break;
					case 1002:
						mission = new ConditionMission();
						break;
					case 1003:
						mission = new ThresholdMission();
						break;
					default:
						mission = new Mission();
						break;
					}
					mission.values = values;
					missionsTmp.add(mission);
				} catch (Exception e) {
					new StringBuilder(64).append("IMission::init: exception:").append(e.getMessage());
				}
			}
			missionsLoaded = true;
			cursor.close();
			// The result is sized from missionsTmp, so an empty table yields an empty array.
			missions = missionsTmp.toArray(new Mission[0]);
		}
	}
	
	/**
	 * Task 0 is reset to finished (progress 1, status 10), so it is claimable again after each day
	 * change. Every other task restarts at 0.
	 */
	public final void resetProgress() {
		if (values == null) {
			return;
		}
		
		// reset this now
		if (getInt("taskid") == 0) {
			values.put("progress", 1);
			values.put("status", 10);
		} else {
			values.put("progress", 0);
			values.put("status", 0);
		}

		saveValues();
	}
	
	/**
	 * Stamps the current time, not the check time, and writes the whole cached row by task id.
	 */
	public final void saveValues() {
		long missionTime = System.currentTimeMillis();
		values.put("updatetime", missionTime);
		ProviderHelper.getInstance().updateTable("DisplayTask", values,
				"taskid" + "=?",
				new String[] {values.getAsInteger("taskid") + "" });
	}
	
	/**
	 * 获取金钱
	 */
	public final int getWorth() {
		return getInt("worth");
	}
	
	/**
	 * Resets the mission on read after a day change, so a row shown the next day starts fresh even
	 * before checkMissions runs.
	 */
	public final long refreshProgress() {
		if (!Utils.isSameDay(getLong("updatetime"), System.currentTimeMillis())) {
			resetProgress();
		}
		
		return getLong("progress");
	}
	
	public final long getSteps() {
		return getLong("steps");
	}
	
	public final String getName() {
		return getString("name");
	}
	
	public final String getDescribe() {
		return getString("describe");
	}
	
	public final int getTaskId() {
		return getInt("taskid");
	}
	
	public final String getWarning() {
		return getString("warning");
	}
	
	/**
	 * A missing column reads as 1 here, while getInt defaults to 0.
	 */
	private long getLong(String column) {
		long ret = 1;
		if (values != null) {
			Long value = values.getAsLong(column);
			new StringBuilder(64).append("getLong: value is ").append(value);
			if (value != null) {
				ret = value;
			}
		}
		return ret;
	}
	
	private int getInt(String column) {
		int ret = 0;
		if (values != null) {
			Integer value = values.getAsInteger(column);
			new StringBuilder(64).append("getInteger: value is ").append(value);
			if (value != null) {
				ret = value;
			}
		}
		return ret;
	}
	
	/**
	 * Never returns null, so callers can pass the result straight to setText.
	 */
	private String getString(String column) {
		String ret = "";
		if (values != null) {
			ret = values.getAsString(column);
			if (ret == null) {
				ret = "";
			}
		}
		return ret;
	}
}
