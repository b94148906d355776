/*
 * Shows an animated hint that guides the user to grant the draw-over-other-apps permission.
 * Tapping the hint or its button opens the system overlay settings. After the first layout of the
 * animation view, its size is captured and a loop starts: a hand image fades in, taps with a quick
 * shrink and restore, then fades out. The illustration then switches to its second frame, and
 * after a one-second pause the loop restarts. Dismissal, which onPause also triggers, stops the
 * current animator set and nulls every view reference, so any pending restart returns early.
 */
package ransomware.defender.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ransomware.defender.R;
import ransomware.defender.utilities.Utilities;
import ransomware.defender.views.AnimatedDialogView;

public class EnableOverlayDialog extends DialogFragment {
    private AnimatedDialogView animationView;
    private ImageView leftHand;
    private TextView okButton;
    private int viewWidth;
    private int viewHeight;
    private View view;
    private AnimatorSet currentSet;
    /**
     * Set in clearViews and never reset. startAnimation checks it because a delayed restart may
     * run after dismissal.
     */
    private boolean viewsCleared;

    /**
     * Scale holders reused by every pass: the press shrinks the hand to 90% and the release
     * returns it to full size.
     */
    PropertyValuesHolder shrinkX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder shrinkY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder restoreX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    PropertyValuesHolder restoreY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    private void clearViews() {
        viewsCleared = true;
        animationView = null;
        leftHand = null;
        okButton = null;
        view = null;
        currentSet = null;
    }

    public static EnableOverlayDialog newInstance() {
        return new EnableOverlayDialog();
    }

    public void clearAnimations() {
        animationView.clearAnimation();
        leftHand.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.animated_dialog_layout, container, false);

        okButton = view.findViewById(R.id.got_it);
        animationView = view.findViewById(R.id.animation_view);
        leftHand = view.findViewById(R.id.hand_left);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens overlay settings first, then dismisses. The illustration's click handler
                // does the same.
                requestPermission();
                dismiss();
            }
        });

        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                dismiss();
            }
        });

        // The view's width is unknown until layout, so the loop starts from the first global
        // layout pass.
        final ViewTreeObserver viewTreeObserver = animationView.getViewTreeObserver();

        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so that a later relayout cannot start a second,
                    // overlapping loop.
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    viewWidth = animationView.getWidth();
                    viewHeight = animationView.getHeight();

                    startAnimation();
                }
            });
        }

        return view;
    }

    /**
     * Launches the system screen that manages the draw-over-other-apps permission. No package data
     * is attached to the intent.
     */
    private void requestPermission() {
        Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Listeners are removed before end(), because end() would otherwise fire onAnimationEnd
        // and schedule another pass.
        if(currentSet != null) {
            currentSet.removeAllListeners();
            currentSet.end();
            currentSet.cancel();
        }

        view.clearAnimation();
        clearAnimations();

        getActivity();

        // Runs last, after animations are cleared. It drops the view references and sets the flag
        // that stops any pending restart.
        clearViews();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the hint, so the loop does not outlive a pause.
        dismiss();
        super.onPause();
    }

    void startAnimation() {
        if(viewsCleared) {
            return;
        }

        // Each pass resets the illustration to its first frame and re-places the hand. The
        // previous pass ended by moving the hand to the origin and hiding it.
        animationView.setAlpha(1f);
        animationView.setMovingStart(0);
        animationView.setDrawable(R.drawable.enable_overlay_1);

        leftHand.setVisibility(View.VISIBLE);
        // Places the hand 90 dp left of the view's right edge and 280 dp down. It starts fully
        // transparent so the first step can fade it in.
        leftHand.setTranslationX(viewWidth - Utilities.convertDpToPixel(90));
        leftHand.setTranslationY(Utilities.convertDpToPixel(280));
        leftHand.setAlpha(0.0f);

        AnimatorSet set = new AnimatorSet();
        currentSet = set;
        // Timing per pass: a 1100 ms delay, then 180 ms fade-in, 100 ms press, 100 ms release and
        // 180 ms fade-out. That totals 1660 ms before the end callback, followed by the 1000 ms
        // pause before the next pass.
        set.playSequentially
                (
                    ObjectAnimator.ofFloat(leftHand, View.ALPHA, 1).setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(leftHand, shrinkX, shrinkY).setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(leftHand, restoreX, restoreY).setDuration(100),
                    ObjectAnimator.ofFloat(leftHand, View.ALPHA, 0).setDuration(180)
                );

        set.setStartDelay(1100);
        set.start();

        // Adding the listener after start() still works, because the set is inside its 1100 ms
        // start delay and cannot have ended yet.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                animationView.setDrawable(R.drawable.enable_overlay_2);

                leftHand.setTranslationX(0.0f);
                leftHand.setTranslationY(0.0f);
                leftHand.setVisibility(View.GONE);

                // The restart is posted on a Handler bound to the current thread. Dismissal does
                // not cancel it, so startAnimation checks viewsCleared when it runs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(); }}, 1000);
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
