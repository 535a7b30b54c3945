/*
 * Shared 50 ms tick source. Listeners register with an interval in milliseconds, stored as a count
 * of ticks, and are called on the Timer thread whenever the tick counter is a multiple of it. The
 * timer and a receiver for system time changes start with the first listener and stop when the
 * last one is removed. A time-set broadcast restarts the timer while it runs. listeners and
 * intervals are parallel lists kept in step under the dispatcher's lock.
 */
package com.evtaro.desktoppet.business.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class TimerDispatcher
{
    public interface TickListener
    {
        void onTick();
    }

    private final class TickTask extends TimerTask
    {

        @Override
        public final void run()
        {
            // Runs every 50 ms; the tick counter wraps at 2520
            tick++;
            // 2520 is divisible by every count from 1 to 10, so intervals of up to 10 ticks stay
            // evenly spaced across the wrap; other intervals get one shorter gap there.
            if(tick == 2520)
                tick = 0;
            // The lock is the one held by addListener and removeListener, so the lists cannot
            // change mid-loop; listeners run while it is held.
            synchronized(TimerDispatcher.this)
            {
                for(int i = 0; i < listeners.size(); i++)
                {
                    int interval = ((Integer)intervals.get(i)).intValue();
                    if(tick % interval == 0)
                        ((TickListener)listeners.get(i)).onTick();
                }

            }
        }

        private TickTask()
        {
        }

        TickTask(byte unused)
        {
            this();
        }
    }

    private final class TimeChangeReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // A time change while running recreates the timer and registers the receiver again;
            // tick is not reset.
            if(running)
            {
                stopTimer();
                startTimer();
            }
        }

        private TimeChangeReceiver()
        {
        }

        TimeChangeReceiver(byte unused)
        {
            this();
        }
    }


    public static TimerDispatcher instance;
    private Timer timer;
    private BroadcastReceiver timeChangeReceiver;
    int tick;
    boolean running;
    List listeners;
    List intervals;
    private Context context;

    public TimerDispatcher(Context context)
    {
        tick = 0;
        running = false;
        listeners = new ArrayList();
        intervals = new ArrayList();
        this.context = context;
    }

    final void startTimer()
    {
        // Each start makes a new Timer, because a cancelled Timer cannot be scheduled again; the
        // first tick runs at once.
        timer = new Timer("BayminTimer");
        timer.schedule(new TickTask((byte)0), 0L, 50L);
        running = true;
        timeChangeReceiver = new TimeChangeReceiver((byte)0);
        // Registered on each start and unregistered in stopTimer, so the two calls must stay
        // paired.
        context.registerReceiver(timeChangeReceiver, new IntentFilter("android.intent.action.TIME_SET"));
    }

    final void stopTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        context.unregisterReceiver(timeChangeReceiver);
        timeChangeReceiver = null;
        running = false;
    }

    /**
     * intervalMs becomes ticks by integer division: 1000 ms gives 20 ticks and 120 ms gives 2.
     * Adding the first listener is what starts the timer.
     */
    public final synchronized void addListener(TickListener tickListener, int intervalMs)
    {
        Iterator iterator = listeners.iterator();
        // Scans for the same instance; the listener is appended only when the end is reached
        // without a match, so duplicates are ignored.
        do
        {
            if(!iterator.hasNext())
            {
                listeners.add(tickListener);
                intervals.add(Integer.valueOf(intervalMs / 50));
                if(listeners.size() == 1)
                    startTimer();
                break;
            }
        } while((TickListener)iterator.next() != tickListener);
    }

    public final synchronized void removeListener(TickListener tickListener)
    {
        // Only the first matching entry is removed, together with the interval at the same
        // position.
        for(int i = 0; i < listeners.size(); i++)
            if((TickListener)listeners.get(i) == tickListener)
            {
                listeners.remove(i);
                intervals.remove(i);
                break;
            }

        // The timer stops once no listeners remain; the running check skips stopTimer when the
        // timer is not running.
        if(listeners.size() == 0 && running)
            stopTimer();
    }

}
