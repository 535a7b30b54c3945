/*
 * Hosts the pet overlay: it inflates float_window, holds the DxbView that draws the pet, and
 * tracks an int state from State along with timestamps for when phases began. Touch input goes to
 * a GestureDetector backed by GestureListener, while the down and up events here switch to
 * dragging and back to idle. Work is posted as messages to FloatWindowHandler: 2 for actions from
 * WindowListener callbacks, 3 to clear the bubble, 4 for the reset layout and 5 for the playing
 * pose. Speech and bubbles go out as intents to FloatWindowService, and each state change also
 * sets StatusManager's ready flag.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evtaro.desktoppet.business.Bay.BayRecord;
import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.common_ui.DxbView;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.schedule.action.WeatherAction;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.util.Utils;
import com.anquao.wedoyr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FloatWindowView extends LinearLayout {
	final int marginPx = Utils.dp2px(getContext(), 4.0f);
	/**
	 * Holds 0 when the pet's centre is in the left half of the screen and 1 when it is in the
	 * right half; updateSide sets it.
	 */
	int side;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	/**
	 * savedX and savedY are static, so they outlive any one view; -1 means no position is saved,
	 * and ShowWindowRunnable only uses them in place of its default position when savedX is not
	 * -1.
	 */
	public static int savedX;
	public static int savedY;
	final DxbView dxbView;
	int idleCount = 0;
	/**
	 * States are plain int constants, so they can be compared directly and used as switch labels;
	 * values() hands out a copy so callers cannot change VALUES.
	 */
	static final class State {
		public static final int STARTING = 1;  //启动动画
		public static final int IDLE = 2; 	//待机动画
		public static final int DRAGGING = 3;   //拖动动画
		public static final int RESET = 4;	//重置动画
		public static final int PLAYING = 5; //等待动画
		public static final int HIDDEN = 6;	//隐藏
		public static final int PENDING = 7; //等待状态
		public static final int SPEAKING = 8; //对话状态
		public static final int SPIT_OUT = 9; //吐出动作
		public static final int SPIT_IN = 10;  //有对话状态
		private static final int[] VALUES = new int[]{STARTING, IDLE, DRAGGING, RESET, PLAYING, HIDDEN, PENDING, SPEAKING, SPIT_OUT, SPIT_IN};
		public static int[] values() {
			return (int[]) VALUES.clone();
		}
		protected State(){
		}
	}
	/**
	 * playIntro only runs the plain idle start when mode is IDLE; any other value plays a
	 * one-frame intro pose and enters PLAYING.
	 */
	static int mode = State.IDLE;
	int state = State.STARTING;
	/**
	 * Set when the pet enters IDLE and cleared to 0 by setPendingState.
	 */
	long idleSinceMs;
	private WindowListener listener;
	/**
	 * actionStartMs is stamped when the view enters SPIT_IN or SPIT_OUT, and spitStartMs when a
	 * random or sleep action starts in HIDDEN.
	 */
	long actionStartMs;
	long spitStartMs;
	String actionText;
	private boolean speechPending;
	boolean spitting;
	private boolean removed;
	Handler handler;
	private GestureDetector gestureDetector;
	private WeakReference contextRef;
	static {
		savedX = -1;
		savedY = -1;
	}
	public FloatWindowView(final Context context)
	{
		super(context);
		speechPending = false;
		idleSinceMs = 0;
		actionStartMs = 0;
		spitStartMs = 0;
		spitting = false;
		removed = false;
		gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
		// The handler must exist before playIntro runs, because resetToIdle posts message 3
		// through it.
		handler = new FloatWindowHandler(this);
		contextRef = new WeakReference(context);
    	windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    LayoutInflater.from(context).inflate(R.layout.float_window, this);
	    View v = findViewById(R.id.wnd_lay);
	    // baseWidth and baseHeight are static and come from the inflated layout, so
	    // ShowWindowRunnable builds the view before it sizes the window params from them.
	    baseWidth = v.getLayoutParams().width;
	    baseHeight = v.getLayoutParams().height;
	    dxbView = (DxbView)findViewById(R.id.float_dxb_view);
	    // The BayRecord listener is only made when the pet view is found; each of its callbacks
	    // posts message 2 to the handler.
	    if(dxbView != null)
	    {
	    	listener = new WindowListener();
	    	Utils.storeRecord(listener);
	    }
		playIntro();
	}
	/**
	 * For the intro, skill 16 with a -10 horizontal offset is used when savedX is 0, and skill 15
	 * otherwise.
	 */
	private void playIntro() {
			if(mode == State.IDLE)
			{
				playDefaultAnim();
				resetToIdle();
			} else //start robot 
			{
				SkillActionProvider.SkillActionInfo introAction;
				DxbView.Offset introOff;
				if(savedX == 0)
				{
					introAction = SkillCenter.getInstance().getAction(16);
					introOff = new DxbView.Offset(-10, 0);
				} else
				{
					introAction = SkillCenter.getInstance().getAction(15);
					introOff = new DxbView.Offset(0, 0);
				}
				SkillActionFactory.SkillActionInfoWithRes introActionInfoWithRes = SkillActionFactory.create(getContext(), introAction);
				// The loop only runs for i = 0, so the intro shows a single frame, rawResId +
				// animFrame - 1; for example, rawResId 100 and animFrame 8 give frame 107.
				int startFrame = introActionInfoWithRes.rawResId + introActionInfoWithRes.animFrame - 1;
				if(dxbView != null)
				{
					List frames = new ArrayList();
					for(int i = 0; i <= 0; i++)
						frames.add(Integer.valueOf(i + startFrame));

					dxbView.startAnimation(1, null, frames, 1, true, null, introOff);
				}
				enterPlaying();
			}
	}
	public final void postUpdateLayout() {
		Message msg = Message.obtain(handler, 4);
		handler.sendMessage(msg);
	}

	/**
	 * Drops a pending walk step or edge animation, so a removed window is not moved again.
	 */
	final void cancelMoving() {
		handler.removeMessages(4);
		handler.removeMessages(5);
	}

	/**
	 * Posts message 5, which shows the side pose and enters PLAYING.
	 */
	public final void postReset() {
		Message msg = Message.obtain(handler, 5);
		handler.sendMessage(msg);
	}
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event first, so taps and scrolls are tracked before the state
		// changes below.
		gestureDetector.onTouchEvent(event);
		// On ACTION_DOWN (0), the bubble is cleared and every state except SPIT_OUT becomes
		// DRAGGING, which ACTION_UP (1) then turns into IDLE. A confirmed tap is reported after
		// the up event, so it finds SPIT_OUT unchanged and any other starting state as IDLE.
		if(event.getAction() == 0)
		{ // 手指按下移动
			stopService();
			if(state != State.SPIT_OUT)
			{
				dxbView.showItem(18);
				enterDragging();
			}
		}
		if(event.getAction() == 1){
			if(state == State.DRAGGING || state == State.RESET || state == State.PLAYING)
				playDefaultAnim();
			if(state == State.DRAGGING)
				resetToIdle();
		}
		// Consuming ACTION_DOWN is what keeps the rest of the gesture coming to this view.
		return true;
	}
	public final void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
	private static int statusBarHeightCache = 0;
	/**
	 * Reads the platform's internal status_bar_height dimension by reflection and caches it in a
	 * static field; since 0 means not loaded, a failed lookup is tried again on the next call.
	 */
	public final int getStatusBarHeight()
	{
		 if(statusBarHeightCache == 0)
			try {
				 Class c = Class.forName("com.android.internal.R$dimen");
				 Object obj = c.newInstance();
				 java.lang.reflect.Field field = c.getField("status_bar_height");
				 int x = (Integer)field.get(obj);
				 statusBarHeightCache = getResources().getDimensionPixelSize(x);
			}catch (Exception e)
			 {
			 		e.printStackTrace();
			 }
		 return statusBarHeightCache;
	}
	/**
	 * showSpeech sends GENERAL_MESSAGE and showSpitBubble sends WEATHER_MESSAGE, each with the
	 * text as TEXT_CONTENT; speechPending stays true until stopService clears it.
	 */
	public final void showSpeech(String wording) {
		speechPending = true;
		
		Intent serviceTypeTalking = new Intent(getContext(), FloatWindowService.class);
		serviceTypeTalking.putExtra(FloatWindowService.SERVICE_TYPE, FloatWindowService.GENERAL_MESSAGE);
		serviceTypeTalking.putExtra(FloatWindowService.TEXT_CONTENT, wording);
		getContext().startService(serviceTypeTalking);
	}
	public final void showSpitBubble(String bubble) {
		speechPending = true;
		
		Intent intent = new Intent(getContext(), FloatWindowService.class);
		intent.putExtra(FloatWindowService.SERVICE_TYPE, FloatWindowService.WEATHER_MESSAGE);
		intent.putExtra(FloatWindowService.TEXT_CONTENT, bubble);
		getContext().startService(intent);
	}
	/**
	 * Does not stop the service; it queues message 3, and the handler then sends
	 * CLEAN_WORDING_BUBBLE to FloatWindowService.
	 */
	public final void stopService() {
		speechPending = false;

		Message msg = Message.obtain(handler, 3);
		handler.sendMessage(msg);
	}
	final void resetToIdle() {
		stopService();
		state = State.IDLE;
		StatusManager.getInstance().setReady(Boolean.valueOf(false));
		idleSinceMs = System.currentTimeMillis();
	}
	final void playDefaultAnim()
	{
		dxbView.showItem(14);
	}
	/**
	 * PENDING marks the pet ready and clears idleSinceMs, so it no longer counts as idle.
	 */
	public final void setPendingState()
	{
		state = State.PENDING;
		StatusManager.getInstance().setReady(Boolean.valueOf(true));
      	idleSinceMs = 0L;
	}
	final void enterPlaying()
	{
		state = State.PLAYING;
		StatusManager.getInstance().setReady(Boolean.valueOf(true));
	}
	public final void performSpit(SkillActionFactory.SkillActionInfoWithRes info) {
		new StringBuilder("the spit action is ").append(info.name).append(" the animID is ").append(info.rawResId).append(" the actionID is ").append(info.actionId);
    	// Action ids 22, 23 and 24 make spitting true, so SpitCallback shows the wording in the
    	// weather bubble instead of as speech.
    	spitting = (info.actionId == 23 || info.actionId == 22 || info.actionId == 24);
		dxbView.playAnimationInfo(info, new SpitCallback(this, info));
	}
	/**
	 * Picks a random skill action; for ids 22 to 24 it first reports event 2002 and starts the
	 * weather mission, then plays the action through performSpit.
	 */
	public final void performAction()
	{
		SkillActionProvider.SkillActionInfo randomAction = SkillCenter.getInstance().getRandomAction();
		// The context comes from the weak reference kept at construction.
		SkillActionFactory.SkillActionInfoWithRes randomActionInfo = SkillActionFactory.create((Context) contextRef.get(), randomAction);
		if(randomActionInfo.actionId == 23 || randomActionInfo.actionId == 22 || randomActionInfo.actionId == 24)
		{
			ReportManager r = ReportManager.getInstance();
			String interactive = "1";
			String actionId = String.valueOf(randomActionInfo.actionId);
			String type = "2";
			String num = "1";
			r.report(2002, 2, interactive, actionId, type, num);
			WeatherAction.triggerMission();
		}
		performSpit(randomActionInfo);
	}
	final void updateSide()
	{
		// The pet's centre is compared with the screen's centre using integer division. For
		// example, x 600 with a width of 200 on a 1080-wide screen gives 700 > 540, so side is 1.
		if(layoutParams.x + dxbView.getWidth() / 2 > windowManager.getDefaultDisplay().getWidth() / 2)
			side = 1;
		else
			side = 0;
	}
	final void enterDragging()
	{
		state = State.DRAGGING;
		StatusManager.getInstance().setReady(Boolean.valueOf(false));
	}
	static boolean hasQueuedTasks() {
		return StatusManager.getInstance().getStatusCountInQueue() > 0;
	}
	@Override
	public final void getLocationOnScreen(int loc[]) {
		dxbView.getLocationOnScreen(loc);
	}
	/**
	 * The removed flag is guarded by the view's lock; the handler reads it before updating the
	 * layout.
	 */
	public final synchronized void setHasRemoved(boolean hasRemoved) {
		removed = hasRemoved;
	}
	public final synchronized boolean isRemoved(){
		return removed;
	}


	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Redrawing the container also invalidates the pet view, so it is redrawn along with it.
		dxbView.invalidate();
	}
	public static int baseWidth;
	public static int baseHeight;
	
	/**
	 * Maps each BayRecord callback to an action id sent in arg1 of message 2, with arg2 0, so the
	 * state change runs on the handler's looper instead of the caller's thread.
	 */
	private final class WindowListener implements BayRecord {
		private boolean sendCommand(int command) {
	        Message msg = handler.obtainMessage(2, command, 0);
	        return handler.sendMessage(msg);
	    }
		@Override
		public final void clear()
	    {
	        sendCommand(7);
	    }

	    @Override
	    public final void temperature()
	    {
	        sendCommand(12);
	    }

	    @Override
	    public final void charge()
	    {
	        sendCommand(9);
	    }

	    @Override
	    public final void weak()
	    {
	        sendCommand(19);
	    }

	    @Override
	    public final void check()
	    {
	        sendCommand(11);
	    }

	    @Override
	    public final void resume()
	    {
	        sendCommand(8);
	    }

	    @Override
	    public final void reset()
	    {
	        sendCommand(19);
	    }

	    @Override
	    public final void dirty()
	    {
	        sendCommand(20);
	    }

	    @Override
	    public final void alert()
	    {
	        // Action 14 is the one the handler only honours while a result is showing.
	        sendCommand(14);
	    }

	    @Override
	    public final void chargeComplete()
	    {
	        sendCommand(10);
	    }

	    @Override
	    public final void sleep()
	    {
	        // Action 1 is the one the handler plays through performSpit after hiding the pet.
	        sendCommand(1);
	    }

	    @Override
	    public final void refresh()
	    {
	        sendCommand(13);
	    }

	    @Override
	    public final void onWeather(int action){
			// arg2 1 makes the handler show the result in the weather bubble.
			Message msg = handler.obtainMessage(2, action, 1);
			handler.sendMessage(msg);
			WeatherAction.reportWeather(2002, action);
		}
	}
}
