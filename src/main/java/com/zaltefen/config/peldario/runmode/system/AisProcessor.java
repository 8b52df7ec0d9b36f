/*
 * Decodes AIS traffic from raw NMEA text and keeps one AisTarget per MMSI, reporting every change
 * to a FreeRunServerInterface. Text passed to addSentence goes into a SimpleDataReader, and a
 * SentenceReader started in the constructor calls sentenceRead with each AIS sentence.
 * sentenceRead reassembles multi-part messages, skips the ownship MMSI, updates or creates the
 * target and reports it. providerUpdate recomputes range, bearing and CPA/TCPA for all targets on
 * each position fix. Targets call back for updates, deletions, beacon alerts and CPA alerts, which
 * are forwarded, so setServerInterface and setCpaCallback must be called before data flows.
 */
package com.zaltefen.config.peldario.runmode.system;

import android.util.Log;

import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.SimpleDataReader;
import com.zaltefen.config.peldario.runmode.interfaces.FreeRunServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewBeaconAlert;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewCpaAlert;
import com.zaltefen.config.peldario.runmode.interfaces.ServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;
import com.zaltefen.config.peldario.runmode.interfaces.TargetsUpdated;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.parser.AISMessageFactory;
import net.sf.marineapi.nmea.event.AbstractSentenceListener;
import net.sf.marineapi.nmea.io.ExceptionListener;
import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.sentence.AISSentence;
import net.sf.marineapi.provider.event.PositionEvent;
import net.sf.marineapi.provider.event.PositionListener;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.NMEAPOS;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;

public class AisProcessor extends AbstractSentenceListener<AISSentence> implements ExceptionListener, PositionListener, ServerInterface, TargetsUpdated, OnNewBeaconAlert, SettingsChanged, OnNewCpaAlert {
    /**
     * Holds the fragments of one multi-sentence AIS message, from its first fragment up to its
     * last.
     */
    private final Queue<AISSentence> mQueue = new LinkedList<>();
    /**
     * Ownship MMSI as text; while it is empty, no messages are filtered out.
     */
    private String mOwnshipMMSI = "";
    /**
     * One AisTarget per MMSI; this same map instance is handed to listeners, so they see later
     * changes to it.
     */
    private final ConcurrentHashMap<Integer, AisTarget> mTargets = new ConcurrentHashMap<>();
    private FreeRunServerInterface mFreeRunServerInterface;
    private final SimpleDataReader mSimpleDataReader;
    private OwnshipSettings mOwnshipSettings;
    private OnNewCpaAlert mCpaCallback;

    /**
     * The reader gets its exception and sentence listeners before start(), so no sentence can be
     * read before this object is registered to receive it.
     */
    public AisProcessor(){
        mSimpleDataReader = new SimpleDataReader();

        SentenceReader reader = new SentenceReader(mSimpleDataReader);
        reader.setExceptionListener(this);
        reader.addSentenceListener(this);
        reader.start();
    }

    /**
     * A two-part message, for example, is decoded only when part 2 arrives: part 1 clears the
     * queue and is stored, part 2 is appended, and both go to the factory together.
     */
    @Override
    public void sentenceRead(AISSentence sentence) {
        AISMessage message = null;

        if (!sentence.isFragmented()) {
            try {
                message = AISMessageFactory.getInstance().create(sentence);
            } catch(IllegalArgumentException e) {
                // A single sentence that fails to decode is logged and dropped.
                Log.d(getClass().getSimpleName(), "error:" + e.getLocalizedMessage());
                return;
            }
        } else {
            if (sentence.isFirstFragment()) {
                // Starting a new message discards any fragments left over from an incomplete
                // earlier one.
                mQueue.clear();
            }

            mQueue.add(sentence);

            if (sentence.isLastFragment()) {
                AISSentence[] stockArr = new AISSentence[mQueue.size()];
                stockArr = mQueue.toArray(stockArr);

                try {
                    message = AISMessageFactory.getInstance().create(stockArr);
                } catch(IllegalArgumentException e) {
                    // A failed multi-part decode is dropped without logging; the stale fragments
                    // stay queued until the next first fragment clears them.
                    return;
                }
            }
        }

        // message stays null for fragments before the last one, so those fragments only fill the
        // queue.
        if (message != null) {

            //skip our ownship mmsi
            if (!mOwnshipMMSI.isEmpty() && message.getMMSI() == Integer.parseInt(mOwnshipMMSI))
            {
                // With an ownship MMSI such as 235000000 set, messages carrying that MMSI return
                // here and never create a target.
                return;
            }

            // An unknown MMSI gets a new target wired to this object for updates, beacon alerts
            // and CPA alerts.
            AisTarget target = mTargets.get(message.getMMSI());

            if(target == null){
                target = new AisTarget(this);
                target.setBeaconListener(this);
                target.setCpaAlarmListener(this);
            }

            target.processMessage(message);
            // The put follows processMessage so the map holds the updated target before listeners
            // are told; for an existing target it re-puts the same object.
            mTargets.put(message.getMMSI(), target);
            // This call is unconditional, so setServerInterface must have been called before the
            // first sentence is decoded.
            mFreeRunServerInterface.targetsUpdated(target, mTargets);
        }
    }

    /**
     * Exceptions reported by the SentenceReader are ignored here.
     */
    @Override
    public void onException(Exception e) {

    }

    /**
     * Passes raw NMEA text to mSimpleDataReader, the source the SentenceReader was built on.
     */
    public void addSentence(String sentences) {
        mSimpleDataReader.addSentence(sentences);
    }

    public void setServerInterface(FreeRunServerInterface freeRunServerInterface) {
        mFreeRunServerInterface = freeRunServerInterface;
    }

    /**
     * Runs on each ownship position fix. Iterating a ConcurrentHashMap tolerates targets being
     * added or removed by sentenceRead meanwhile. CPA/TCPA uses whichever ownship settings were
     * last set, which may still be null.
     */
    @Override
    public void providerUpdate(PositionEvent event) {

        for (Map.Entry<Integer, AisTarget> target : mTargets.entrySet()) {
            AisTarget aisTarget = target.getValue();

            aisTarget.calculateFormattedRangeInNautMiles(event);
            aisTarget.calculateBearing(event);
            aisTarget.calculateCpaTcpa(event, mOwnshipSettings);
        }
    }

    @Override
    public void processPOSG(NMEAPOS nmeapos) {

    }

    @Override
    public void processBroadcast(NMEAPOSBROADCAST nmeaposbroadcast) {

    }

    @Override
    public void setFirmwareFeatures(FirmwareFeatures firmwareFeatures) {

    }

    @Override
    public void onNewFreeRunSettingsResponse(FreeRunSettingsResponse freeRunSettingsResponse) {
        // Only the MMSI is taken from the response; a null response leaves the previous MMSI in
        // place.
        if(freeRunSettingsResponse != null) {
            mOwnshipMMSI = freeRunSettingsResponse.getMMSI();
        }
    }

    @Override
    public void targetsUpdated(AisTarget aisTarget, ConcurrentHashMap<Integer, AisTarget> aisTargets) {
        // not used here
    }

    /**
     * Called by a target after it changes; re-reports that target together with the full map.
     */
    @Override
    public void targetsUpdated(AisTarget aisTarget) {
        mFreeRunServerInterface.targetsUpdated(aisTarget, mTargets);
    }

    @Override
    public void targetDeleted(AisTarget aisTarget) {
        // The target's MMSI string is parsed back into the Integer map key, and the deleted target
        // is then reported with the map that no longer contains it.
        int id = Integer.parseInt(aisTarget.getmmsi());
        mTargets.remove(id);
        mFreeRunServerInterface.targetsUpdated(aisTarget, mTargets);
    }

    @Override
    public void onNewFirmwareFeaturesResponse(FirmwareFeatures firmwareFeatures) {

    }

    /**
     * Stops only the data source; targets and settings are kept.
     */
    public void stop() {
        mSimpleDataReader.stop();
    }

    @Override
    public void onNewBeaconAlert(int beaconAlertStatus) {
        //pass up to the free-run server
        mFreeRunServerInterface.onNewBeaconAlert(beaconAlertStatus);
    }

    @Override
    public void onGeneralSettingsChanged(GeneralSettings generalSettings) {

    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings ownshipSettings) {
        // Both this callback and setOwnshipSettings replace the settings that providerUpdate uses.
        mOwnshipSettings = ownshipSettings;
    }


    public void setOwnshipSettings(OwnshipSettings ownshipSettings) {
        mOwnshipSettings = ownshipSettings;
    }

    /**
     * Requires setCpaCallback to have been called before any target raises an alert.
     */
    @Override
    public void onNewCpaAlert(String cpaAlertTagId, String tcpaAlertTagId) {
        /* pass the alert ids on to the registered callback */
        mCpaCallback.onNewCpaAlert(cpaAlertTagId,tcpaAlertTagId);
    }

    public void setCpaCallback(OnNewCpaAlert cpaCallback) {
        mCpaCallback = cpaCallback;
    }
}
