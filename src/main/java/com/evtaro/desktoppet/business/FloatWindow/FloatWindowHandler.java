/*
 * Turns message codes into state changes of the FloatWindowView it holds, running them on the
 * handler's looper. Message 2 carries an action id in arg1 and a bubble flag in arg2: it looks up
 * the skill action, plays it on the pet view and moves the view to SPIT_IN or SPIT_OUT, with
 * action ids 1 and 14 taking their own paths. Message 3 asks FloatWindowService to clear the
 * wording bubble. Message 4 puts the pet in its side's reset pose and re-applies the window
 * layout, and message 5 shows a side pose and enters PLAYING. The view's state field and
 * StatusManager's ready flag are shared with FloatWindowView and GestureListener.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.schedule.StatusManager;

import java.util.ArrayList;

final class FloatWindowHandler extends Handler {
	final FloatWindowView view;

	FloatWindowHandler(FloatWindowView view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 2: {
			// stopService only queues message 3, so the bubble is cleared after this message has
			// been handled.
			view.stopService();
			int action = message.arg1;
			// Action 14 only acts while an action result is showing, in SPIT_OUT or SPIT_IN; in
			// any other state the message is dropped.
			boolean isDismissAction = (action == 14);
			if (isDismissAction
					&& view.state != FloatWindowView.State.SPIT_OUT
					&& view.state != FloatWindowView.State.SPIT_IN) {
				return;
			}
			// Action 1 plays skill 1 through performSpit, whose SpitCallback shows the wording
			// when the animation ends; the view stays HIDDEN while it plays.
			if (action == 1) {
				StatusManager.getInstance().setReady(Boolean.valueOf(false));
				view.state = FloatWindowView.State.HIDDEN;
				view.spitStartMs = System.currentTimeMillis();
				SkillActionProvider.SkillActionInfo leaveInfo = SkillCenter
						.getInstance().getAction(1);
				SkillActionFactory.SkillActionInfoWithRes leaveInfoToPlay = SkillActionFactory
						.create(view.getContext(), leaveInfo);
				view.performSpit(leaveInfoToPlay);
				return;
			}
			if (isDismissAction) {
				if (view.state == FloatWindowView.State.SPIT_IN
						|| view.state == FloatWindowView.State.SPIT_OUT) {
					// postUpdateLayout queues message 4, which moves the pet to its reset pose.
					view.postUpdateLayout();
				} else {
					view.playDefaultAnim();
					view.resetToIdle();
				}
				return;
			}
			SkillActionProvider.SkillActionInfo info = SkillCenter
					.getInstance().getAction(action);
			SkillActionFactory.SkillActionInfoWithRes infoToPlay = SkillActionFactory
					.create(view.getContext(), info);
			view.dxbView.playAnimationInfo(infoToPlay, null);

			// The wording is kept so that a later tap in SPIT_OUT can show the same text.
			view.actionText = infoToPlay.wording.block;

			// Among the shown senders, only WindowListener.onWeather passes 1, which picks the
			// weather bubble over the general speech bubble.
			view.spitting = (message.arg2 == 1) ? true : false;
			// SPEAKING means a tap finished a status while more were queued, so the wording is
			// shown at once and state goes to SPIT_IN. Otherwise state goes to SPIT_OUT and the
			// wording waits for a tap, which GestureListener handles.
			if (view.state == FloatWindowView.State.SPEAKING) {
				if (view.spitting) {
					view.showSpitBubble(view.actionText);
				} else {
					view.showSpeech(view.actionText);
				}
				view.state = FloatWindowView.State.SPIT_IN;
				view.actionStartMs = System.currentTimeMillis();
				StatusManager.getInstance().requestStop();
			} else {
				StatusManager.getInstance().setReady(Boolean.valueOf(true));
				view.state = FloatWindowView.State.SPIT_OUT;
				view.actionStartMs = System.currentTimeMillis();
			}
			break;
		}
		case 3: {
			FloatWindowView floatView = view;
			Intent intent = new Intent(floatView.getContext(),
					FloatWindowService.class);
			intent.putExtra(FloatWindowService.SERVICE_TYPE, FloatWindowService.CLEAN_WORDING_BUBBLE);
			floatView.getContext().startService(intent);
			break;
		}
		case 4: {
			// The guard means a repeated message 4 only re-applies the layout and does not replay
			// the pose.
			if (view.state != FloatWindowView.State.RESET) {
				view.stopService();
				view.stopService();
				view.idleCount = 0;
				new ArrayList<Object>();
				// Side is refreshed before the pose is picked: item 21 is used on the left half of
				// the screen (side 0), and item 17 on the right.
				view.updateSide();
				if (view.side == 0) {
					view.dxbView.showItem(21);
				} else {
					view.dxbView.showItem(17);
				}
				view.state = FloatWindowView.State.RESET;
				StatusManager.getInstance().setReady(Boolean.valueOf(false));
				view.updateSide();
			}

			// WindowManager.updateViewLayout throws for a view that is no longer attached, so it
			// is skipped once the service has marked the view removed.
			if (!view.isRemoved()) {
				view.windowManager.updateViewLayout(view, view.layoutParams);
			}
			break;
		}
		case 5: {
			// Message 5 shows item 15 on the right side and item 16 on the left, then marks the
			// pet PLAYING and ready.
			if (view.side == 1)
				view.dxbView.showItem(15);
			else
				view.dxbView.showItem(16);
			view.enterPlaying();
			break;
		}
		default:
			break;
		}
	}
};
