/*
 * Plays frame animations in which each frame is an SVG drawn at frameIndex, translated by a pixel
 * offset. While attached, the view registers with TimerDispatcher, and each tick posts a
 * FrameTickRunnable to the view's Handler, unless drawing is stopped. startAnimation takes one of
 * two paths. On the non-immediate path, it runs a DxbLoadTask on a new thread, and switchToPending
 * later moves the pending* fields into the current state. On the immediate path, it stops drawing,
 * resets the current state and starts a DxbLoadThread. playAnimationInfo turns a skill action
 * description into a frame list, an immediate flag, an offset and reverse flags.
 */
package com.evtaro.desktoppet.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.caverock.androidsvg.SVG;

import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DxbView extends View implements TimerDispatcher.TickListener {
    public interface AnimationCallback {
        void onAnimationEnd();
    }

    public static final class Offset {
        public int x = 0;
        public int y = 0;

        public Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    boolean stopped = false;
    DxbLoadThread loader;
    private boolean attached = false;
    int frameIndex = 0;
    List drawables = new ArrayList();
    int currentFrame;
    private boolean aniChange = false;
    private Handler handler = new Handler();
    private Object lock = new Object();

    // Frame files are numbered from 1 with two digits, e.g. name_01.svg
    static String frameFileName(String name, int index) {
        // Index 8 gives number 9 and "name_09.svg"; index 9 gives "name_10.svg".
        int number = index + 1;
        return number < 10 ? name + "_0" + number + ".svg" : name + "_" + number + ".svg";
    }

    /**
     * These helpers set a field and return the value just written, so a caller can reset state
     * inside an expression.
     */
    static boolean clearStopped(DxbView view) {
        view.stopped = false;
        return false;
    }

    static int resetFrameIndex(DxbView view) {
        view.frameIndex = 0;
        return 0;
    }

    static boolean clearReverseNow(DxbView view) {
        view.reverseNow = false;
        return false;
    }

    // Makes the pending animation the current one
    static void switchToPending(DxbView view) {
        // Offset, frame, callback, drawables and the reverse flag move from pending to current,
        // and the pending fields reset to null, -1, empty and false so the same pending state is
        // not applied twice.
        view.offset = view.pendingOffset;
        view.pendingOffset = null;
        view.currentFrame = view.pendingFrame;
        view.pendingFrame = -1;
        view.callback = view.pendingCallback;
        view.pendingCallback = null;
        view.drawables.clear();
        // Copies the elements and then clears the pending list, so the two lists stay separate
        // objects.
        view.drawables.addAll(view.pendingDrawables);
        view.pendingDrawables.clear();
        view.reverseNow = view.reverseNext;
        view.reverseNext = false;
        view.frameIndex = 0;
        view.frameOffset = 0;
        view.setAniChange(false);
    }

    public DxbView(Context context) {
        super(context);
    }

    public DxbView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DxbView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * aniChange is read and written under lock, a monitor separate from this.
     */
    public final boolean isAniChange() {
        synchronized (lock) {
            return aniChange;
        }
    }

    public void setAniChange(boolean aniChange) {
        synchronized (lock) {
            this.aniChange = aniChange;
        }
    }

    /**
     * With immediate false, frames load on a new thread and any running load thread is interrupted.
     * With immediate true, drawing stops and state resets at once before loading.
     */
    public final void startAnimation(int startFrame, String name, List frames, int repeat, boolean immediate, AnimationCallback animationCallback, Offset offset) {
        this.frames = frames;
        Context context = getContext();
        if (!immediate) {
            // A still-running earlier load thread is interrupted and also handed to the new task
            // as its predecessor.
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            thread = new Thread(new DxbLoadTask(this, thread, startFrame, name, context, offset, repeat, animationCallback));
            thread.start();
            return;
        }
        // Setting stopped makes onDraw and onTick return early until it is cleared, for example
        // through clearStopped.
        synchronized (lock) {
            stopped = true;
        }
        setAniChange(false);
        // The incoming offset is in dp and becomes pixels; repeat is stored in currentFrame.
        this.offset=computeOffset(offset);
        this.currentFrame=repeat;
        this.frameOffset=0;
        this.frameIndex=0;
        this.callback=animationCallback;
        drawables.clear();
        new DxbLoadThread(this, startFrame, name, context).start();
    }

    /**
     * Resolves the skill's action to its resources and plays it with no completion callback.
     */
    public final void showItem(int skillId) {
        SkillActionProvider.SkillActionInfo action = SkillCenter.getInstance().getAction(skillId);
        SkillActionFactory.SkillActionInfoWithRes actionInfoWithRes = SkillActionFactory.create(getContext(), action);
        playAnimationInfo(actionInfoWithRes, null);
    }
    List frames;
    Offset offset;
    int frameOffset = 0;
    boolean reverseNow = false;
    boolean reverseNext = false;
    AnimationCallback callback;
    public final void playAnimationInfo(SkillActionFactory.SkillActionInfoWithRes skillActionInfoWithRes, AnimationCallback animationCallback) {
        reverseNow = false;
        List arrayList = new ArrayList();
        // Frames are consecutive raw resource ids: animFrame 3 with rawResId R yields R, R+1, R+2.
        for (int i = 0; i < skillActionInfoWithRes.animFrame; i++) {
            arrayList.add(Integer.valueOf(skillActionInfoWithRes.rawResId + i));
        }
        int actionId = skillActionInfoWithRes.actionId;
        // Actions 14, 15, 16, 17, 18 and 21 take the immediate path.
        boolean immediate = actionId == 14 || actionId == 18 || actionId == 16 || actionId == 15 || actionId == 21 || actionId == 17;
        Offset offset = new Offset(0, 0);
        // Action 16 draws 10 dp to the left.
        if (actionId == 16) {
            offset.x = -10;
        }
        // Action 9 is not in the immediate set, so it sets reverseNext, which switchToPending
        // later moves into reverseNow.
        if (actionId == 9) {
            if (immediate) {
                reverseNow = true;
            }
            else {
                reverseNext = true;
            }
        }
        startAnimation(skillActionInfoWithRes.rawResId, skillActionInfoWithRes.name, arrayList, skillActionInfoWithRes.repeat, immediate, animationCallback, offset);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            if (stopped) {
                return;
            }
        }
        new StringBuilder("redraw!!!  ").append(frameIndex);
        super.onDraw(canvas);
        // Nothing is drawn until frames are loaded; frameIndex must be a valid index into
        // drawables.
        if (!drawables.isEmpty()) {
            if (offset != null) {
                canvas.translate((float) offset.x, (float) offset.y);
            }
            ((SVG) drawables.get(frameIndex)).renderToCanvas(canvas);
        }
    }

    public final void onTick() {
        synchronized (this) {
            if (stopped) {
                return;
            }
        }
        // The Handler is bound to the constructing thread's looper, so frame advances run there
        // rather than on whichever thread delivers the tick.
        this.handler.post(new FrameTickRunnable(this));
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The attached flag pairs registration with removal, so the listener is added once per
        // attach and removed once per detach.
        if (attached) {
            attached = false;
            TimerDispatcher.instance.removeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            TimerDispatcher.instance.addListener(this, 100);
        }
    }

    /**
     * Converts each axis with dp2px into a new Offset, leaving the argument unchanged.
     */
    public final Offset computeOffset(Offset offset) {
        Offset pixelOffset = new Offset(0, 0);
        pixelOffset.x = Utils.dp2px(getContext(), offset.x);
        pixelOffset.y =  Utils.dp2px(getContext(), offset.y);
        return pixelOffset;
    }

    /**
     * Pending state for the next animation, consumed by switchToPending; pendingFrame -1 means no
     * pending frame.
     */
    List pendingDrawables = new ArrayList();
    Offset pendingOffset;
    int pendingFrame;
    AnimationCallback pendingCallback;
    /**
     * The last background load thread started by startAnimation's non-immediate path.
     */
    Thread thread = null;
}
