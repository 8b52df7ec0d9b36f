/*
 * Shows each AIS target as a list row: name and MMSI as 30dp title text, then bearing, vessel
 * class, range, age, TCPA and CPA as 20dp text, and a tap on a row passes its target to the
 * listener. Each row's range is converted from nautical miles into the distance unit of the
 * GeneralSettings last given to onGeneralSettingsChanged. That call must come before any target
 * with a known range is bound. mValues is public and read directly at bind time, so a caller can
 * change it and then notify the adapter.
 */
package com.zaltefen.config.peldario.runmode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.Conversions;
import com.zaltefen.config.peldario.runmode.fragments.TargetListFragment;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;

/**
 * {@link RecyclerView.Adapter} that can display a {@link AisTarget} and makes a call to the
 * specified {@link TargetListFragment.OnListFragmentInteractionListener}.
 */
public class TargetListInfoRecyclerViewAdapter extends RecyclerView.Adapter<TargetListInfoRecyclerViewAdapter.ViewHolder> {

    /**
     * Set only by onGeneralSettingsChanged and null until then; onBindViewHolder reads it for
     * every target whose range is known.
     */
    private GeneralSettings mGeneralsettings;
    private final TargetListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Backs the rows; getItemCount treats null as zero rows, but onBindViewHolder indexes it
     * without a null check.
     */
    public ArrayList<AisTarget> mValues;
    /**
     * Used only to turn a nautical-mile range into the display string for the chosen unit.
     */
    private final Conversions mConversions;

    /**
     * Source of the label strings and span colours used by both text builders.
     */
    private final Context mContext;


    public TargetListInfoRecyclerViewAdapter(ArrayList<AisTarget> items, TargetListFragment.OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        mConversions = new Conversions();
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_target_info, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Builds one run of text with the title in controlBackground and the value bold in
     * viewColourPrimary, both 30dp. For a 6-character title and a 5-character value, the title
     * spans cover 0 to 6 and the value spans cover 6 to 11. Value must not be null, since its
     * length is read.
     */
    public SpannableStringBuilder createTitleText(String title, String value)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);

        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mContext.getColor(R.color.controlBackground));
        builder.setSpan(foregroundSpan, 0, title.length(), 0);
        builder.setSpan(new AbsoluteSizeSpan(30,true), 0, title.length(), 0);

        builder.append(value);
        builder.setSpan(new StyleSpan(Typeface.BOLD), title.length(), (title.length() + value.length()), 0);

        foregroundSpan = new ForegroundColorSpan(mContext.getColor(R.color.viewColourPrimary));
        builder.setSpan(foregroundSpan, title.length(), (title.length() + value.length()), 0);
        builder.setSpan(new AbsoluteSizeSpan(30,true), (title.length()), (title.length() + value.length()), 0);

        return builder;

    }

    /**
     * Same layout as createTitleText at 20dp, with the title in colorPeldaRioWhite and the value
     * in textColourSecondary.
     */
    public SpannableStringBuilder createNormalText(String title, String value)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);

        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mContext.getColor(R.color.colorPeldaRioWhite));
        builder.setSpan(foregroundSpan, 0, title.length(), 0);
        builder.setSpan(new AbsoluteSizeSpan(20,true), 0, title.length(), 0);

        builder.append(value);
        builder.setSpan(new StyleSpan(Typeface.BOLD), title.length(), (title.length() + value.length()), 0);

        foregroundSpan = new ForegroundColorSpan(mContext.getColor(R.color.textColourSecondary));
        builder.setSpan(foregroundSpan, title.length(), (title.length() + value.length()), 0);
        builder.setSpan(new AbsoluteSizeSpan(20,true), (title.length()), (title.length() + value.length()), 0);

        return builder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Held on the reused holder so the click listener reports the target bound now, not the
        // one from an earlier bind.
        holder.mItem = mValues.get(position);

        holder.mName.setText(createTitleText(mContext.getString(R.string.name),mValues.get(position).getName()));
        holder.mMMSI.setText(createTitleText(mContext.getString(R.string.targetInfoMMSI),mValues.get(position).getmmsi()));
        holder.mBearing.setText(createNormalText(mContext.getString(R.string.bearing),mValues.get(position).getFormattedBearing()));
        holder.mClass.setText(createNormalText(mContext.getString(R.string.vesselClass),mValues.get(position).getVesselClass()));

        // Double.MAX_VALUE marks an unknown range, which is shown as dashes instead of a converted
        // value.
        if(mValues.get(position).getRange()!= Double.MAX_VALUE)
        {
            // Any unit other than kilometres or nautical miles falls through to the miles
            // formatter.
            if(mGeneralsettings.getDistanceUnits()== GeneralSettings.DISTANCE_UNITS.KILOMETRES)
            {
                holder.mRange.setText(createNormalText(mContext.getString(R.string.range),mConversions.formatNauticalMilesAsKilometers(mValues.get(position).getRange())));
            }else if(mGeneralsettings.getDistanceUnits()== GeneralSettings.DISTANCE_UNITS.NAUTICAL_MILES)
            {
                holder.mRange.setText(createNormalText(mContext.getString(R.string.range),mConversions.formatNauticalMilesAsNauticalMiles(mValues.get(position).getRange())));
            }else
            {
                holder.mRange.setText(createNormalText(mContext.getString(R.string.range),mConversions.formatNauticalMilesAsMiles(mValues.get(position).getRange())));
            }

        }else
        {
            holder.mRange.setText(createNormalText(mContext.getString(R.string.range),mContext.getString(R.string.dashes)));

        }

        holder.mAge.setText(createNormalText(mContext.getString(R.string.age),mValues.get(position).getFormattedAge()));
        holder.mTcpa.setText(createNormalText(mContext.getString(R.string.labelTCPA),mValues.get(position).getTcpa()));
        holder.mCpa.setText(createNormalText(mContext.getString(R.string.labelCPA),mValues.get(position).getCpa()));

        // Replaced on every bind. It reads holder.mItem at click time, and a tap does nothing when
        // no listener was given.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {

                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mValues != null)
        {
            return mValues.size();
        }else
        {
            return 0;
        }

    }

    /**
     * Only stores the settings; rows already on screen keep their old units until they are bound
     * again.
     */
    public void onGeneralSettingsChanged(GeneralSettings generalSettings)
    {
        mGeneralsettings=generalSettings;
    }

    /**
     * Looks up the row's text views once per holder, so binding only sets their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mMMSI;
        public final TextView mClass;
        public final TextView mRange;
        public final TextView mBearing;
        public final TextView mAge;
        public final TextView mTcpa;
        public final TextView mCpa;
        public AisTarget mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.name);
            mMMSI = view.findViewById(R.id.mmsi);
            mClass = view.findViewById(R.id.vesselClass);
            mRange = view.findViewById(R.id.range);
            mBearing = view.findViewById(R.id.bearing);
            mAge = view.findViewById(R.id.age);
            mTcpa = view.findViewById(R.id.TCPAContent);
            mCpa = view.findViewById(R.id.CPAContent);
        }

        @Override
        public String toString() {
            // Adds the name text currently shown to the default holder description.
            return super.toString() + " '" + mName.getText() + "'";
        }
    }
}
