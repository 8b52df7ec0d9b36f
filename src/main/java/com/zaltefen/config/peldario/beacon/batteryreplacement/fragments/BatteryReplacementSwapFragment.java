/*
 * Shows an animation of the battery swap and loops it with a pause between runs, with the beacon's
 * product name in the prompt. Each run ends by fading the animation out over one second. Two
 * seconds after the run ends, the animation is made visible and played again with a fresh end
 * listener. The pending replay sits on a handler, which onDestroyView clears together with the
 * listeners, so the loop stops with the view. The page always lets the flow proceed.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cl.jesualex.stooltip.Tooltip;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltefen.config.peldario.R;

public class BatteryReplacementSwapFragment extends BaseBatteryReplacementFragment implements View.OnClickListener {
    //region Construction
    public static BatteryReplacementSwapFragment newInstance() {
        BatteryReplacementSwapFragment fragment = new BatteryReplacementSwapFragment();
        return fragment;
    }
    //endregion

    // region Overriden Fragment Methods
    private LottieAnimationView mAnimationView;
    private TextView mPrompt;
    /**
     * Holds the delayed replay, which onDestroyView removes.
     */
    private Handler handler = new Handler();
    private Tooltip mTooltip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_replace_battery, container, false);
        mAnimationView = v.findViewById(R.id.animationView);
        mAnimationView.setSpeed(0.7f);
        // The end listener must be attached before playback starts, or the loop never begins.
        createAnimatorListener();
        mAnimationView.playAnimation();
        mPrompt = v.findViewById(R.id.prompt);
        // Needs the beacon information to be set before the view is created, since getProductName
        // is called on it directly.
        mPrompt.setText(String.format(
                getResources().getString(R.string.battery_replacement_change_battery_description),
                getBeaconBasicInformation().getProductName()));
        return v;
    }

    public void createAnimatorListener() {
        mAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing this listener before the replay adds a new one keeps exactly one
                // listener per run, so each end schedules one replay.
                mAnimationView.removeAllAnimatorListeners();
                fadeOutView(mAnimationView);  // Fade out the view
                // Fires 2000 ms after the run ends, one second after the fade has made the view
                // invisible.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the delay, make the view visible and play the animation again
                        mAnimationView.setVisibility(View.VISIBLE);
                        // Set the animation listener again for the next animation cycle
                        createAnimatorListener();  // Recreate the listener to ensure it's linked
                        mAnimationView.playAnimation();  // Play the animation again
                    }
                }, 2000);
            }
        });
    }

    // Method to fade out a view
    private void fadeOutView(View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000); // Fade out duration of 1 second
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);  // Set visibility to INVISIBLE once fade-out is complete
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // A view animation changes only how the view is drawn, so the visibility change in
        // onAnimationEnd is what keeps the view hidden after the fade.
        view.startAnimation(fadeOut);
    }

    @Override
    public void onDestroyView() {
        if (mAnimationView != null) {
            mAnimationView.removeAllAnimatorListeners();
        }
        // Passing null removes every pending callback, including a replay that would otherwise
        // touch the destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
