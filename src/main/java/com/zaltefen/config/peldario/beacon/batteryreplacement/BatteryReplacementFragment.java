/*
 * Runs a four-page battery-replacement wizard for a beacon. A ViewPager2 with swiping turned off
 * shows the swap, scan, write and test pages, a StepView mirrors the progress, and shared Next and
 * Back buttons move between them. mCurrentFragmentNumber is the one counter that drives both the
 * pager and the stepper, so each move changes it first and then points both widgets at it. Each
 * page reports itself through onFragmentResumed, which makes it the StepProceeder that Next asks
 * before advancing and decides which buttons are shown. Pages can also press the buttons through
 * onFragmentButtonPressed, and they hand the scanned expiry date up through
 * onBatteryExpiryDateScanned, which publishes it in an activity-scoped view model.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BaseBatteryReplacementFragment;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryFragmentInteractionListener;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryReplacementScanFragment;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryReplacementSwapFragment;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryReplacementTestFragment;
import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryReplacementWriteFragment;
import com.zaltefen.config.peldario.beacon.config.BaseNfcFragment;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;
import com.zaltefen.config.peldario.home.MainActivity;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class BatteryReplacementFragment extends BaseNfcFragment
        implements View.OnClickListener, BatteryFragmentInteractionListener {
    /**
     * Main screen layout
     */
    public androidx.constraintlayout.widget.ConstraintLayout mMainlayout;
    /**
     * Total number of pages
     */
    private static final int NUM_PAGES = 4;
    protected static final int NEXT = 1;
    public static final int CLOSE = 4;
    /**
     * Action code a page passes to onFragmentButtonPressed to trigger the Next button.
     */
    public static final int NEXT_SCREEN = 5;
    /**
     * Pager positions of the four pages; the order matches the stepper labels added in
     * onCreateView and the cases in createFragment.
     */
    private static final int FRAGMENT_CHANGE_BATTERY = 0;
    private static final int FRAGMENT_SCAN_BATTERY = 1;
    private static final int FRAGMENT_UPDATE_BATTERY = 2;
    private static final int FRAGMENT_BATTERY_TEST= 3;
    /**
     * Action code a page passes to onFragmentButtonPressed to trigger the Back button.
     */
    public static final int PREV_SCREEN = 6;
    private String mNewBatteryExpiryDate;
    private SharedBatteryReplacementViewModel mSharedBatteryReplacementViewModel;

    /**
     * The pager widget, which handles animation between pages.
     */
    private ViewPager2 mPager;

    /**
     * Pager adapter
     * The pager adapter, which provides page views for BatteryReplacementFragment to use.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Fragment Stepper
     */
    private StepView mStepper;

    /**
     * Index of the page being shown, 0 to 3. It is changed before the pager and stepper are moved,
     * so both show the same step, and because swiping is off nothing else moves the pager.
     */
    private int mCurrentFragmentNumber = 0;
    private Button mNextButton;
    private Button mBackButton;
    /**
     * Page most recently reported through onFragmentResumed; Next is gated on its canProceed, so a
     * page must report in before the first click.
     */
    private StepProceeder mBeaconStepProceeder;
    private BeaconBasicInformation mBeaconBasicInformation;
    private BeaconDatabaseInterface mBeaconDatabaseInterface;
    private Bundle mBundle;

    /**
     * Child fragment manager, checked for fragments to pop when the back key is pressed
     */
    public FragmentManager mLocalChildFragmentManager;

    public BatteryReplacementFragment() {
        // Used when the fragment is re-created; onCreateView takes the beacon last read from the
        // shared beacon view model.
    }

    /**
     * Used for a fresh start with the beacon and database already in hand; these values take
     * precedence over the shared beacon view model in onCreateView.
     */
    public BatteryReplacementFragment(@NonNull BeaconBasicInformation beaconInformation,
                                      BeaconDatabaseInterface beaconDatabaseInterface) {
        mBeaconBasicInformation = beaconInformation;
        mBeaconDatabaseInterface = beaconDatabaseInterface;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the host activity to be MainActivity, otherwise the cast fails. Both view
        // models are scoped to that activity, so they outlive this fragment and are shared with
        // anything else that obtains them from the same activity.
        MainActivity myActivity = (MainActivity) getContext();
        myActivity.removeMenuOptions();
        mSharedBatteryReplacementViewModel = new ViewModelProvider(myActivity).get(SharedBatteryReplacementViewModel.class);
        // Falls back to the shared beacon view model only when no beacon came through the
        // constructor, as happens after re-creation.
        if (mBeaconBasicInformation == null) {
            SharedBeaconInfoViewModel beaconInfo = new ViewModelProvider(myActivity).get(SharedBeaconInfoViewModel.class);
            mBeaconBasicInformation = beaconInfo.getBeaconBasicInformation().getValue();
            mBeaconDatabaseInterface = beaconInfo.getBeaconDatabase().getValue();
        }

        View rootView = inflater.inflate(R.layout.fragment_beacon_battery_replacement, container, false);
        mMainlayout = rootView.findViewById(R.id.mainlayoutnfc);
        mStepper = rootView.findViewById(R.id.step_view);

        List<String> stepperDisplayList = new ArrayList<>();
        stepperDisplayList.add(getResources().getString(R.string.battery_replacement_change_battery));
        stepperDisplayList.add(getResources().getString(R.string.battery_replacement_scan_battery));
        stepperDisplayList.add(getResources().getString(R.string.battery_replacement_update_battery));
        stepperDisplayList.add(getResources().getString(R.string.battery_replacement_test_battery));
        mStepper.setSteps(stepperDisplayList);
        mStepper.getState().animationType(0);

        mNextButton = rootView.findViewById(R.id.button_next);
        mNextButton.setOnClickListener(this);
        mBackButton = rootView.findViewById(R.id.button_back);
        mBackButton.setOnClickListener(this);
        // Back starts hidden because the first page has nothing to go back to; once a page reports
        // in, onFragmentResumed takes over button visibility.
        mBackButton.setVisibility(View.INVISIBLE);
        mLocalChildFragmentManager = getChildFragmentManager();

        // Instantiate a ViewPager2 and a PagerAdapter.
        mPager = rootView.findViewById(R.id.pager);
        // Swiping is off so pages change only through the buttons or the back key, which keeps
        // mCurrentFragmentNumber in step with the pager.
        mPager.setUserInputEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter(this);
        mPager.setAdapter(mPagerAdapter);

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Back key is pressed
                        // Check for pop up fragments
                        if (!mLocalChildFragmentManager.popBackStackImmediate()) {
                            // No child fragments popped, closing current fragment
                            int pagerPos = mPager.getCurrentItem();
                            // Only page 2, the write page, steps back: pagerPos 2 makes the
                            // counter 1 and shows the scan page. Pages 1 and 3 swallow the key
                            // without moving, and page 0 leaves the flow.
                            if (pagerPos > 1 && pagerPos < 3) {
                                mPager.setCurrentItem(previousFragmentNumber(), true);
                                mStepper.go(getFragmentNumber(), true);
                            }
                            else if (pagerPos == 0) {
                                getActivity().onBackPressed();
                            }
                        }
                        // Returning true consumes the back-key release in every branch, even when
                        // no page changes.
                        return true;
                    }
                }
                return false;
            }
        });
        // When a beaconBasicInformation argument is supplied, it replaces the beacon from the
        // constructor or view model; if the bundle lacks that key, the field becomes null.
        mBundle = getArguments();
        if (mBundle != null) {
            mBeaconBasicInformation = mBundle.getParcelable("beaconBasicInformation");
        }

        // The scan page's camera needs this permission by the time that page opens; the answer
        // comes back through onRequestPermissionsResult.
        Nammu.init(getContext());
        if (!Nammu.checkPermission(Manifest.permission.CAMERA)) {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                }

                @Override
                public void permissionRefused() {
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Forwards the result to Nammu so the callback registered in onCreateView is invoked.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pre-increments, so the returned value is the new page index: a counter of 1 becomes 2 and 2
     * is returned. There is no bound check, so callers keep the counter inside 0 to 3.
     */
    public int nextFragmentNumber() {
        return ++mCurrentFragmentNumber;
    }

    /**
     * Pre-decrements the same way, so a counter of 2 returns 1; callers call it only when a
     * previous page exists.
     */
    public int previousFragmentNumber() { return --mCurrentFragmentNumber; }

    public int getFragmentNumber() { return mCurrentFragmentNumber; }

    @Override
    public void onBatteryExpiryDateScanned(String date) {
        // The date is kept locally and also published in the shared view model, where anything
        // observing it from the same activity sees the new value.
        mNewBatteryExpiryDate = date;
        mSharedBatteryReplacementViewModel.putBatteryExpiryDate(date);
    }

    @Override
    public void onFragmentButtonPressed(int button_action) {
        dismissKeyboard();
        if (button_action == NEXT_SCREEN) {
            // performClick runs onClick even while a button is hidden, which is how the write
            // page, whose Next button is hidden, moves the flow on.
            mNextButton.performClick();
        } else if (button_action == PREV_SCREEN) {
            mBackButton.performClick();
        }
    }

    @Override
    public void onFragmentResumed(BaseBatteryReplacementFragment fragment) {
        // The resumed page becomes the one Next checks, and button visibility follows it. Swap
        // shows only Next, scan shows both, write shows only Back so it must advance itself
        // through NEXT_SCREEN, and test shows only Next, which finishes the flow.
        mBeaconStepProceeder = fragment;
        if (mBeaconStepProceeder instanceof BatteryReplacementSwapFragment) {
            mBackButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        }
        else if (mBeaconStepProceeder instanceof BatteryReplacementScanFragment) {
            mBackButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        }
        else if (mBeaconStepProceeder instanceof BatteryReplacementWriteFragment) {
            mBackButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
        }
        else if (mBeaconStepProceeder instanceof BatteryReplacementTestFragment) {
            mBackButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each page on demand; every page gets this fragment as its listener and the current
     * beacon, and only the write page also gets the database interface.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(BatteryReplacementFragment fragment) {
            super(fragment);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            // Stays null only for a position outside 0 to 3, which the item count of NUM_PAGES
            // rules out.
            BaseBatteryReplacementFragment fragment = null;

            switch (position) {
                case FRAGMENT_CHANGE_BATTERY:
                    BatteryReplacementSwapFragment changeBatteryFragment =
                            BatteryReplacementSwapFragment.newInstance();
                    changeBatteryFragment.mListener = BatteryReplacementFragment.this;
                    changeBatteryFragment.setBeaconBasicInformation(mBeaconBasicInformation);
                    fragment = changeBatteryFragment;
                    break;
                case FRAGMENT_SCAN_BATTERY:
                    BatteryReplacementScanFragment scanBatteryFragment =
                            BatteryReplacementScanFragment.newInstance();
                    scanBatteryFragment.mListener = BatteryReplacementFragment.this;
                    scanBatteryFragment.setBeaconBasicInformation(mBeaconBasicInformation);
                    fragment = scanBatteryFragment;
                    break;
                case FRAGMENT_UPDATE_BATTERY:
                    BatteryReplacementWriteFragment writeExpiryDateFragment =
                            BatteryReplacementWriteFragment.newInstance();
                    writeExpiryDateFragment.mListener = BatteryReplacementFragment.this;
                    writeExpiryDateFragment.setBeaconBasicInformation(mBeaconBasicInformation);
                    writeExpiryDateFragment.setBeaconDatabaseInterface(mBeaconDatabaseInterface);
                    fragment = writeExpiryDateFragment;
                    break;
                case FRAGMENT_BATTERY_TEST:
                    BatteryReplacementTestFragment batteryTestFragment =
                            BatteryReplacementTestFragment.newInstance();
                    batteryTestFragment.mListener = BatteryReplacementFragment.this;
                    batteryTestFragment.setBeaconBasicInformation(mBeaconBasicInformation);
                    fragment = batteryTestFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Must match the number of cases in createFragment and the number of stepper labels.
            return NUM_PAGES;
        }
    }

    /**
     * Hides the soft keyboard using the window token of whichever view in the activity holds
     * focus.
     */
    private void dismissKeyboard() {
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onClick(final View v) {
        if (v.getId() == R.id.button_next) {
            // When the page cannot proceed, it shows its reason and, once resolved, clicks the
            // button again so the check runs once more.
            if (mBeaconStepProceeder.canProceed()) {
                dismissKeyboard();
                // On the write page (2) the label turns to Finish because the next page, the test
                // page, is the last. Pressing Next on page 2 sets Finish, moves the counter to 3
                // and shows the test page; pressing it there leaves the flow through the
                // activity's back handling.
                if (getFragmentNumber() == 2)
                    mNextButton.setText(getResources().getText(R.string.buttonFinish));
                else
                    mNextButton.setText(getResources().getText(R.string.buttonNext));
                if (getFragmentNumber() == 3) {
                    getActivity().onBackPressed();
                }
                else {
                    mPager.setCurrentItem(nextFragmentNumber());
                    mStepper.go(getFragmentNumber(), true);
                }
            } else {
                mBeaconStepProceeder.showReasonAndResolve(new StepProceederResolver() {
                    @Override
                    public void resolved() {
                        // Re-clicking sends the same view back through onClick, so canProceed is
                        // asked again rather than assumed true.
                        v.callOnClick();
                    }
                });
            }

        } else if (v.getId() == R.id.button_back) {
            // Back is ignored on the final test page, where the flow ends only through Next.
            if (mCurrentFragmentNumber != 3) {
                mPager.setCurrentItem(previousFragmentNumber());
                mStepper.go(getFragmentNumber(), true);
                mNextButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean canExit(AlertDialog.Builder builder) {
        return true;
    }
}
