/*
 * Builds Android property animations and runs fade transitions on views. Each create method makes
 * ObjectAnimators on named view properties (scale, rotation, translation, text size), sets their
 * durations and repeat modes, and groups them in an AnimatorSet. None of these sets is started
 * here; the caller starts it. The two fade methods instead start ViewPropertyAnimator fades at
 * once and switch view visibility. The sets from the pulse, text pulse and wobble methods hold an
 * INFINITE child and keep running until the caller cancels them.
 */
package com.zaltefen.config.peldario.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;

public class AnimationFactory {

    /**
     * Shrinks both axes from the view's current scale to 0 over 750 ms. A one-value ofFloat reads
     * its start from the property when the animation begins, so a view already at 0.5 shrinks from
     * 0.5.
     */
    public static AnimatorSet createScaleDownAnimation(View v) {

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f);
        scaleDownX.setDuration(750);
        scaleDownY.setDuration(750);


        ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", 0, 360);

        rotation.setDuration(750);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        return scaleDown;
    }

    /**
     * Shrinks the view the same way as createScaleDownAnimation and adds one full 0 to 360 degree
     * turn. All three animators run together for 750 ms and leave the view at scale 0 and rotation
     * 360, which looks the same as 0.
     */
    public static AnimatorSet createScaleDownAndRotateAnimation(View v) {

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f);
        scaleDownX.setDuration(750);
        scaleDownY.setDuration(750);



            ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", 0, 360);
        rotation.setDuration(750);

            AnimatorSet scaleDown = new AnimatorSet();
            // Each with() call chains on the same Builder, so all three animators start at the
            // same moment rather than one after another.
            scaleDown.play(scaleDownX).with(scaleDownY).with(rotation);

        return scaleDown;
    }

    /**
     * By default the view grows from 0 to full size once, with no reverse leg.
     */
    public static AnimatorSet createScaleUpAndRotateAnimation(View v) {
        return createScaleUpAndRotateAnimation(v, 0f, 1f, false);
    }

    /**
     * The Y axis also uses the scaleX range, so the view always scales uniformly.
     */
    public static AnimatorSet createScaleUpAndRotateAnimation(View v, float scaleXStart, float scaleXEnd, boolean playFromStartOnly) {

        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", scaleXStart, scaleXEnd);
        scaleUpX.setDuration(750);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", scaleXStart, scaleXEnd);
        scaleUpY.setDuration(750);

        ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", 0, 360);
        rotation.setDuration(750);

        // One repeat in REVERSE plays forward and then back, so the view ends where it started.
        // With 0 and 1 it grows to 1 while spinning to 360 over 750 ms, then shrinks to 0 while
        // spinning back to 0, 1500 ms in all.
        if (playFromStartOnly) {
            rotation.setRepeatCount(1);
            rotation.setRepeatMode(ObjectAnimator.REVERSE);
            scaleUpX.setRepeatCount(1);
            scaleUpX.setRepeatMode(ObjectAnimator.REVERSE);
            scaleUpY.setRepeatCount(1);
            scaleUpY.setRepeatMode(ObjectAnimator.REVERSE);
        }

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.play(scaleUpX).with(scaleUpY).with(rotation);
        return scaleUp;
    }


    /**
     * Scales both axes from their current value to 1.2 and back, forever. The duration covers one
     * half cycle, so 500 gives one full pulse every 1000 ms. An interpolator set on the
     * AnimatorSet is passed to each child; a null one falls back to
     * AnticipateOvershootInterpolator, which pulls back before moving and overshoots before
     * settling.
     */
    public static AnimatorSet createPulseAnimation(View v, Interpolator interpolator, int duration) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f);
        objectAnimatorX.setDuration(duration);
        objectAnimatorY.setDuration(duration);
        objectAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorX.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimatorY.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        if (interpolator == null) {
            animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        } else {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        return animatorSet;
    }


    /**
     * toX and toY are target translation offsets from the layout position, not deltas. A view
     * already at translationX 50 that moves to toX 100 travels 50 pixels.
     */
    public static AnimatorSet createTranslationAnimation(View v, float toX, float toY, Interpolator interpolator, int duration) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(v, "translationX", toX);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(v, "translationY", toY);
        objectAnimatorX.setDuration(duration);
        objectAnimatorY.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        // With a null interpolator, each animator keeps its own default timing.
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        return animatorSet;
    }


    /**
     * The "textSize" property makes ObjectAnimator call setTextSize(float) on the button, which
     * TextView reads as scaled pixels. The size swings between startSize and endSize once every
     * 1000 ms, without end.
     */
    public static AnimatorSet createPulseTextAnimation(Button v, float startSize, float endSize) {
        ObjectAnimator objectAnimatorTextSize = ObjectAnimator.ofFloat(v, "textSize", startSize, endSize);
        objectAnimatorTextSize.setDuration(1000);
        objectAnimatorTextSize.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorTextSize.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(objectAnimatorTextSize);

        return animatorSet;
    }

    /**
     * First tilts the view from 0 to 30 degrees in 1000 ms, then rocks it between 30 and -30
     * degrees forever, 1000 ms per leg. The second leg starts at 30, where the first one stops, so
     * the motion has no jump.
     */
    public static Animator createWobbleAnimator(View v) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 30f);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotationAnimator2 = ObjectAnimator.ofFloat(v, "rotation", 30f, -30f);
        rotationAnimator2.setDuration(1000);
        rotationAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator2.setRepeatMode(ObjectAnimator.REVERSE);
        rotationAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();

        // playSequentially starts rotationAnimator2 only after the first animator ends.
        animatorSet.playSequentially(rotationAnimator, rotationAnimator2);
        return animatorSet;
    }


    /**
     * Fades oldView out over 250 ms. Only when that fade ends is oldView set to GONE and newView
     * faded in from alpha 0 to 1 over 150 ms, so the two views never show at the same time.
     */
    public static void fadeOutFadeIn(final View newView, final View oldView) {

        oldView.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                oldView.setVisibility(View.GONE);
                newView.setAlpha(0f);
                newView.setVisibility(View.VISIBLE);
                // A ViewPropertyAnimator keeps its listener across animate() calls on the same
                // view, so passing null drops any listener left on newView by an earlier call.
                newView.animate().alpha(1f).setDuration(150).setListener(null);
            }
        });
    }

    /**
     * Fades v in from fully transparent to opaque over 1500 ms, whatever its alpha was before. The
     * null listener clears one left by an earlier animate() call.
     */
    public static void fadeIn(final View v) {
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1.0f).setDuration(1500).setListener(null);
    }


}
