/*
 * Application entry point that first checks the app signature and kills its own process if the
 * check fails. It then looks up its own process name and runs SDK initialization only in the main
 * process. Initialization sets up the provider helper, alarms, stats and reporting, and restores
 * the account from the first DeviceUser row. It starts skill loading with that row's personality
 * and creates the float settings, timer dispatcher, screen-state receiver and location client that
 * activities such as WelcomeActivity later read.
 */
package com.evtaro.desktoppet.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.baidu.bair.ext.facade.BairFacade;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.desktoppet.alarm.AlarmScheduler;
import com.evtaro.desktoppet.business.notification.PowerNotifier;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.schedule.ScreenStateManager;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.evtaro.desktoppet.util.SignatureVerifier;
import com.evtaro.desktoppet.util.StatsInitializer;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.LocationHelper;
import com.baidu.location.LocationClient;

import java.util.Iterator;
import java.util.List;

public class MainApp extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    if (!SignatureVerifier.verifySignature(getBaseContext())) {
      // Terminate the process.
      android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Scans the running processes for this pid to get the process name; if none matches, the name
    // stays empty.
    ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
    Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
    int pid = android.os.Process.myPid();
    String processName = "";
    while(i.hasNext()) {
      ActivityManager.RunningAppProcessInfo info = (i.next());
      if(info.pid == pid)
      {
        processName = info.processName;
        break;
      }
    }

    // Initialize only in the main process.
    if (!processName.contains(":")) {
      // Secondary processes carry a colon-separated suffix in their name; an empty name from a
      // failed lookup also counts as the main process.
      initSdks();
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  private synchronized void initSdks() {

    BairFacade.getInstance().disable();
    BairFacade.getInstance().setConfig("桌面宠物", "1.1.0.787");
    BairFacade.getInstance().init(this);
    // The provider helper needs its context before the DeviceUser query further down.
    ProviderHelper.getInstance().setContext(getBaseContext());


    // init alarm
    AlarmScheduler.getInstance().init(getBaseContext());

    StatsInitializer.getInstance();
    StatsInitializer.init(getBaseContext());


    ReportManager.getInstance();
    getBaseContext();
    StatsReporter.ReporterHolder.getInstance().init();

    // Relies on AlarmScheduler.init having run above with the base context.
    AlarmScheduler.getInstance().scheduleHourlyAlarm();

    ServiceBridge.init(getBaseContext());

    StatusManager.getInstance().touch();

    // init account manager from the stored device user
    AccountManager accountManager = AccountManager.getInstance();
    Context accountContext = getBaseContext();
    accountManager.context = accountContext;
    // If the first query returns null, the context is set again and the query is retried once; a
    // second null leaves the account values unset.
    Cursor cursor = ProviderHelper.getInstance().queryAll("DeviceUser");
    if (cursor == null) {
      ProviderHelper.getInstance().setContext(accountContext);
      cursor = ProviderHelper.getInstance().queryAll("DeviceUser");
    }
    int personality = 0;
    // Reads only the first DeviceUser row. With no row, personality stays 0 and values is not
    // set. The cursor is closed only on this path.
    if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
      accountManager.values = new ContentValues();
      accountManager.values.put("cid", cursor.getString(cursor.getColumnIndex("cid")));
      accountManager.values.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
      accountManager.values.put("wealthy", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("wealthy"))));
      accountManager.values.put("days", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("days"))));
      personality = cursor.getInt(cursor.getColumnIndex("personality"));
      accountManager.values.put("personality", Integer.valueOf(personality));
      String skills = cursor.getString(cursor.getColumnIndex("skills"));
      accountManager.values.put("skills", skills);
      accountManager.values.put("createdate", Long.valueOf(cursor.getLong(cursor.getColumnIndex("createdate"))));
      accountManager.values.put("updatetime", Long.valueOf(cursor.getLong(cursor.getColumnIndex("updatetime"))));
      accountManager.values.put("Checksum", cursor.getString(cursor.getColumnIndex("Checksum")));
      // RoleSkill is built from the same personality and skills values stored in the
      // ContentValues.
      accountManager.roleSkill = new AccountManager.RoleSkill(personality, skills);
      new StringBuilder("init: nickname=").append(accountManager.values.getAsString("nickname"))
          .append(", cuid=").append(accountManager.values.getAsString("cid"));
      cursor.close();
    }

    // Runs even when no row was found, in which case personality is 0.
    SkillCenter.getInstance().loadAsync(personality);
    // AddedCounter is an inner class, so it is created through this accountManager instance.
    accountManager.counter = accountManager.new AddedCounter(accountContext);

    // init float settings
    FloatSettings.instance = new FloatSettings(getBaseContext());


    PowerNotifier.init(this);


    TimerDispatcher.instance = new TimerDispatcher(this);


    // screen status listener
    ScreenStateManager manager = ScreenStateManager.getInstance();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    // Registered on the application, so the receiver lives as long as the process and gets screen
    // on, screen off and unlock events.
    registerReceiver(manager.screenReceiver, filter);


    // weather init
    ClientFactory.setContext(getBaseContext());
    // LocationHelper keeps the same base context that is used to build its LocationClient.
    Context context = LocationHelper.context = getBaseContext();
    LocationHelper.client = new LocationClient(context);
  }

}
