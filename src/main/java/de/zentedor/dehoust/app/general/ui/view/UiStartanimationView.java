/*
 * Shows a full-screen start animation once: thirteen child views slide in one after another, then
 * a background animation hides the whole view. It is driven by the activity's start callback and
 * by a countdown thread. playStartAnimation works out how much time has passed since the first run
 * and shortens or skips each animation by that amount. The start flag and elapsed time are saved
 * with the view state, so a recreated view continues where it stopped and does not replay from the
 * beginning. Touches are blocked until the countdown reports back.
 */
package de.zentedor.dehoust.app.general.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.util.DurationThread;
import app.util.ListenerThread;
import app.article.AndroidAppUtils;
import app.article.ParserDebug;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.InflatingRelativeLayout;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.AnimationStartListener;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;

import java.util.Date;

/**
 * Startanimation
 */
public final class UiStartanimationView extends InflatingRelativeLayout
        implements Animation.AnimationListener, AnimationStartListener, LifecycleCallbacks.StartCallback {

    /**
     * Animationszustand (gestartet, verstrichene Zeit)
     * 
     */
    private static final class AnimationState {
        /** verstrichene Millisekungen */
        private long   elapsedMillis      = 0;
        private boolean isAnimationStarted = false;

        /**
         * Turns the stored elapsed time back into a start date relative to now, so time spent in
         * saved state is not counted. Example: elapsedMillis 700 restored at time T gives a start
         * of T-700. Zero means no recorded start and gives null, so the animation replays from the
         * beginning.
         */
        private final Date getStartDate() {
            if (elapsedMillis == 0)
                return null;
            final Date start = new Date();
            start.setTime(start.getTime() - elapsedMillis);
            return start;
        }

        /**
         * Must read a byte and then a long, in the same order that writeToParcel2 writes them.
         */
        private final void readFromParcel(Parcel in) {
            isAnimationStarted = in.readByte() != 0;
            elapsedMillis = in.readLong();
        }

        private final void setStartDate(Date d) {
            // Keeps only the distance from the start date to now, not the absolute date, so
            // getStartDate can rebuild it relative to the time of restore.
            elapsedMillis = d == null ? 0 : (new Date().getTime() - d.getTime());
        }

        private final void writeToParcel2(Parcel dest) {
            dest.writeByte((byte) (isAnimationStarted ? 1 : 0));
            dest.writeLong(elapsedMillis);
        }
    }

    /**
     * Daten zum Zwischenspeichern
     * 
     */
    private static final class BgAnimationSavedState extends BaseSavedState implements Parcelable {

        /**
         * Parcelable creator the framework uses to rebuild the saved state from a parcel after the
         * view is recreated.
         */
        public static final Creator<BgAnimationSavedState> CREATOR = new Creator<BgAnimationSavedState>() {
            @Override
            public final BgAnimationSavedState createFromParcel(Parcel in) {
                return new BgAnimationSavedState(in);
            }

            @Override
            public final BgAnimationSavedState[] newArray(int size) {
                return new BgAnimationSavedState[size];
            }
        };

        private final AnimationState         animState;

        private BgAnimationSavedState(Parcel in) {
            // The superclass data comes first in the parcel, followed by the animation state,
            // matching writeToParcel.
            super(in);
            if (ParserDebug.debug)
                ParserDebug.logDebug(this, "loadFromParcel");
            this.animState = new AnimationState();
            this.animState.readFromParcel(in);
        }

        private BgAnimationSavedState(Parcelable superState, AnimationState state) {
            super(superState);
            this.animState = state;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            if (ParserDebug.debug)
                ParserDebug.logDebug(this, "writeToParcel");
            // The write order must match the constructor that reads from the parcel: superclass
            // state first, then the flag byte and the elapsed long.
            super.writeToParcel(dest, flags);
            this.animState.writeToParcel2(dest);
        }
    }

    /** Animationszustand */
    private AnimationState      animationState = new AnimationState();
    /**
     * Kept only in memory for touch blocking; only the copy inside animationState is saved and
     * restored.
     */
    private boolean bgAnimationStarted = false;

    /**
     * Set on the first playStartAnimation call and never reset there, so later calls measure
     * elapsed time from the very first start.
     */
    private Date                startTime      = null;
    /** Startanimation */
    private View[]              animViews      = null;
    /** Countdown-Timer */
    private ListenerThread      countdownTimer = null;

    /** bitte nicht direct, sondern über {@link #shouldShowAnimation()}! :) */
    private Boolean             showStartAnimation = null;

    /**
     * 
     * @param ctx
     *            context
     * @param attrs
     *            attrSet
     */
    public UiStartanimationView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Runs after super, because the child views looked up here come from the layout the base
        // class inflates from getLayoutId.
        initViews();
    }

    private final void initViews() {
        this.animViews = new View[] {
                findViewById(R.id.tvStartanimation01), findViewById(R.id.tvStartanimation02),
                findViewById(R.id.tvStartanimation03), findViewById(R.id.tvStartanimation04),
                findViewById(R.id.tvStartanimation05), findViewById(R.id.tvStartanimation06),
                findViewById(R.id.tvStartanimation07), findViewById(R.id.tvStartanimation08),
                findViewById(R.id.tvStartanimation09), findViewById(R.id.tvStartanimation10),
                findViewById(R.id.tvStartanimation11), findViewById(R.id.tvStartanimation12),
                findViewById(R.id.tvStartanimation13)
        };
        // Child views start hidden; the background animation's start callback shows them.
        ViewUtils.setVisibleOrInvisibleAll(false, animViews);
        boolean doShowAnim = shouldShowAnimation();
        if (this.isInEditMode() || !doShowAnim)
            setVisibility(View.GONE);
        // Registers for the activity start callback only when the animation is enabled, so onStart
        // and playStartAnimation only run in that case.
        if (doShowAnim) {
            BaseActivity compatActivity = ViewUtils.findCompatActivity(getContext());
            if (compatActivity != null)
                compatActivity.registerLifecycleListener(this);
        }
    }

    /**
     * Pending until the countdown has finished; after that, playStartAnimation only hides the
     * view.
     */
    private final boolean isAnimationPending() {
        return !animationState.isAnimationStarted;
    }

    /**
     * Reads the resource once and caches it in showStartAnimation, passing true as the fallback
     * value.
     */
    private final boolean shouldShowAnimation() {
        if (showStartAnimation == null) {
            showStartAnimation = AndroidAppUtils.getBooleanResource(getContext(),
                    R.bool.app_bool_show_startanimation, true);
        }
        return showStartAnimation;
    }

    /**
     * Updates both the in-memory touch flag and the flag that is saved with the view state.
     */
    private final synchronized void setBgAnimationStarted(boolean started) {
        this.bgAnimationStarted = started;
        this.animationState.isAnimationStarted = started;
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Does not dispatch to children: while the countdown runs, every touch is consumed here,
        // and afterwards it returns false so touches reach the views underneath.
        return !bgAnimationStarted;
    }

    @Override
    protected final boolean shouldRestoreChildren() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dview_startanimation;
    }

    @Override
    public final void onStart(BaseActivity base) {
        playStartAnimation();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The listener is set only on the background animation, so its end hides the whole
        // overlay.
        ViewUtils.setVisible(this, false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // ignorieren
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Fires when the background animation begins, after its start offset, and shows all the
        // child views together.
        ViewUtils.setVisibleOrInvisibleAll(true, animViews);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Clears the field before cancelling, so a late callback from this thread fails the
        // identity check in onValue.
        final ListenerThread timer = countdownTimer;
        countdownTimer = null;
        if (timer != null)
            timer.cancel();
    }


    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "onRestoreInstanceState");
        // Other state types are passed straight to the superclass. For ours, the saved flag and
        // the rebuilt start date replace the current ones before the superclass state is
        // unwrapped.
        if (state instanceof BgAnimationSavedState) {
            BgAnimationSavedState s = (BgAnimationSavedState) state;
            animationState = s.animState;
            startTime = s.animState.getStartDate();
            state = s.getSuperState();
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "onSaveInstanceState()");
        Parcelable superState = super.onSaveInstanceState();
        // Captures the elapsed time at save time; if startTime is null this stores zero, so a
        // restore starts the animation fresh.
        this.animationState.setStartDate(startTime);
        return new BgAnimationSavedState(superState, animationState);
    }

    @Override
    public final void onValue(Thread countdownThread) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "onCsDurationEnds");
        // Only the timer that is currently registered counts. A timer that was replaced by a later
        // playStartAnimation call or cleared on detach is ignored.
        if (this.countdownTimer == countdownThread) {
            this.countdownTimer = null;
            countdownThread.interrupt();
            // Marks the animation as done, which ends touch blocking and makes later starts hide
            // the view.
            setBgAnimationStarted(true);
        }
    }

    public final void playStartAnimation() {
        if (!shouldShowAnimation())
            return;
        boolean shouldPlay = isAnimationPending();
        ViewUtils.setVisible(this, shouldPlay);
        if (!shouldPlay)
            return;
        // Zero on the first run; on a rerun or after a restore it is the time since the first
        // start.
        long elapsedSinceAnimStart = startTime == null ? 0
                : new Date().getTime() - startTime.getTime();
        // create and start animation (only if duration greater than elapsed)
        for (int i = 0; i < this.animViews.length; i++) {
            if (this.animViews[i] == null)
                continue;
            ViewUtils.setVisibleOrInvisible(this.animViews[i], false);
            // Staggered timing. Example: view 12 has delay 600 and duration 1320, so it finishes
            // at 1920 ms.
            long delay = i * 50;
            long duration = 1200 + i * 10;
            // Views whose animation would already be over are skipped and stay hidden. Example:
            // with 1300 ms elapsed, view 0 (0+1200) is skipped, while view 12 (1920) gets offset
            // max(600-1300,0)=0 and runs its full 1320 ms.
            if (elapsedSinceAnimStart < delay + duration) {
                long offset = Math.max(delay - elapsedSinceAnimStart, 0);
                Animation startAnim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.anim_startanimation);
                startAnim.setStartOffset(offset);
                startAnim.setDuration(duration);
                this.animViews[i].clearAnimation();
                this.animViews[i].setAnimation(startAnim);
            }
        }
        // background animation: load animation, set start offset, set listener
        final int bgDuration = 2000;
        final Animation bgAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_startanimation_background);
        // The background waits for whatever remains of 2000 ms, at least 100 ms. Example: 0
        // elapsed gives 2000, 1500 elapsed gives 500, and 2500 elapsed gives 100.
        long offset = Math.max(bgDuration - elapsedSinceAnimStart, 100);
        bgAnim.setStartOffset(offset);
        startAnimation(bgAnim);
        bgAnim.setAnimationListener(this);
        // The countdown uses the same offset and calls onValue when it reports. Assigning a new
        // timer makes any earlier one fail the identity check there.
        this.countdownTimer = new DurationThread(offset, offset, this);
        this.countdownTimer.start();
        if (startTime == null) {
            startTime = new Date();
        }
    }

}
