/*
 * Runs as a started background service that keeps a pet overlay window, plus an optional text or
 * weather bubble, on screen while a launcher is the foreground app. When the float setting is on,
 * onStartCommand registers the service with TimerDispatcher at 100 ms. It then handles intent
 * commands that show a plain bubble, show a weather bubble or hide the bubble. Each onTick works
 * out whether a home package is in front. If so, it creates the pet window or advances the pet's
 * idle, dragging, hidden or walking state; if not, it saves the pet's position, removes the window
 * when pendingUpdate is set, and hides any bubble. Adding and removing views goes through the
 * main-thread Handler. The fields floatView, bubbleShowing, pendingRemoval and shownView carry
 * state between ticks, commands and the posted runnables.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.Utils;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfoStore;
import com.anquao.wedoyr.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 悬浮窗服务。 可通过intent给后台service传递一些参数,参数为一个Integer型key(SERVICE_TYPE)
 * 我们约定:
 * 2:显示普通消息气泡;
 * 3:隐藏消息气泡;
 * 4:显示带天气信息的消息气泡;
 */
public class FloatWindowService extends Service implements WordingView.CancelCallback,
        TimerDispatcher.TickListener {
    /**
     * 文本内容
     */
    public static final String TEXT_CONTENT = "TEXT_CONTENT";
    /**
     * 一般消息
     */
    public final static int GENERAL_MESSAGE = 0X0002;
    /**
     * 彻底去掉小白消息气泡
     */
    public final static int CLEAN_WORDING_BUBBLE = 0X0003;
    /**
     * 天气信息(一般消息+天气小信息)
     */
    public final static int WEATHER_MESSAGE = 0X0004;
    /**
     * Intent extra key whose int value picks the command in onStartCommand; a missing extra reads
     * as 0, which matches no case.
     */
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    /**
     * Fetched lazily from the application context on the first tick; the bubble methods use it as
     * is.
     */
    WindowManager windowManager;

    WindowManager.LayoutParams overlayParams;
    /**
     * The pet overlay, or null when none is attached; onWindowRemoved clears it, and a null value
     * on the home screen makes the next tick post ShowWindowRunnable.
     */
    FloatWindowView floatView;
    /**
     * Follows the SCREEN_ON and SCREEN_OFF broadcasts and starts false until the first SCREEN_ON
     * arrives.
     */
    private boolean screenOn = false;
    private ScreenStateReceiver screenReceiver;
    /**
     * Fixed once in onCreate; it chooses which foreground-app detection path onTick uses for the
     * whole life of the service.
     */
    private boolean fewProcesses;
    /**
     * Set outside this class; when true and a launcher is not in front, the next tick saves the
     * pet's position, posts RemoveWindowRunnable and clears the flag.
     */
    boolean pendingUpdate = false;
    /**
     * Computed only on the fewProcesses path; it stays false otherwise.
     */
    private boolean usageStatsGranted;
    /**
     * Services are constructed on the main thread, so this Handler posts to the main looper;
     * window changes made from ticks go through it.
     */
    private Handler handler = new Handler();
    /**
     * Inflated on first use and reused for every later plain message.
     */
    private View wordingView;
    private View weatherView;
    private WordingView wordingBubble;
    /**
     * Layout params shared by both bubble views; whichever show method runs first creates them,
     * and x and y are rewritten before each add.
     */
    private WindowManager.LayoutParams bubbleParams;
    /**
     * True from a successful addView until hideBubble; the command handlers and onTick read it to
     * decide whether an old bubble must go first.
     */
    private boolean bubbleShowing = false;
    /**
     * Volatile because hideBubble may write it on the timer's thread while runPendingRemoval reads
     * it on another.
     */
    private volatile Runnable pendingRemoval;
    /**
     * Caches the screen size on the first positioning and then holds the last computed bubble
     * position.
     */
    private WindowBounds bounds;
    /**
     * Last non-null foreground package, reused when detection on a tick returns null.
     */
    private String lastPackageName;
    /**
     * Raw window type constant used for both bubble views; the value depends only on whether the
     * API level is at least 19.
     */
    int windowType = Build.VERSION.SDK_INT >= 19 ? 2005 : 2002;
    /**
     * 定时器是否已注册
     */
    private boolean overlayStarted = false;
    @Override
    public void onCreate() {
        super.onCreate();

        // Counts the running processes visible to this app once, at creation; two or fewer
        // switches foreground detection to usage stats.
        fewProcesses = ((ActivityManager)this.getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses().size() <= 2;
        if(fewProcesses) {
            // 只能看到少量进程时，改用UsageStats判断前台应用
            android.app.AppOpsManager appOps = (android.app.AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted; MODE_DEFAULT and MODE_IGNORED both leave
            // usageStatsGranted false.
            int mode = appOps.checkOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            usageStatsGranted = (mode == android.app.AppOpsManager.MODE_ALLOWED);
        }
        // Registered here and unregistered in onDestroy, so the two calls pair over the service's
        // lifetime.
        screenReceiver = new ScreenStateReceiver();
        // The anonymous IntentFilter subclass starts with SCREEN_OFF and adds SCREEN_ON in its
        // initializer, so one receiver hears both.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF) {{
            addAction(Intent.ACTION_SCREEN_ON);
        }});

    }

    @Override
    public IBinder onBind(Intent intent) {
        // we aren't supporting binding
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Ticks start only if the float setting is on when a command arrives; with it off, the
        // bubble commands below are still handled.
        if (FloatSettings.instance.isFloatEnabled()) {
            if(!overlayStarted) {
                TimerDispatcher.instance.addListener(this, 100);
                overlayStarted = true;
            }
        }
        // After a START_STICKY restart the system may deliver a null intent, in which case only
        // the timer registration above takes effect.
        if (intent != null) {
            switch (intent.getIntExtra(SERVICE_TYPE, 0)) {
                // 天气
                case WEATHER_MESSAGE: {
                    String weatherTxt = intent.getStringExtra(TEXT_CONTENT);
                    if (!bubbleShowing) {
                        showWeatherWording(weatherTxt);
                    } else {
                        // The old bubble is removed inline, not through the handler, so the
                        // removal finishes before the new view is added with the shared params.
                        new RemoveViewRunnable(this).run();
                        showWeatherWording(weatherTxt);
                    }
                    break;
                }
                case GENERAL_MESSAGE: {
                    String txt = intent.getStringExtra(TEXT_CONTENT);
                    if (!bubbleShowing) {
                        showWording(txt);
                    } else {
                        new RemoveViewRunnable(this).run();
                        showWording(txt);
                    }
                    break;
                }
                case CLEAN_WORDING_BUBBLE:
                    //隐藏消息气泡，窗口已不存在时忽略异常
                    try {
                        // Checking bubbleShowing first skips the work when nothing is up; any
                        // exception from the removal is swallowed.
                        if (bubbleShowing)
                            hideBubble();
                    } catch (Exception e) {

                    }
                    break;
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only what onStartCommand registered, and resets the guard.
        if(overlayStarted) {
            TimerDispatcher.instance.removeListener(this);
            overlayStarted = false;
        }
        unregisterReceiver(screenReceiver);
    }

    @Override
    public final void onCancel() {
        // Returns without action when the plain bubble has never been inflated.
        if (wordingView == null)
            return;
        try {
            // After hiding the bubble, the pet is put back to idle, readiness is cleared, and
            // idleSinceMs restarts so the 2000 ms idle delay counts from this moment.
            hideBubble();
            if (floatView != null) {
                floatView.playDefaultAnim();
                floatView.state = FloatWindowView.State.IDLE;
                StatusManager.getInstance().setReady(false);
                floatView.idleSinceMs = System.currentTimeMillis();
            }
        } catch (Exception e) {
            //窗口已移除时忽略
            return;
        }
    }

    @Override
    public final void onTick() {
        if (windowManager == null) {
            windowManager = (WindowManager) this.getApplicationContext().getSystemService(this.getApplicationContext().WINDOW_SERVICE);
        }
        boolean onHomeScreen = false;
        // With the setting off, onHomeScreen stays false and control falls to the removal path
        // below.
        if (FloatSettings.instance.isFloatEnabled()) {
            // API levels above 23 match neither branch, so onHomeScreen stays false and the overlay
            // is treated as not on the home screen.
            if (Build.VERSION.SDK_INT < 21) {
                // getRunningTasks(1) returns at most the most recent task, whose top activity
                // stands for the foreground app.
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                onHomeScreen = getHomePackages().contains(tasks.get(0).topActivity.getPackageName());
            } else if (Build.VERSION.SDK_INT <= 23) {

                String runningPackageName = null;
                if(fewProcesses) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        android.app.usage.UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                        // Asks for daily usage buckets over the last 10 seconds up to now.
                        long time = System.currentTimeMillis();
                        List<android.app.usage.UsageStats> result = usageStatsManager.queryUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY,
                                time - 1000*10, time);
                        if (result != null) {
                            // Keyed by last-used time, so the greatest key is the newest app:
                            // packages last used at 100 and 105 give the one at 105. Two packages
                            // with the same time keep only the one put later.
                            SortedMap<Long,android.app.usage.UsageStats> sortedMap = new TreeMap<>();
                            for (android.app.usage.UsageStats usageStats : result) {
                                sortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                            }
                            if (!sortedMap.isEmpty()) {
                                runningPackageName = sortedMap.get(sortedMap.lastKey()).getPackageName();
                            }
                        }
                    }
                }
                else
                    runningPackageName = getForegroundProcessName();

                // On a null result the last known package stands in, so the pet is not removed
                // just because one tick could not identify the foreground app.
                if (runningPackageName == null)
                    runningPackageName = this.lastPackageName;
                else
                    this.lastPackageName = runningPackageName;
                onHomeScreen = getHomePackages().contains(runningPackageName);
            }
            // The early return below keeps the save-and-remove path for ticks when a launcher is
            // not in front.
            if (onHomeScreen) {
                if (floatView == null) {
                    handler.post(new ShowWindowRunnable(this));
                } else {
                    // 按悬浮窗当前状态选择处理分支
                    switch (floatView.state) {
                        // The first idle tick only stamps idleSinceMs. Once more than 2000 ms have
                        // passed, each tick either starts the walk to the edge or, with statuses
                        // queued, makes the pet wait for them.
                        case FloatWindowView.State.IDLE:
                            // Example: with idleSinceMs stamped at t, a tick at t+1500 does
                            // nothing and a tick at t+2100 acts.
                            if (floatView.idleSinceMs == 0L) {
                                floatView.idleSinceMs = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - floatView.idleSinceMs > 2000L) {
                                if (!FloatWindowView.hasQueuedTasks()) {
                                    floatView.postUpdateLayout();
                                } else {
                                    floatView.setPendingState();
                                }
                            }
                            break;
                        // Clearing both timers makes the idle delay and the hidden timeout start
                        // over after the drag ends.
                        case FloatWindowView.State.DRAGGING:
                            floatView.idleSinceMs = 0L;
                            floatView.spitStartMs = 0L;
                            break;
                        // While a tapped action plays, idle and action timers are cleared. The
                        // first tick records spitStartMs if it is unset. After more than 20000 ms
                        // the bubble is closed and the pet goes back to idle.
                        case FloatWindowView.State.HIDDEN:
                            floatView.idleSinceMs = 0L;
                            floatView.actionStartMs = 0L;
                            if (floatView.spitStartMs == 0L) {
                                floatView.spitStartMs = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - floatView.spitStartMs > 20000L) {
                                floatView.stopService();
                                floatView.handler.post(new RefreshRunnable(floatView));
                                floatView.resetToIdle();
                            }
                            break;
                        // The walk advances only when idleCount is 0, and idleCount cycles 0, 1, 2.
                        // With the 100 ms timer this gives one step of marginPx pixels about every
                        // 300 ms.
                        case FloatWindowView.State.RESET:
                            // 每3次tick移动一步，走到屏幕边缘时转向
                            if (floatView.idleCount != 0) {
                                floatView.idleCount = (floatView.idleCount + 1) % 3;
                                break;
                            }
                            floatView.idleCount = (floatView.idleCount + 1) % 3;
                            // Side 1 walks right until x reaches the display width minus the
                            // pet's width. Any other side walks left until x reaches 0. At
                            // either edge the pet hides against it instead of stepping, so it
                            // never moves past the limit.
                            if (floatView.side == 1) {
                                // Example: display width 1080, pet width 200, marginPx 10; x at
                                // 870 moves to 880, and the next step finds 880 not below 880 and
                                // calls postReset.
                                if (floatView.layoutParams.x < floatView.windowManager.getDefaultDisplay().getWidth()
                                        - floatView.dxbView.getWidth()) {
                                    floatView.layoutParams.x += floatView.marginPx;
                                    floatView.postUpdateLayout();
                                } else {
                                    floatView.postReset();
                                }
                            } else if (floatView.layoutParams.x > 0) {
                                floatView.layoutParams.x -= floatView.marginPx;
                                floatView.postUpdateLayout();
                            } else {
                                floatView.postReset();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
        }
        // Only when removal is pending is the pet's position saved into the static fields, so the
        // next window can be restored from them.
        if (floatView != null && this.pendingUpdate) {
            floatView.setHasRemoved(true);
            // 记录移除前的位置和状态，行走中的悬浮窗贴到屏幕边缘
            FloatWindowView.savedY = floatView.layoutParams.y;
            if (floatView.state != FloatWindowView.State.RESET
                    && floatView.state != FloatWindowView.State.PLAYING) {
                FloatWindowView.mode = FloatWindowView.State.IDLE;
                FloatWindowView.savedX = floatView.layoutParams.x;
            } else {
                FloatWindowView.mode = FloatWindowView.State.PLAYING;
                floatView.cancelMoving();
                // A pet that is moving or playing is snapped to an edge: side 0 saves x as 0,
                // otherwise as the display width minus the pet's width. Its saved mode is PLAYING
                // so it resumes from that edge.
                if (floatView.side == 0) {
                    FloatWindowView.savedX = 0;
                } else {
                    FloatWindowView.savedX = floatView.windowManager.getDefaultDisplay().getWidth()
                            - floatView.dxbView.getWidth();
                }
            }
            // The live view returns to IDLE once its saved mode and position are recorded.
            floatView.state = FloatWindowView.State.IDLE;
        }
        // The window is removed on the handler, and the flag is cleared so the removal is posted
        // only once.
        if (pendingUpdate) {
            handler.post(new RemoveWindowRunnable(this));
            pendingUpdate = false;
        }
        // Any bubble is hidden on each tick when a launcher is not in front.
        if (bubbleShowing) {
            hideBubble();
        }

    }

    /**
     * The pet window is gone: the next tick on the home screen adds a new one.
     */
    static void onWindowRemoved(FloatWindowService service) {
        // The next tick on the home screen sees null and posts a new ShowWindowRunnable.
        service.floatView = null;
    }

    /**
     * Rebuilt on every call by listing all activities that answer MAIN with the HOME category;
     * each returned entry is a launcher package name.
     */
    private List getHomePackages() {

        List<String> names = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category.
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // CN：获取到所有主屏Launcher的包名 EN:Get all the "home screen" package

        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A playing pet is moved to the right edge using the display width after the change: for
        // example, with width 1920 and pet width 200, x becomes 1720.
        if (floatView != null && floatView.state == FloatWindowView.State.PLAYING) {
            floatView.layoutParams.x = this.floatView.windowManager.getDefaultDisplay().getWidth() -
                    this.floatView.dxbView.getWidth();
            this.floatView.windowManager.updateViewLayout(this.floatView, this.floatView.
                    layoutParams);
        }
    }

    private String getForegroundProcessName() {
        String topProcessName = null;

        // Reads a hidden field by reflection. If the lookup fails, the field stays null, getInt
        // throws, the catch leaves state null, no process matches, and the method returns null.
        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }

        List<ActivityManager.RunningAppProcessInfo> processes;

        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only foreground processes with importance reason code 0 are considered; the first
            // one whose processState reads 2 wins.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.importanceReasonCode == 0) {
                Integer state = null;
                try {
                    state = processStateField.getInt(process);
                } catch (Exception e) {
                }
                if (state != null && state == 2) {
                    topProcessName = process.processName;
                    break;
                }
            }
        }

        // Null when nothing matched; onTick then falls back to lastPackageName.
        return topProcessName;
    }

    /**
     * 普通消息，这是去掉了天气那部分的
     */
    private void showWording(String txt) {
        // Cancels any removal still queued, and if the last shown bubble is still attached,
        // removes it now so adding the view again does not clash.
        runPendingRemoval();
        if (wordingView == null) {
            // Inflated without a parent; its window layout comes from bubbleParams.
            wordingView = LayoutInflater.from(this)
                    .inflate(R.layout.view_wording, null);
            wordingBubble = new WordingView(wordingView, this);
            if (bubbleParams == null) {
                bubbleParams = new WindowManager.LayoutParams();
                bubbleParams.type = windowType;
                bubbleParams.format = PixelFormat.RGBA_8888;
                bubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                bubbleParams.gravity = Gravity.LEFT | Gravity.TOP | Gravity.CLIP_HORIZONTAL;
                bubbleParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                bubbleParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                bubbleParams.verticalMargin = 0.0f;
            }
        }
        this.wordingBubble.wordingText.setText(txt);
        this.wordingBubble.wordingView.setVisibility(View.VISIBLE);
        // When positionBubble returns false because the pet window is absent, the text is set but
        // nothing is added and bubbleShowing stays false.
        if (this.positionBubble(wordingView)) {
            bubbleParams.x = bounds.posX;
            bubbleParams.y = bounds.posY;
            wordingView.setLayoutParams(bubbleParams);
            windowManager.addView(wordingView, bubbleParams);
            bubbleShowing = true;
            // Records which view is attached so a later queued removal can tell whether it still
            // has work to do.
            this.shownView = wordingView;
        }
    }

    View shownView = null;

    /**
     * 带有天气的，天气请在前面配置好
     * @param weatherTxt
     */
    private void showWeatherWording(String weatherTxt) {
        runPendingRemoval();
        final WeatherViewHolder holder;
        if (weatherView == null) {
            weatherView = LayoutInflater.from(this)
                    .inflate(R.layout.view_wording_with_weather, null);
            View lay = weatherView.findViewById(R.id.linear_wording_cancel);
            // The cancel area of the weather bubble gets a StartServiceClickListener instead of
            // the WordingView callback used by the plain bubble.
            lay.setOnClickListener(new StartServiceClickListener(this));
            holder = new WeatherViewHolder();
            //保存layout参数对象，下面自己设置位置
            if (bubbleParams == null) {
                bubbleParams = new WindowManager.LayoutParams();
                bubbleParams.type = windowType;
                bubbleParams.format = PixelFormat.RGBA_8888;
                bubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                bubbleParams.gravity = Gravity.LEFT | Gravity.TOP | Gravity.CLIP_HORIZONTAL;
                bubbleParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                bubbleParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                bubbleParams.verticalMargin = 0.0f;
            }
            holder.temperatureView = (TextView) weatherView.findViewById(R.id.txt_weather_temperature);
            holder.dayView = (TextView) weatherView.findViewById(R.id.txt_today_or_tommorrow);
            holder.descView = (TextView) weatherView.findViewById(R.id.txt_weather_desc);
            holder.contentView = (TextView) weatherView.findViewById(R.id.txt_wording_weather_content);
            // The holder is kept as the view's tag, so the findViewById lookups happen only on the
            // first inflation.
            weatherView.setTag(holder);

        } else {

            holder = (WeatherViewHolder) weatherView.getTag();
        }
        // A new client is obtained on each call, and its values are read at the moment of display.
        WeatherInfoStore weatherStore = new ClientFactory().getClient();
        // A low of 12 and a high of 20 are shown as "12~20℃".
        holder.temperatureView.setText(weatherStore
                .getLowTemp() + "~" + weatherStore.getHighTemp() + "℃");
        holder.descView.setText(weatherStore.getWeatherDesc());
        holder.contentView.setText(weatherTxt);
        GregorianCalendar calendar = new GregorianCalendar();

        // From 19:00 onward the day label reads 明, before that 今, using the device's local hour.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 19) {
            holder.dayView.setText("明");
        } else {
            holder.dayView.setText("今");
        }
        if (this.positionBubble(weatherView)) {
            bubbleParams.x = bounds.posX;
            bubbleParams.y = bounds.posY;
            weatherView.setLayoutParams(bubbleParams);
            windowManager.addView(weatherView, bubbleParams);
            bubbleShowing = true;
            this.shownView = weatherView;
        }

    }

    /**
     * The view is removed later on the handler (ticks come from the timer's thread), but
     * bubbleShowing is cleared at once; a new bubble removes the old one itself, at once.
     */
    private void hideBubble() {
        // The runnable is kept in pendingRemoval so runPendingRemoval can cancel it or run it
        // early.
        Runnable removal = new RemoveViewRunnable(this);
        pendingRemoval = removal;
        handler.post(removal);
        bubbleShowing = false;
    }

    private void runPendingRemoval() {
        Runnable removal = pendingRemoval;
        if (removal != null) {
            handler.removeCallbacks(removal);
            // The removal runs early only if the last shown view is still attached; otherwise the
            // queued runnable is simply dropped.
            if (shownView != null && shownView.getParent() != null) {
                removal.run();
            }
            pendingRemoval = null;
        }
    }

    /**
     * Places the bubble above the pet, or below it when there is no room, and aligns it
     * horizontally by which third of the screen the pet's centre falls in. Returns false when
     * there is no pet window to anchor to.
     */
    private boolean positionBubble(View bubble) {
        boolean result = false;

        if (floatView != null) {
            if (bounds == null) {
                bounds = new WindowBounds();
                // The screen size is read only once, on the first call.
                bounds.screenHeight = windowManager.getDefaultDisplay().getHeight();
                bounds.screenWidth = windowManager.getDefaultDisplay().getWidth();
            }
            int[] floatXY = new int[2];
            floatView.getLocationOnScreen(floatXY);
            int halfFloatWidth = floatView.getWidth() / 2;
            floatView.getHeight();

            int overlap = Utils.dp2px(this, 8);

            // Zero measure specs are UNSPECIFIED, so the bubble reports its natural size.
            bubble.measure(0, 0);

            // Example: pet top at 500, bubble height 120, status bar 60 gives posY 320. With the
            // pet at 100 the result is negative, so the bubble goes below the pet at 100 plus the
            // pet's height minus 60.
            bounds.posY = (floatXY[1] - bubble.getMeasuredHeight()) - floatView.getStatusBarHeight();
            if (bounds.posY < 0) {
                bounds.posY = (floatXY[1] + floatView.getMeasuredHeight()) - floatView.getStatusBarHeight();
            }

            int masterX = (floatXY[0] + halfFloatWidth);

            int delta = Utils.dp2px(this, 40);

            // Example: width 1080 with 40 dp equal to 120 px gives a centre band of 420 to 660. A
            // pet centred at 540 centres the bubble on it. A centre at 300 aligns the left edges.
            // A centre at 800 aligns the right edges, giving posX = petX - bubbleWidth + petWidth.
            if (masterX >= bounds.screenWidth / 2 - delta && masterX <= bounds.screenWidth / 2 + delta) {
                bounds.posX = (masterX - bubble.getMeasuredWidth() / 2);

            } else if (masterX < bounds.screenWidth / 2) {
                bounds.posX = (floatXY[0]);

            } else {
                bubble.measure(0, 0);
                bounds.posX = ((floatXY[0]) - bubble.getMeasuredWidth() + floatView.getWidth());
            }
            result = true;
        }
        return result;
    }

    /**
     * Flips screenOn on SCREEN_OFF and SCREEN_ON; any other action leaves it unchanged.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        private ScreenStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                FloatWindowService.this.screenOn = false;
            } else if(action.equals(Intent.ACTION_SCREEN_ON)) {
                FloatWindowService.this.screenOn = true;
            }

        }
    }

    /**
     * Screen size is cached once; posX and posY are rewritten by each positionBubble call.
     */
    private final class WindowBounds {
        int screenHeight;
        int posX;
        int posY;
        int screenWidth;

        private WindowBounds() {
        }
    }

    /**
     * Holds the four text views of the weather bubble so they are updated directly on each show.
     */
    private final class WeatherViewHolder {
        TextView temperatureView;
        TextView dayView;
        TextView descView;
        TextView contentView;

        private WeatherViewHolder() {
        }
    }


}
