/*
 * Plays a looping tutorial on choosing the SD card and calls MainActivity.selectSdCard when the
 * got-it button is tapped. After the animation view's first layout, its width is recorded and the
 * loop starts. Four steps each swap the pictured screen and tap a hand at a spot measured from the
 * right edge, and each chains to the next through an end listener and a one-second Handler delay.
 * A fade out and fade in then return to step one. Dismissal, which onPause also triggers, strips
 * the running animator's listeners, ends it and clears every view reference. The viewsCleared flag
 * then stops any already posted step from touching the views.
 */
package ransomware.defender.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.utilities.Utilities;
import ransomware.defender.views.AnimatedDialogView;

public class SdCardDialog extends DialogFragment {

    private TextView okButton;
    private ImageView leftHand;
    private AnimatedDialogView animationView;
    /**
     * Holds the animator for the step now running; each step replaces it, so dismissal can stop
     * whichever one is live.
     */
    private AnimatorSet currentSet;
    /**
     * Set once by clearViews and never reset; every step checks it first because delayed callbacks
     * can still arrive after dismissal.
     */
    private boolean viewsCleared;
    private View view;
    /**
     * Scale holders shared by all tap steps: the first pair shrinks the hand to 90 percent and the
     * second pair restores full size.
     */
    final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    final PropertyValuesHolder pvhXret = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    final PropertyValuesHolder pvhYret = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
    /**
     * Measured size of the animation view; only the width is read, to place the hand relative to
     * the right edge.
     */
    private int viewWidth, viewHeight;

    public static SdCardDialog newInstance() {
        return new SdCardDialog();
    }

    /**
     * Clears view animations on the two animated views only; the AnimatorSet in currentSet is
     * handled separately in onDismiss.
     */
    public void clearAnimations() {
        animationView.clearAnimation();
        leftHand.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme, and the style just drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.animated_dialog_layout, container, false);

        okButton = view.findViewById(R.id.got_it);
        animationView = view.findViewById(R.id.animation_view);
        leftHand = view.findViewById(R.id.hand_left);

        // The cast requires the host to be MainActivity, and selectSdCard runs before the
        // dismissal starts the teardown.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectSdCard();
                SdCardDialog.this.dismiss();
            }
        });

        // Sizes read as zero until layout, so the loop waits for the first global layout pass.
        ViewTreeObserver vto = animationView.getViewTreeObserver();

        // Only a live observer can take a listener; otherwise no animation starts and the view
        // stays still.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //remove the listener once layout has been created
                    getAnimationView(SdCardDialog.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    //check the exact width and height
                    setViewWidth(SdCardDialog.this, getAnimationView(SdCardDialog.this).getWidth());
                    setViewHeight(SdCardDialog.this, getAnimationView(SdCardDialog.this).getHeight());

                    // Starts step one only once the width is known, since every hand position
                    // depends on it.
                    startAnimation();
                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners are removed before end(), because end() fires onAnimationEnd, which would
        // otherwise schedule the next step.
        // currentSet is null when the dismiss comes before the first layout started the loop.
        if (currentSet != null) {
            currentSet.removeAllListeners();
            currentSet.end();
            currentSet.cancel();
        }
        view.clearAnimation();
        clearAnimations();
        getActivity();
        // After this, any step still posted on a Handler returns at its viewsCleared check instead
        // of touching null fields.
        clearViews();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the tutorial, so the loop does not keep running while the host
        // is paused.
        dismiss();
        super.onPause();
    }

    /**
     * Static accessors through which the anonymous listeners reach the outer dialog's fields.
     */
    static AnimatedDialogView getAnimationView(SdCardDialog dialog) {
        return dialog.animationView;
    }

    static ImageView getLeftHand(SdCardDialog dialog) {
        return dialog.leftHand;
    }

    static void setViewHeight(SdCardDialog dialog, int viewHeight) {
        dialog.viewHeight = viewHeight;
    }

    private void clearViews() {
        viewsCleared = true;
        animationView = null;
        leftHand = null;
        okButton = null;
        view = null;
        currentSet = null;
    }

    static void setViewWidth(SdCardDialog dialog, int viewWidth) {
        dialog.viewWidth = viewWidth;
    }

    /**
     * Static entry points through which the delayed Handler runnables start the next step.
     */
    static void triggerAnimation2(SdCardDialog sdCardDialog) {
        sdCardDialog.startAnimation2();
    }

    static void triggerAnimation3(SdCardDialog sdCardDialog) {
        sdCardDialog.startAnimation3();
    }

    static void triggerAnimation4(SdCardDialog sdCardDialog) {
        sdCardDialog.startAnimation4();
    }

    private void startAnimation2() {
        // Stops a step that was posted before dismissal from running after the views are gone.
        if (viewsCleared)
            return;

        // Each step forces full opacity first, so it starts visible whatever the previous step
        // left behind.
        animationView.setAlpha(1.0f);
        animationView.setMovingStart(0f);
        // Step two shows the SD card being chosen.
        animationView.setDrawable(R.drawable.select_sdcard);
        leftHand.setVisibility(View.VISIBLE);

        // The hand's x is counted back from the right edge: in a 1000-pixel-wide view it sits 150
        // dp short of pixel 1000, and 55 dp down.
        leftHand.setTranslationX(viewWidth - Utilities.convertDpToPixel(150));
        leftHand.setTranslationY(Utilities.convertDpToPixel(55));
        // The hand starts invisible so the sequence can fade it in.
        leftHand.setAlpha(0f);

        currentSet = new AnimatorSet();
        // One tap: fade in over 180 ms, shrink to 0.9 over 100 ms, grow back over 100 ms, fade out
        // over 180 ms, 560 ms in all.
        currentSet.playSequentially(ObjectAnimator.ofFloat(leftHand, View.ALPHA, 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhX, pvhY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhXret, pvhYret).setDuration(100),
                ObjectAnimator.ofFloat(leftHand, View.ALPHA, 0f).setDuration(180));
        // With the 1100 ms delay added, a step runs 1660 ms before its end listener fires.
        currentSet.setStartDelay(1100);
        currentSet.start();
        // The listener is added after start(), but the start delay means the set has not ended
        // yet, so onAnimationEnd still arrives.
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the hand's offsets and hides it, so the next step starts from a clean
                // position.
                getAnimationView(SdCardDialog.this).setMovingStart(0f);
                getLeftHand(SdCardDialog.this).setTranslationX(0f);
                getLeftHand(SdCardDialog.this).setTranslationY(0f);
                getLeftHand(SdCardDialog.this).setVisibility(View.GONE);
                // Waits one second before step three; the Handler posts to the looper of the
                // thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerAnimation3(SdCardDialog.this);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }

    private void startAnimation3() {
        if (viewsCleared)
            return;

        animationView.setAlpha(1.0f);
        animationView.setMovingStart(0f);
        // Step three shows the card selected; the hand taps 300 dp in from the right edge and 150
        // dp down.
        animationView.setDrawable(R.drawable.sdcard_selected);
        leftHand.setVisibility(View.VISIBLE);

        leftHand.setTranslationX(viewWidth - Utilities.convertDpToPixel(300));
        leftHand.setTranslationY(Utilities.convertDpToPixel(150));
        leftHand.setAlpha(0f);

        currentSet = new AnimatorSet();
        currentSet.playSequentially(ObjectAnimator.ofFloat(leftHand, View.ALPHA, 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhX, pvhY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhXret, pvhYret).setDuration(100),
                ObjectAnimator.ofFloat(leftHand, View.ALPHA, 0f).setDuration(180));
        currentSet.setStartDelay(1100);
        currentSet.start();
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getAnimationView(SdCardDialog.this).setMovingStart(0f);
                getAnimationView(SdCardDialog.this).setDrawable(R.drawable.sdcard_selected);
                getLeftHand(SdCardDialog.this).setTranslationX(0f);
                getLeftHand(SdCardDialog.this).setTranslationY(0f);
                getLeftHand(SdCardDialog.this).setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerAnimation4(SdCardDialog.this);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }

    private void startAnimation4() {
        if (viewsCleared)
            return;

        animationView.setAlpha(1.0f);
        animationView.setMovingStart(0f);
        // Step four shows setting the SD card as root; the hand taps 175 dp in from the right edge
        // and 345 dp down.
        animationView.setDrawable(R.drawable.set_sdcard_as_root);
        leftHand.setVisibility(View.VISIBLE);

        leftHand.setTranslationX(viewWidth - Utilities.convertDpToPixel(175));
        leftHand.setTranslationY(Utilities.convertDpToPixel(345));
        leftHand.setAlpha(0f);

        currentSet = new AnimatorSet();
        currentSet.playSequentially(ObjectAnimator.ofFloat(leftHand, View.ALPHA, 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhX, pvhY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhXret, pvhYret).setDuration(100),
                ObjectAnimator.ofFloat(leftHand, View.ALPHA, 0f).setDuration(180));
        currentSet.setStartDelay(1100);
        currentSet.start();
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getAnimationView(SdCardDialog.this).setMovingStart(0f);
                getLeftHand(SdCardDialog.this).setTranslationX(0f);
                getLeftHand(SdCardDialog.this).setTranslationY(0f);
                getLeftHand(SdCardDialog.this).setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the last tap step the loop moves on to fading the whole picture
                        // rather than tapping again.
                        startAnimation5();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }


    /**
     * Step one, and the point where each cycle restarts: the card is shown not selected, and the
     * hand taps 87 dp in from the right edge and 11 dp down.
     */
    void startAnimation() {
        if (viewsCleared)
            return;

        animationView.setAlpha(1.0f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_not_selected);
        leftHand.setVisibility(View.VISIBLE);

        leftHand.setTranslationX(viewWidth - Utilities.convertDpToPixel(87));
        leftHand.setTranslationY(Utilities.convertDpToPixel(11));
        leftHand.setAlpha(0f);

        currentSet = new AnimatorSet();
        currentSet.playSequentially(ObjectAnimator.ofFloat(leftHand, View.ALPHA, 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhX, pvhY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(leftHand, pvhXret, pvhYret).setDuration(100),
                ObjectAnimator.ofFloat(leftHand, View.ALPHA, 0f).setDuration(180));
        currentSet.setStartDelay(1100);
        currentSet.start();
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getAnimationView(SdCardDialog.this).setMovingStart(0f);
                getLeftHand(SdCardDialog.this).setTranslationX(0f);
                getLeftHand(SdCardDialog.this).setTranslationY(0f);
                getLeftHand(SdCardDialog.this).setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerAnimation2(SdCardDialog.this);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }


    /**
     * Fades the picture out over one second, then goes straight into the fade-in with no Handler
     * pause.
     */
    void startAnimation5() {
        if (viewsCleared)
            return;

        animationView.setMovingStart(0f);
        // Keeps the last step's picture, so the fade-out shows the screen the hand just tapped.
        animationView.setDrawable(R.drawable.set_sdcard_as_root);

        currentSet = new AnimatorSet();
        currentSet.playSequentially(ObjectAnimator.ofFloat(animationView, View.ALPHA, 0f).setDuration(1000));
        currentSet.start();
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation6();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }

    /**
     * Swaps to step one's picture while it is invisible, fades it in over 600 ms, then restarts
     * the loop; the cycle stops only at dismissal. One full cycle takes 4 × (1660 + 1000) + 1000 +
     * 600 = 12240 ms.
     */
    void startAnimation6() {
        if (viewsCleared)
            return;

        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_not_selected);

        currentSet = new AnimatorSet();
        currentSet.playSequentially(ObjectAnimator.ofFloat(animationView, View.ALPHA, 1f).setDuration(600));
        currentSet.start();
        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
    }
}
