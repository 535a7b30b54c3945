/*
 * Turns pet events into Handler messages on a supplied Looper, so the animation work runs on that
 * looper's thread. Each BayRecord method posts MSG_SHOW with an action id in arg1. onWeather
 * reports the weather and then posts MSG_WEATHER, carrying the weather value. MessageHandler looks
 * the id up in SkillCenter and builds the animation resources. It then moves the view's state
 * machine, plays the result and, for MSG_WEATHER, also fills and shows the weather bubble.
 */
package com.evtaro.desktoppet.business.Bay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evtaro.desktoppet.business.Bay.DxbViewWithState.State;
import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.schedule.action.WeatherAction;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfoStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 将消息队列封装
 */
public final class DxbMessenger
implements BayRecord
{
	public static int MSG_SHOW = 1;// 显示动画
	public static int MSG_WEATHER = 2;// 显示天气

	private DxbViewWithState view;
	private Looper looper;

	public DxbMessenger(DxbViewWithState view, Looper looper) {
		this.view = view;
		this.looper = looper;
	}

	/**
	 * Posts with no delay: a new MessageHandler on the stored looper is made per call, with arg1
	 * set to the value and arg2 to 0. sendMessage returns false once the looper has quit.
	 */
	private boolean sendDelayed(int what, int value) {
		Handler handler = new MessageHandler(this.looper);
		return handler.sendMessage(handler.obtainMessage(what, value, 0));
	}

	@Override
	public final void sleep() {
		sendDelayed(MSG_SHOW, 1);
	}

	@Override
	public final void clear() {
		sendDelayed(MSG_SHOW, 7);
	}

	@Override
	public final void resume() {
		sendDelayed(MSG_SHOW, 8);
	}

	@Override
	public final void charge() {
		sendDelayed(MSG_SHOW, 9);
	}

	@Override
	public final void chargeComplete() {
		sendDelayed(MSG_SHOW, 10);
	}

	@Override
	public final void check() {
		sendDelayed(MSG_SHOW, 11);
	}

	@Override
	public final void temperature() {
		sendDelayed(MSG_SHOW, 12);
	}

	@Override
	public final void refresh() {
		sendDelayed(MSG_SHOW, 13);
	}

	@Override
	public final void alert() {
		sendDelayed(MSG_SHOW, 14);
	}

	@Override
	public final void weak() {
		sendDelayed(MSG_SHOW, 19);
	}

	/**
	 * Sends the same value 19 as weak().
	 */
	@Override
	public final void reset() {
		sendDelayed(MSG_SHOW, 19);
	}

	@Override
	public final void dirty() {
		sendDelayed(MSG_SHOW, 20);
	}

	@Override
	public final void onWeather(int value) {
		WeatherAction.reportWeather(1003, value);
		// The weather value doubles as the action id, so it also picks which skill animation the
		// handler plays.
		sendDelayed(MSG_WEATHER, value);
	}

	private final class MessageHandler
	extends Handler
	{
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			// With no view attached, the message is dropped.
			if (view != null) {
				DxbViewWithState view = DxbMessenger.this.view;
				int what = message.what;
				int value = message.arg1;
				view.hideViews();
				SkillActionProvider.SkillActionInfo action =
						SkillCenter.getInstance().getAction(value);
				SkillActionFactory.SkillActionInfoWithRes result =
						SkillActionFactory.create(view.getContext(), action);
				// compactMode is reset for every message and set to true only on the weather path.
				view.compactMode = false;
				if (what == DxbMessenger.MSG_WEATHER) {
					view.compactMode = true;
					DxbViewWithState.ViewHolder holder =
							(DxbViewWithState.ViewHolder)view.bubbleView.getTag();
					new ClientFactory();
					WeatherInfoStore weatherStore = ClientFactory.getClient();
					holder.tempText.setText(
							weatherStore.getLowTemp() + "~" + weatherStore.getHighTemp() +
							"℃");
					holder.descText.setText(weatherStore.getWeatherDesc());
					GregorianCalendar calendar = new GregorianCalendar();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					// From 19:00 on, the bubble labels the forecast 明 (tomorrow), and before that
					// 今 (today). For example, 18:59 shows 今 and 19:00 shows 明.
					if (hour >= 19) {
						holder.periodText.setText("明");
					} else {
						holder.periodText.setText("今");
					}
					view.bubbleView.setVisibility(View.VISIBLE);
				}
				// Action 14 only returns the pet to normal. NORMAL and SPITTTING return before any
				// animation plays, UN_INITIALIZE jumps straight to NORMAL, and any other state
				// goes through NORMAL_READY.
				if (value == 14) {
					if (view.state == State.NORMAL ||
							view.state == State.SPITTTING) {
						return;
					}
					if (view.state == State.UN_INITIALIZE) {
						view.turnTo(State.NORMAL);
					} else {
						view.turnTo(State.NORMAL_READY);
					}
				} else {
					// Every other action is treated as a problem; a pending wording wait turns it
					// into PROBLEM_WITH_WORDING.
					if (view.state == State.WAIT_PROBLEM_WITH_WORDING) {
						view.turnTo(State.PROBLEM_WITH_WORDING);
					} else {
						view.turnTo(State.PROBLEM);
					}
				}
				view.playAnimationInfo(result, null);
				// With wording, the block is shown visibly together with the view; in plain
				// PROBLEM the text is still set but kept GONE.
				if (view.state == State.PROBLEM_WITH_WORDING) {
					view.showText(action.wording.block, View.VISIBLE);
					view.showView();
				}
				if (view.state == State.PROBLEM) {
					view.showText(action.wording.block, View.GONE);
				}
			}
		}
	}
}
