/*
 * Shows the latest NMEA instrument sentences as RecyclerView rows, one row per sentence held in a
 * list copied from a map's values. getItemViewType sends the four two-reading sentence types (VHW,
 * MWD, MWV, VLW) to a two-line layout and every other type to a one-line layout.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the sentence by its
 * ID and writes formatted readings into the holder's text views. Depth, temperature, speed and
 * distance readings follow the units in the GeneralSettings last passed to
 * onGeneralSettingsChanged, so that call must come before any DBT, DPT, MTW, VBW, VHW, MWD or VLW
 * row is bound. Two-line rows build their text with createNormalText, and apparent-wind rows share
 * one remembered angle across binds.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.Conversions;
import com.zaltefen.config.peldario.runmode.customparsers.interfaces.THSSentence;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.marineapi.nmea.sentence.DBTSentence;
import net.sf.marineapi.nmea.sentence.DPTSentence;
import net.sf.marineapi.nmea.sentence.HDGSentence;
import net.sf.marineapi.nmea.sentence.HDTSentence;
import net.sf.marineapi.nmea.sentence.MTWSentence;
import net.sf.marineapi.nmea.sentence.MWDSentence;
import net.sf.marineapi.nmea.sentence.MWVSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.sentence.VBWSentence;
import net.sf.marineapi.nmea.sentence.VHWSentence;
import net.sf.marineapi.nmea.sentence.VLWSentence;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.nmea.util.Units;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * Receives settings updates through SettingsChanged and keeps only the general settings; ownship
 * settings are accepted but not stored.
 */
public class InstrumentsRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SettingsChanged {

    /**
     * Resolves colours for the spans and label strings for the two-line rows.
     */
    private final Context mContext;
    /**
     * Turns numeric readings into display strings; each bind branch picks the Conversions method
     * that matches the current unit setting.
     */
    private final Conversions mConversions;

    /**
     * Rows in display order, so position N binds mData.get(N). updateDataSet replaces the whole
     * list rather than editing it in place.
     */
    private ArrayList<Sentence> mData;

    /**
     * Unit preferences. This stays null until onGeneralSettingsChanged runs, and most bind
     * branches read it, so binding those rows depends on that call having happened first.
     */
    private GeneralSettings mGeneralsettings;
    /**
     * Raw MWV angle from the last apparent-wind bind, shared by every MWV row. It starts at -1,
     * which is below 180, so a first reading of exactly 180 is shown as starboard.
     */
    private double mPrevoiusWindAngle = -1;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the three places must use the same values.
     */
    private static final int LAYOUT_SINGLE_LABEL_CONTENT = 0;
    private static final int LAYOUT_DOUBLE_LABEL_CONTENT = 1;

    /**
     * Copies the map's current values into a new list in the map's iteration order. Later changes
     * to the map are not seen until updateDataSet is called.
     */
    public InstrumentsRecyclerViewAdapter(ConcurrentHashMap<String, Sentence> slist, Context context){
        mContext = context;
        mConversions = new Conversions();
        mData = new ArrayList<>();
        mData.addAll(slist.values());
    }

    /**
     * Builds a fresh list from the map's values and replaces the old one. Only the list is swapped
     * here; redrawing the rows is left to the caller.
     */
    public void updateDataSet(ConcurrentHashMap<String, Sentence> slist){
        mData = new ArrayList<>();
        mData.addAll(slist.values());
    }

    /**
     * RecyclerView passes the value returned by getItemViewType, which is always one of the two
     * layout constants, so one of the two cases below runs and a holder is created.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are inflated with attachToRoot false because RecyclerView attaches the row
        // view itself.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType){
            case LAYOUT_SINGLE_LABEL_CONTENT:
                View viewS = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_simple_instrument_single, parent, false);
                viewHolder = new ViewHolderSingle(viewS);
                break;
            case LAYOUT_DOUBLE_LABEL_CONTENT:
                View viewD = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_simple_instrument_double, parent, false);
                viewHolder = new ViewHolderDouble(viewD);
                break;
        }
        return viewHolder;
    }

    /**
     * Builds one styled string from two pieces: value gets the white colour at 20dp, and units is
     * appended after it in bold with the secondary text colour, also at 20dp. Callers pass the
     * label as value and the reading as units. For value "Speed: " (7 chars) and units "5.2 kn" (6
     * chars), the white span covers 0 to 7 and the bold span covers 7 to 13.
     */
    public SpannableStringBuilder createNormalText(String value, String units){
        SpannableStringBuilder sb = new SpannableStringBuilder(value);

        sb.setSpan(new ForegroundColorSpan(mContext
                        .getColor(R.color.colorPeldaRioWhite)), 0, value.length(),
                0);

        sb.setSpan(
                new AbsoluteSizeSpan(20, true),  0,  value.length(), 0);

        // The first spans are set while the builder holds only value, so they stay on
        // 0..value.length(). The spans below start at value.length(), so they cover only the
        // appended text.
        sb.append(units);
        sb.setSpan(
                new StyleSpan(Typeface.BOLD),  value.length(),  value.length()+units.length(),
                0);
        sb.setSpan(
                new ForegroundColorSpan(mContext.getColor(R.color.textColourSecondary)),
                value.length(),
                value.length()+units.length(), 0);
        sb.setSpan(new AbsoluteSizeSpan(20, true),
                value.length(),
                value.length()+units.length(),0);
        return sb;
    }
    /**
     * Fills a recycled row from mData at position. It switches first on the holder's layout and
     * then on the sentence ID. Each cast relies on the ID matching the sentence class, which is
     * why getItemViewType and this method switch on the same IDs.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case LAYOUT_SINGLE_LABEL_CONTENT:
            {
                ViewHolderSingle vhs = (ViewHolderSingle) holder;

                // The info line shows the raw sentence ID. One-line IDs with no case below get
                // only this line and keep whatever title and content the recycled view last held.
                vhs.mHelp.setText(mData.get(position).getSentenceId());

                switch (mData.get(position).getSentenceId()) {
                    case "HDG":
                    {
                        HDGSentence nmea = (HDGSentence) mData.get(position);
                        vhs.mTitle.setText(R.string.headingInstrument);
                        String heading = "";
                        // isTrue picks the suffix. The 000 pattern pads to three digits and rounds
                        // to whole degrees, so 45.6 becomes "046 ° Tr" and 7 becomes "007 ° M".
                        if(nmea.isTrue()){
                            DecimalFormat formatter = new DecimalFormat("000 ° Tr");
                            heading = formatter.format(nmea.getHeading());
                        }else{
                            DecimalFormat formatter = new DecimalFormat("000 ° M");
                            heading = formatter.format(nmea.getHeading());
                        }
                        vhs.mContent.setText(heading);
                        break;
                    }
                    case "HDT":
                    {
                        // HDT is formatted exactly as HDG, with the same suffix choice and
                        // three-digit padding.
                        HDTSentence nmea = (HDTSentence) mData.get(position);
                        String heading = "";
                        vhs.mTitle.setText(R.string.headingInstrument);
                        if(nmea.isTrue()){
                            DecimalFormat formatter = new DecimalFormat("000 ° Tr");
                            heading = formatter.format(nmea.getHeading());
                        }else{
                            DecimalFormat formatter = new DecimalFormat("000 ° M");
                            heading = formatter.format(nmea.getHeading());
                        }
                        vhs.mContent.setText(heading);
                        break;
                    }
                    case "DBT":
                    {
                        DBTSentence nmea = (DBTSentence) mData.get(position);

                        vhs.mTitle.setText(R.string.depthInstrument);

                        // Each unit setting tries the sentence's three depth fields in turn,
                        // starting with the field already in the target unit, and uses the first
                        // one that is not zero. If all three are zero, no text is set and the row
                        // keeps its previous content.
                        if(mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.FEET){
                            if(nmea.getFeet() != 0) {
                                vhs.mContent.setText(mConversions.formatFeetAsFeet(nmea.getFeet()));
                            }else if(nmea.getDepth() != 0) {
                                vhs.mContent.setText(mConversions.formatMetersAsFeet(nmea.getDepth()));
                            }else if(nmea.getFathoms() != 0 ) {
                                vhs.mContent.setText(mConversions.formatFathomsAsFeet(nmea.getFathoms()));
                            }
                        }else if(mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.METRES){
                            if(nmea.getDepth() != 0) {
                                vhs.mContent.setText(mConversions.formatMetersAsMeters(nmea.getDepth()));
                            }else if(nmea.getFeet() != 0) {
                                vhs.mContent.setText(mConversions.formatFeetAsMeters(nmea.getFeet()));
                            }else if(nmea.getFathoms() != 0 ) {
                                vhs.mContent.setText(mConversions.formatFathomsAsMeters(nmea.getFathoms()));
                            }
                        }else{
                            // Any depth setting other than FEET or METRES lands here and is shown
                            // in fathoms, trying fathoms, then feet, then metres.
                            if(nmea.getFathoms() != 0) {
                                vhs.mContent.setText(mConversions.formatFathomsAsFathoms(nmea.getFathoms()));
                            }else if(nmea.getFeet() != 0) {
                                vhs.mContent.setText(mConversions.formatFeetAsFathoms(nmea.getFeet()));
                            }else if(nmea.getDepth() != 0) {
                                vhs.mContent.setText(mConversions.formatMetersAsFathoms(nmea.getDepth()));
                            }
                        }
                        break;
                    }
                    case "DPT": {
                        DPTSentence nmea = (DPTSentence) mData.get(position);
                        vhs.mTitle.setText(R.string.depthInstrument);
                        // Depth and offset are added before conversion, so a depth of 12.0 with an
                        // offset of -0.5 formats 11.5 in metres mode. The same sum runs in all
                        // three branches, and any setting other than FEET or METRES shows fathoms.
                        double depth = 0;
                        if(mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.FEET){
                            depth = nmea.getDepth() + nmea.getOffset();
                            vhs.mContent.setText(mConversions.formatMetersAsFeet(depth));
                        }else if(mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.METRES){
                            depth = nmea.getDepth() + nmea.getOffset();
                            vhs.mContent.setText(mConversions.formatMetersAsMeters(depth));
                        }else{
                            depth = nmea.getDepth() + nmea.getOffset();
                            vhs.mContent.setText(mConversions.formatMetersAsFathoms(depth));
                        }
                        break;
                    }case "THS":
                    {
                        THSSentence nmea = (THSSentence) mData.get(position);

                        vhs.mTitle.setText(R.string.headingInstrument);

                        // The trailing space in the pattern separates the heading from the mode
                        // indicator appended after it, so 90 becomes "090 ° Tr " followed by the
                        // indicator.
                        DecimalFormat formatter = new DecimalFormat("000 ° Tr ");

                        vhs.mContent.setText(formatter.format(nmea.getHeading()) + nmea.getHeadingModeIndicator());

                        break;
                    }
                    case "MTW":
                    {

                        MTWSentence nmea = (MTWSentence) mData.get(position);

                        vhs.mTitle.setText(R.string.waterTempInstrument);

                        // Only CENTIGRADE passes the temperature through unchanged. Every other
                        // temperature setting goes through the Fahrenheit formatter.
                        if(mGeneralsettings.getTemperatureUnits() == GeneralSettings.TEMPERATURE_UNITS.CENTIGRADE){
                            vhs.mContent.setText(mConversions.formatCentigradeAsCentigrade(nmea.getTemperature()));
                        }else{
                            vhs.mContent.setText(mConversions.formatAsCentigradeAsFahrenheit(nmea.getTemperature()));
                        }
                        break;
                    }
                    case "VBW":
                    {
                        VBWSentence nmea = (VBWSentence) mData.get(position);

                        vhs.mTitle.setText(R.string.waterSpeedTempInstrument);

                        // The speed is formatted only when the water-speed status is ACTIVE;
                        // otherwise the invalid label replaces it. Any speed setting other than
                        // KPH, MPS or KNOTS falls through to the miles-per-hour formatter.
                        if(nmea.getWaterSpeedStatus() == DataStatus.ACTIVE){
                            if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH){
                                vhs.mContent.setText(mConversions.formatKnotsAsKiloMetersPerHour(nmea.getLongWaterSpeed()));
                            }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS){
                                vhs.mContent.setText(mConversions.formatKnotsAsMetresPerSecond(nmea.getLongWaterSpeed()));
                            }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS){
                                vhs.mContent.setText(mConversions.formatKnotsAsKnots(nmea.getLongWaterSpeed()));
                            }else{
                                vhs.mContent.setText(mConversions.formatKnotsAsMilesPerHour(nmea.getLongWaterSpeed()));
                            }
                        }else{
                            vhs.mContent.setText(R.string.labelInstrumentInvalid);
                        }
                        break;
                    }
                    default:break;
                }
            }
            break;
            case LAYOUT_DOUBLE_LABEL_CONTENT:
            {
                // Two-line rows write into mContent and mContent1 through createNormalText, with
                // the label first and the reading second.
                ViewHolderDouble vhd = (ViewHolderDouble) holder;
                vhd.mHelp.setText(mData.get(position).getSentenceId());
                switch (mData.get(position).getSentenceId()) {
                    case "VHW":
                    {
                        VHWSentence nmea = (VHWSentence) mData.get(position);
                        vhd.mTitle.setText(R.string.waterSpeedAndHeadingInstrument);
                        String heading = "";
                        // True headings read getHeading; otherwise getMagneticHeading is used. The
                        // "#0" pattern drops leading zeros, so 7.4 shows as "7 ° M" rather than
                        // "007".
                        if(nmea.isTrue()){
                            DecimalFormat formatter = new DecimalFormat("#0 ° Tr");
                            heading = formatter.format(nmea.getHeading());

                        }else{
                            DecimalFormat formatter = new DecimalFormat("#0 ° M");
                            heading = formatter.format(nmea.getMagneticHeading());
                        }
                        vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentHeading),heading));

                        // Knots are preferred over km/h as the source, and a field equal to zero
                        // is skipped. If both are zero, mContent1 is not set and keeps its earlier
                        // text. Any speed setting other than KPH, MPS or KNOTS ends in miles per
                        // hour.
                        if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH){
                            if(nmea.getSpeedKnots() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKnotsAsKiloMetersPerHour(nmea.getSpeedKnots())));
                            }else if(nmea.getSpeedKmh() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKilometersPerHourAsKilometersPerHour(nmea.getSpeedKmh())));
                            }
                        }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS){
                            if(nmea.getSpeedKnots() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKnotsAsMetresPerSecond(nmea.getSpeedKnots())));
                            }else if(nmea.getSpeedKmh() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKilometersPerHourAsAsMetresPerSecond(nmea.getSpeedKmh())));
                            }
                        }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS){
                            if(nmea.getSpeedKnots() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKnotsAsKnots(nmea.getSpeedKnots())));
                            }else if(nmea.getSpeedKmh() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKilometersPerHourAsKnots(nmea.getSpeedKmh())));
                            }
                        }else{
                            if(nmea.getSpeedKnots() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKnotsAsMilesPerHour(nmea.getSpeedKnots())));
                            }else if(nmea.getSpeedKmh() != 0){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentSpeed),mConversions.formatKilometersPerHourAsMilesPerHour(nmea.getSpeedKmh())));
                            }
                        }
                        break;
                    }// end VHW
                    case "MWV":
                    {
                        MWVSentence nmea = (MWVSentence) mData.get(position);

                        vhd.mTitle.setText(R.string.windSpeedAndAngleInstrument);

                        // The wind speed is shown in the unit the sentence carries (m/s, km/h or
                        // knots), not in the settings' speed unit. If the unit is outside those
                        // three, no speed text is set.
                        if(nmea.getStatus() == DataStatus.ACTIVE){
                            if(nmea.getSpeedUnit() == Units.METER){
                                vhd.mContent.setText(createNormalText(mContext.getString(R.string.speedInstrumentLabel),mConversions.formatMetersPerSecondAsMetersPerSecond(nmea.getSpeed())));
                            }else if(nmea.getSpeedUnit() == Units.KILOMETERS){
                                vhd.mContent.setText(createNormalText(mContext.getString(R.string.speedInstrumentLabel),mConversions.formatKilometersPerHourAsKilometersPerHour(nmea.getSpeed())));
                            }else if(nmea.getSpeedUnit() == Units.NAUTICAL_MILES){
                                vhd.mContent.setText(createNormalText(mContext.getString(R.string.speedInstrumentLabel),mConversions.formatKnotsAsKnots(nmea.getSpeed())));
                            }

                            // True angles are shown as given, with the Tru suffix. Apparent angles
                            // are folded to a side in the else branch.
                            if(nmea.isTrue()){
                                DecimalFormat formatter = new DecimalFormat("#0 ° Tru");
                                String angle = formatter.format(nmea.getAngle());
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.angleInstrumentLabel),angle));
                            }else{

                                DecimalFormat formatter = new DecimalFormat("#0 ° App");

                                double angle = nmea.getAngle();
                                String strAngle = "";
                                // Below 180 is starboard as given. Above 180 is folded to 360
                                // minus the angle and marked Port, so 270 shows "90 ° App Port".
                                // Exactly 180 takes its side from the previous reading: STBD if
                                // that was below 180 (including the initial -1), Port if it was
                                // above. If the previous reading was also 180, no branch matches
                                // and the angle text stays empty.
                                if(angle < 180){
                                    strAngle = String.format("%s STBD",formatter.format(angle));
                                }else if(angle == 180 && mPrevoiusWindAngle < 180){
                                    strAngle = String.format("%s STBD",formatter.format(angle));
                                }else if(angle > 180){
                                    angle = 360 - angle;
                                    strAngle = String.format("%s Port",formatter.format(angle));
                                }else if(angle == 180 && mPrevoiusWindAngle > 180){
                                    angle = 360 - angle;
                                    strAngle = String.format("%s Port",formatter.format(angle));
                                }

                                // Stores the raw, unfolded angle, so the next exact-180 reading
                                // compares against values in 0..360 and not against folded ones.
                                mPrevoiusWindAngle = nmea.getAngle();
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.angleInstrumentLabel),strAngle));
                            }
                        }else{
                            // With an inactive status, both lines show the unknown string and
                            // mPrevoiusWindAngle is left unchanged.
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.speedInstrumentLabel),mContext.getString(R.string.unknown)));
                            vhd.mContent1.setText(createNormalText(mContext.getString(R.string.angleInstrumentLabel),mContext.getString(R.string.unknown)));
                        }
                        break;
                    }// end MWV
                    case "MWD": {
                        MWDSentence nmea = (MWDSentence) mData.get(position);
                        vhd.mTitle.setText(R.string.windSpeedAndHeadingInstrument);
                        DecimalFormat formatter;
                        // The direction prefers the true field, then the magnetic field. NaN marks
                        // a field the sentence did not fill, and if both are NaN the unknown
                        // string is shown.
                        if(!Double.isNaN(nmea.getTrueWindDirection())){
                            formatter = new DecimalFormat("000 °");
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),formatter.format(nmea.getTrueWindDirection()) ));
                        }else if(!Double.isNaN(nmea.getMagneticWindDirection())){
                            formatter = new DecimalFormat("000 °");
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),formatter.format(nmea.getMagneticWindDirection())));
                        }else{
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mContext.getString(R.string.unknown)));
                        }

                        // The speed prefers the m/s field from getWindSpeed, then the knots field,
                        // and converts the chosen one to the settings' speed unit. Any setting
                        // outside KPH, MPS and KNOTS ends in miles per hour. If both fields are
                        // NaN, the unknown string is shown.
                        if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH){
                            if(!Double.isNaN(nmea.getWindSpeed())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirectionKnots),mConversions.formatMetersPerSecondAsKilometersPerHour(nmea.getWindSpeed())));
                            }else if(!Double.isNaN(nmea.getWindSpeedKnots())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirectionKnots),mConversions.formatKnotsAsKiloMetersPerHour(nmea.getWindSpeedKnots())));
                            }else{
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mContext.getString(R.string.unknown)));
                            }
                        }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS){
                            if(!Double.isNaN(nmea.getWindSpeed())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatMetresPerSecondAsMetresPerSecond(nmea.getWindSpeed())));
                            }else if(!Double.isNaN(nmea.getWindSpeedKnots())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatKnotsAsMetresPerSecond(nmea.getWindSpeedKnots())));
                            }else{
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mContext.getString(R.string.unknown)));
                            }
                        }else if(mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS){
                            if(!Double.isNaN(nmea.getWindSpeed())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatMetresPerSecondAsKnots(nmea.getWindSpeed())));
                            }else if(!Double.isNaN(nmea.getWindSpeedKnots())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatKnotsAsKnots(nmea.getWindSpeedKnots())));
                            }else{
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mContext.getString(R.string.unknown)));
                            }
                        }else{
                            if(!Double.isNaN(nmea.getWindSpeed())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatMetresPerSecondAsMilesPerHour(nmea.getWindSpeed())));
                            }else if(!Double.isNaN(nmea.getWindSpeedKnots())){
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mConversions.formatKnotsAsMilesPerHour(nmea.getWindSpeedKnots())));
                            }else{
                                vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWindDirection),mContext.getString(R.string.unknown)));
                            }
                        }

                        break;
                    }// end MWD
                    case "VLW": {
                        VLWSentence nmea = (VLWSentence) mData.get(position);
                        vhd.mTitle.setText(R.string.labelInstrumentWaterDistanceLog);

                        // Total and trip go through the same formatter in each branch, so both
                        // lines share a unit. Any distance setting other than KILOMETRES or
                        // NAUTICAL_MILES uses the miles formatter.
                        if(mGeneralsettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.KILOMETRES){
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentTotalCumulativeWaterDistance),mConversions.formatNauticalMilesAsKilometers(nmea.getTotal())));
                            vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWaterDistanceSinceReset),mConversions.formatNauticalMilesAsKilometers(nmea.getTrip())));
                        }else if(mGeneralsettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.NAUTICAL_MILES){
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentTotalCumulativeWaterDistance),mConversions.formatNauticalMilesAsNauticalMiles(nmea.getTotal())));
                            vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWaterDistanceSinceReset),mConversions.formatNauticalMilesAsNauticalMiles(nmea.getTrip())));
                        }else{
                            vhd.mContent.setText(createNormalText(mContext.getString(R.string.labelInstrumentTotalCumulativeWaterDistance),mConversions.formatNauticalMilesAsMiles(nmea.getTotal())));
                            vhd.mContent1.setText(createNormalText(mContext.getString(R.string.labelInstrumentWaterDistanceSinceReset),mConversions.formatNauticalMilesAsMiles(nmea.getTrip())));
                        }
                        break;
                    }// end VLW
                }
            }
            break;
        }
    }

    /**
     * Returns zero when there is no list, and otherwise one row per stored sentence.
     */
    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    /**
     * Must agree with onBindViewHolder: these four IDs get the two-line layout and are cast there
     * to their two-reading classes. All other IDs get the one-line layout, including IDs the
     * one-line switch does not handle.
     */
    @Override
    public int getItemViewType(int position) {

        switch (mData.get(position).getSentenceId()) {
            case "VHW":
                return LAYOUT_DOUBLE_LABEL_CONTENT;
            case "MWD":
                return LAYOUT_DOUBLE_LABEL_CONTENT;
            case "MWV":
                return LAYOUT_DOUBLE_LABEL_CONTENT;
            case "VLW":
                return LAYOUT_DOUBLE_LABEL_CONTENT;
            default: return LAYOUT_SINGLE_LABEL_CONTENT;
        }
    }

    /**
     * Only keeps the reference. Rows already on screen show the new units the next time they are
     * bound.
     */
    @Override
    public void onGeneralSettingsChanged(GeneralSettings settings) {
        mGeneralsettings = settings;
    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings settings) {

    }

    /**
     * Holds a two-line row's views. They are looked up once per inflated view, so binding does not
     * search the view tree again.
     */
    public class ViewHolderDouble extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mContent;
        public final TextView mContent1;
        public final TextView mHelp;

        public ViewHolderDouble(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.title);
            mContent = view.findViewById(R.id.content);
            mContent1 = view.findViewById(R.id.content1);
            mHelp = view.findViewById(R.id.info);
        }

        /**
         * Adds the current title text to the default holder description for debugging output.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }

    }


    /**
     * Holds a one-line row's views: the bind code writes the reading to mContent, the sentence ID
     * to mHelp and the instrument name to mTitle.
     */
    public class ViewHolderSingle extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mLabel;
        public final TextView mContent;
        public final TextView mHelp;

        public ViewHolderSingle(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.title);
            mLabel = view.findViewById(R.id.label);
            mContent = view.findViewById(R.id.content);
            mHelp = view.findViewById(R.id.info);
        }

        /**
         * Adds the current title text to the default holder description, matching
         * ViewHolderDouble.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }

    }
}
