/*
 * A pet view driven by a small state machine. turnTo hides both bubbles, sets the state, tells
 * StatusManager whether the pet is ready and may queue a delayed message 37. Clicks are debounced
 * for one second and counted for reports. A click either moves a problem state forward or plays a
 * random skill animation with a text bubble. Action ids 22 to 24 use a compact weather bubble
 * instead of the full wording bubble.
 */
package com.evtaro.desktoppet.business.Bay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.counter.PersistentCounter;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.common_ui.DxbView;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.schedule.action.WeatherAction;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.util.Utils;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfoStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DxbViewWithState extends DxbView implements View.OnClickListener {

    /**
     * The full wording bubble, used when compactMode is false. bubbleView is the compact bubble,
     * and its tag holds a ViewHolder.
     */
    WordingView views;
    View bubbleView;
    private Handler handler2 = new StateHandler(this);
    /**
     * Delay before message 37, set by turnTo for each state; zero means no message is queued.
     */
    private int delayMs;
    State state;

    /**
     * Cleared on each accepted click and set back by resetState.
     */
    boolean clickable;
    /**
     * Selects which bubble showText and showView use.
     */
    boolean compactMode;

    public DxbViewWithState(Context context) {
        super(context);
        state = State.UN_INITIALIZE;
        clickable = true;
        compactMode = false;
    }

    /**
     * Unlike the one-argument constructor, this one registers the click listener and starts in
     * NORMAL.
     */
    public DxbViewWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = State.UN_INITIALIZE;
        clickable = true;
        compactMode = false;
        this.setOnClickListener(this);
        state = State.NORMAL;
        this.showItem(14);
    }

    final void turnTo(State toState) {
        new StringBuilder("turn to ").append(toState);
        // A pending message from the earlier state is dropped first, so its timer cannot fire
        // after the switch.
        cancelAutoReset();
        this.hideViews();
        this.state = toState;
        delayMs = 0;
        // Ready states queue no message. NORMAL queues it after 2 s, PROBLEM after 10 s, and
        // PROBLEM_WITH_WORDING and SPITTTING after 20 s.
        switch (toState) {
            case NORMAL:
                StatusManager.getInstance().setReady(Boolean.valueOf(false));
                delayMs = 2000;
                break;
            case PROBLEM:
                StatusManager.getInstance().setReady(Boolean.valueOf(false));
                delayMs = 10000;
                break;
            case PROBLEM_WITH_WORDING:
                StatusManager.getInstance().setReady(Boolean.valueOf(false));
                delayMs = 20000;
                break;
            case SPITTTING: {
                StatusManager.getInstance().setReady(Boolean.valueOf(false));
                delayMs = 20000;
                break;
            }
            case NORMAL_READY:
            case WAIT_PROBLEM:
            case WAIT_PROBLEM_WITH_WORDING:
                StatusManager.getInstance().setReady(Boolean.valueOf(true));
                break;
            case UN_INITIALIZE:
                break;
        }
        scheduleAutoReset();
    }

    // message 37 resets the state after delayMs
    private void scheduleAutoReset() {
        if (delayMs != 0) {
            Message localMessage = Message.obtain(handler2, 37);
            handler2.sendMessageDelayed(localMessage, delayMs);
        }
    }

    private void cancelAutoReset() {
        handler2.removeMessages(37);
    }

    // Ends the one-second click debounce.
    static void resetState(DxbViewWithState view) {
        view.clickable = true;
    }

    /**
     * True while StatusManager still has statuses queued.
     */
    static boolean hasPendingEvents() {
        return StatusManager.getInstance()
                .getStatusCountInQueue() > 0;
    }

    /**
     * In full mode an empty wording hides the bubble whatever visibility is passed. Compact mode
     * always applies the given visibility.
     */
    final void showText(String wording, int visibility) {
        if (compactMode) {
            ViewHolder viewHolder = (ViewHolder) bubbleView.getTag();
            viewHolder.contentText.setText(wording);
            bubbleView.setVisibility(visibility);
        } else {
            WordingView view = views;
            Utils.countLines(wording);
            if (wording.length() > 0) {
                view.contentText.setText(wording);
                view.view.setVisibility(visibility);
            } else {
                view.view.setVisibility(View.GONE);
            }
        }
    }

    final void showView() {
        if (!compactMode) {
            views.view.setVisibility(View.VISIBLE);
        } else {
            bubbleView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideViews() {
        views.view.setVisibility(View.GONE);
        bubbleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            // Blocks further clicks until the runnable posted here runs one second later.
            clickable = false;
            handler2.postDelayed(new StateRunnable(this), 1000);
            StatusManager.getInstance();
            StatusManager.recordAction();
            Mission mission = Mission.getMission(20);
            if (mission != null && !mission.isDone()) {
                mission.startProgressThread();
            }
            ReportManager reportManager = ReportManager.getInstance();
            Context context = getContext();
            // The counter is created lazily on the report manager. When incrementAndCheck returns
            // true, the bay-window report is sent.
            if (reportManager.mainPageBayWindow == null) {
                reportManager.mainPageBayWindow = new PersistentCounter(context, "main_page_bay_window");
            }
            if (reportManager.mainPageBayWindow.incrementAndCheck()) {
                reportManager.reportMainPageBayWindow(context);
            }


            // NORMAL, NORMAL_READY and SPITTTING go on to play an action. PROBLEM_WITH_WORDING
            // first finishes the current status. PROBLEM and all other states return without
            // playing.
            switch (state) {
                case NORMAL_READY:
                case SPITTTING:
                case NORMAL:
                    break;
                case PROBLEM:
                    // turnTo cancels and reschedules again, so the 20-second delay of
                    // PROBLEM_WITH_WORDING is the one left queued.
                    cancelAutoReset();
                    scheduleAutoReset();
                    turnTo(State.PROBLEM_WITH_WORDING);
                    showView();
                    return;
                case PROBLEM_WITH_WORDING:
                    StatusManager.getInstance()
                            .finishCurrentStatus();
                    break;
                default:
                    return;
            }
            // While statuses are still queued, the pet waits in a ready state instead of playing
            // an action.
            if (hasPendingEvents()) {
                turnTo(State.WAIT_PROBLEM_WITH_WORDING);
            } else {
                turnTo(State.SPITTTING);
                compactMode = false;
                SkillActionProvider.SkillActionInfo actionId = SkillCenter.getInstance().getRandomAction();
                final SkillActionFactory.SkillActionInfoWithRes info = SkillActionFactory.create(getContext(), actionId);
                int previousActionId = info.actionId;
                // Ids 22, 23 and 24 are treated as weather actions: they are reported with event
                // 1003 and trigger the weather mission.
                if (previousActionId == 23 || previousActionId == 22 || previousActionId == 24) {
                    ReportManager.getInstance().report(1003, 2, "1", String.valueOf(previousActionId), "2", "1");
                    WeatherAction.triggerMission();
                }

                previousActionId = info.actionId;
                if (previousActionId != 23 && previousActionId != 22 && previousActionId != 24) {
                    compactMode = false;
                } else {
                    // Weather actions switch to the compact bubble and fill it from the shared
                    // weather cache.
                    compactMode = true;
                    ViewHolder viewHolder = (ViewHolder) bubbleView.getTag();
                    ClientFactory client = new ClientFactory();
                    WeatherInfoStore weatherClient = client.getClient();
                    // Example: a low of 12 and a high of 20 show as 12~20℃.
                    viewHolder.tempText.setText(weatherClient.getLowTemp() + "~" + weatherClient.getHighTemp() + "℃");
                    viewHolder.descText.setText(weatherClient.getWeatherDesc());
                    Calendar time = new GregorianCalendar();
                    int hourOfDay = time.get(Calendar.HOUR_OF_DAY);
                    // From 19:00 on, the period is labelled 明 (tomorrow); before that it is
                    // labelled 今 (today).
                    if (hourOfDay >= 19) {
                        viewHolder.periodText.setText("明");
                    } else {
                        viewHolder.periodText.setText("今");
                    }
                }

                // The text is filled in now but left invisible.
                showText(info.wording.block, View.INVISIBLE);
                new StringBuilder("the animID is ").append(info.rawResId)
                        .append(", the animFrame is ").append(info.animFrame);
                playAnimationInfo(info, new DxbCallback(this, info));
            }
        }
    }


    /**
     * Holds the compact bubble's text views; the byte constructor only calls the private one.
     */
    final class ViewHolder {
        TextView contentText;
        TextView descText;
        TextView tempText;
        TextView periodText;

        private ViewHolder() {
        }

        ViewHolder(byte b) {
            this();
        }
    }

    /**
     * SPITTTING is the state entered when a click starts a skill animation.
     */
    enum State {
        UN_INITIALIZE,
        NORMAL,
        NORMAL_READY,
        WAIT_PROBLEM,
        WAIT_PROBLEM_WITH_WORDING,
        PROBLEM,
        PROBLEM_WITH_WORDING,
        SPITTTING,
    }

}
