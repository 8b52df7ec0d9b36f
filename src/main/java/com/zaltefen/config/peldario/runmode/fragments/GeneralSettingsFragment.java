/*
 * Shows the unit choices held in a GeneralSettings object as six radio groups: distance, length,
 * temperature, depth, speed and altitude. The owner must pass the settings with
 * onSetGeneralSettings and a RunModeSettingsUpdated callback with setCallback before the fragment
 * starts. onStart checks the button that matches each stored unit and only then attaches this
 * fragment as every group's listener. Each later change writes the chosen unit into the same
 * GeneralSettings object and sends that whole object to onGeneralSettingsUpdated.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.interfaces.RunModeSettingsUpdated;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;

public class GeneralSettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener
{
    private RadioButton mDepthMeters;
    private RadioButton mDepthFeet;
    private RadioButton mDepthFathoms;
    private RadioButton mSpeedkph;
    private RadioButton mSpeedmps;
    private RadioButton mSpeedknots;
    private RadioButton mSpeedmiles;
    private RadioButton mLengthMeters;
    private RadioButton mLengthFeet;
    private RadioButton mTemperatureCentigrade;
    private RadioButton mTemperatureFahrenheit;
    private RadioButton mDistanceMiles;
    private RadioButton mDistanceKilometres;

    /**
     * The same object the owner passed in, not a copy. onCheckedChanged changes it in place, so
     * the owner's object holds the new units even before the callback runs.
     */
    private GeneralSettings mGeneralSettings;
    private RadioButton mAltitudeMeters;
    private RadioButton mAltitudeFeet;
    private RadioGroup mAltitudeRadioButtons;
    private RadioGroup mDepthRadioButtons;
    private RadioGroup mSpeedRadioButtons;
    private RadioGroup mLengthRadioButtons;
    private RadioGroup mTemperatureRadioButtons;
    private RadioGroup mDistanceRadioButtons;
    /**
     * Told after each unit change and cleared in onDetach, so a fragment that attaches again needs
     * setCallback again.
     */
    private RunModeSettingsUpdated mCallback;

    public GeneralSettingsFragment()
    {
    }

    public static GeneralSettingsFragment newInstance()
    {
        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_general_settings, container, false);

        // The distance group also has a nautical-miles button; it has no field here and is checked
        // and matched by its id alone.
        mDistanceRadioButtons = view.findViewById(R.id.distanceRadioButtons);
        mDistanceMiles = view.findViewById(R.id.distanceMiles);
        mDistanceKilometres = view.findViewById(R.id.distanceKilometres);

        mLengthRadioButtons = view.findViewById(R.id.lengthRadioButtons);
        mLengthMeters = view.findViewById(R.id.lengthMeters);
        mLengthFeet = view.findViewById(R.id.lengthFeet);

        mTemperatureRadioButtons = view.findViewById(R.id.temperatureRadioButtons);
        mTemperatureCentigrade = view.findViewById(R.id.temperatureCentigrade);
        mTemperatureFahrenheit = view.findViewById(R.id.temperatureFahrenheit);

        mDepthRadioButtons = view.findViewById(R.id.depthRadioButtons);
        mDepthMeters = view.findViewById(R.id.depthMeters);
        mDepthFeet = view.findViewById(R.id.depthFeet);
        mDepthFathoms = view.findViewById(R.id.depthFathoms);

        mSpeedRadioButtons = view.findViewById(R.id.speedRadioButtons);
        mSpeedkph = view.findViewById(R.id.speedkph);
        mSpeedmps = view.findViewById(R.id.speedmps);
        mSpeedknots = view.findViewById(R.id.speedknots);
        mSpeedmiles = view.findViewById(R.id.speedmiles);

        mAltitudeRadioButtons = view.findViewById(R.id.altitudeRadioButtons);
        mAltitudeMeters = view.findViewById(R.id.altitudeMeters);
        mAltitudeFeet = view.findViewById(R.id.altitudeFeet);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each stored unit maps to one button, and the final else of each chain catches whatever
        // value is left. For example, any distance unit other than kilometres or miles checks
        // nautical miles, and any speed other than kph, knots or mph checks metres per second.
        if (mGeneralSettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.KILOMETRES)
        {
            mDistanceRadioButtons.check(R.id.distanceKilometres);
        }
        else if (mGeneralSettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.MILES)
        {
            mDistanceRadioButtons.check(R.id.distanceMiles);
        }
        else
        {
            mDistanceRadioButtons.check(R.id.distanceNauticalMiles);
        }

        if (mGeneralSettings.getLengthUnits() == GeneralSettings.LENGTH_UNITS.METRES)
        {
            mLengthRadioButtons.check(R.id.lengthMeters);
        }
        else
        {
            mLengthRadioButtons.check(R.id.lengthFeet);
        }

        if (mGeneralSettings.getTemperatureUnits() == GeneralSettings.TEMPERATURE_UNITS.CENTIGRADE)
        {
            mTemperatureRadioButtons.check(R.id.temperatureCentigrade);
        }
        else
        {
            mTemperatureRadioButtons.check(R.id.temperatureFahrenheit);
        }

        if (mGeneralSettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.METRES)
        {
            mDepthRadioButtons.check(R.id.depthMeters);
        }
        else if (mGeneralSettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.FEET)
        {
            mDepthRadioButtons.check(R.id.depthFeet);
        }
        else
        {
            mDepthRadioButtons.check(R.id.depthFathoms);
        }

        if (mGeneralSettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH)
        {
            mSpeedRadioButtons.check(R.id.speedkph);
        }
        else if (mGeneralSettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS)
        {
            mSpeedRadioButtons.check(R.id.speedknots);
        }
        else if (mGeneralSettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPH)
        {
            mSpeedRadioButtons.check(R.id.speedmiles);
        }
        else
        {
            mSpeedRadioButtons.check(R.id.speedmps);
        }

        if (mGeneralSettings.getAltitudeUnits() == GeneralSettings.ALTITUDE_UNITS.METRES)
        {
            mAltitudeRadioButtons.check(R.id.altitudeMeters);
        }
        else
        {
            mAltitudeRadioButtons.check(R.id.altitudeFeet);
        }
        // Listeners are attached after the checks, so on the first start, restoring the stored
        // units is not reported back as changes. If the same views reach a later start, the
        // listeners are already attached, and RadioGroup.check calls them whenever it moves the
        // checked button.
        mDistanceRadioButtons.setOnCheckedChangeListener(this);
        mLengthRadioButtons.setOnCheckedChangeListener(this);
        mTemperatureRadioButtons.setOnCheckedChangeListener(this);
        mDepthRadioButtons.setOnCheckedChangeListener(this);
        mSpeedRadioButtons.setOnCheckedChangeListener(this);
        mAltitudeRadioButtons.setOnCheckedChangeListener(this);
    }

    /**
     * Called with the group and the id of its newly checked button. The group id picks the unit
     * kind and the button id picks the unit. An unmatched button id, including the -1 RadioGroup
     * passes when its check is cleared, falls to the last branch; in the distance group, anything
     * other than kilometres or nautical miles sets miles.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        switch(radioGroup.getId())
        {
            case R.id.distanceRadioButtons :
                if (i == R.id.distanceKilometres)
                {
                    mGeneralSettings.setDistanceUnits(GeneralSettings.DISTANCE_UNITS.KILOMETRES);
                }
                else if (i == R.id.distanceNauticalMiles)
                {
                    mGeneralSettings.setDistanceUnits(GeneralSettings.DISTANCE_UNITS.NAUTICAL_MILES);
                }
                else
                {
                    mGeneralSettings.setDistanceUnits(GeneralSettings.DISTANCE_UNITS.MILES);
                }
                break;
            case R.id.lengthRadioButtons :
                if (i == R.id.lengthMeters)
                {
                    mGeneralSettings.setLengthUnits(GeneralSettings.LENGTH_UNITS.METRES);
                }
                else
                {
                    mGeneralSettings.setLengthUnits(GeneralSettings.LENGTH_UNITS.FEET);
                }
                break;
            case R.id.temperatureRadioButtons :
                if (i == R.id.temperatureCentigrade)
                {
                    mGeneralSettings.setTemperatureUnits(GeneralSettings.TEMPERATURE_UNITS.CENTIGRADE);
                }
                else
                {
                    mGeneralSettings.setTemperatureUnits(GeneralSettings.TEMPERATURE_UNITS.FAHRENHEIT);
                }
                break;
            case R.id.depthRadioButtons :
                if (i == R.id.depthMeters)
                {
                    mGeneralSettings.setDepthUnits(GeneralSettings.DEPTH_UNITS.METRES);
                }
                else if (i == R.id.depthFeet)
                {
                    mGeneralSettings.setDepthUnits(GeneralSettings.DEPTH_UNITS.FEET);
                }
                else
                {
                    mGeneralSettings.setDepthUnits(GeneralSettings.DEPTH_UNITS.FATHOMS);
                }
                break;
            // The order of the speed tests mirrors onStart, so metres per second is again the
            // fallback for any button id not matched above.
            case R.id.speedRadioButtons :
                if (i == R.id.speedkph)
                {
                    mGeneralSettings.setSpeedUnits(GeneralSettings.SPEED_UNITS.KPH);
                }
                else if (i == R.id.speedknots)
                {
                    mGeneralSettings.setSpeedUnits(GeneralSettings.SPEED_UNITS.KNOTS);
                }
                else if (i == R.id.speedmiles)
                {
                    mGeneralSettings.setSpeedUnits(GeneralSettings.SPEED_UNITS.MPH);
                }
                else
                {
                    mGeneralSettings.setSpeedUnits(GeneralSettings.SPEED_UNITS.MPS);
                }
                break;
            case R.id.altitudeRadioButtons :
                if (i == R.id.altitudeMeters)
                {
                    mGeneralSettings.setAltitudeUnits(GeneralSettings.ALTITUDE_UNITS.METRES);
                }
                else
                {
                    mGeneralSettings.setAltitudeUnits(GeneralSettings.ALTITUDE_UNITS.FEET);
                }
                break;
        }
        // Runs for every change, even for a group id outside the switch, and sends the whole
        // settings object rather than only the unit that changed.
        mCallback.onGeneralSettingsUpdated(mGeneralSettings);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallback = null;
    }

    public void setCallback(RunModeSettingsUpdated callback)
    {
        mCallback = callback;
    }

    /**
     * Only stores the reference, and onStart is what reads it. It must therefore come before the
     * fragment starts, and a call after onStart does not update the checked buttons.
     */
    public void onSetGeneralSettings(GeneralSettings generalSettings)
    {
        mGeneralSettings = generalSettings;
    }
}
