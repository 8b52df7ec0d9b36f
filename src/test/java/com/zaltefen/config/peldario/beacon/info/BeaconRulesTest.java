/*
 * Checks the beacon data rules first directly, then through the screens. The database classes are
 * fed the byte layouts BeaconTag builds and must read back the planted values, also after a Parcel
 * round trip. Result processors, the beacon-number extractor and the MOB2 battery calculator are
 * checked with fixed inputs. Three app runs confirm which battery image and test result the
 * statistics and results tabs show.
 */
package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import EvmeMex.beacon.info.Mob2BeaconBatteryTimeCalculator;
import EvmeMex.beacon.info.testresults.gnss.SartGnssTestResultsProcessor;
import EvmeMex.beacon.info.testresults.selftest.Plb3SelfTestResultsProcessor;
import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.Mob2BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.Plb3BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.SartBeaconDatabase;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconSelfTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

/** The rules the beacon jobs rest on: database layouts, test-result processors, statistics figures. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    @Test
    public void databasesReadTheirLayouts() throws Exception {
        // The layout puts tac 12 at offset 11, product code 7 at 103 and absolute power-on time
        // 7200 at 61, which the getters below must return; the short 7 comes back as the
        // zero-padded "007".
        Plb3BeaconDatabase plb3 = new Plb3BeaconDatabase(BeaconTag.plb3("12345678", 12, 1, 0), UserLevel.STANDARD_CUSTOMER);
        assertEquals("PLB3", plb3.getProductName());
        assertEquals("12345678", plb3.getSerialNumber());
        assertEquals(12, plb3.getTac());
        assertEquals("007", plb3.getProductCode());
        assertEquals(7200, plb3.getAbsolutePowerOnTime());
        assertEquals(45, plb3.getGnsstestGnssFix().getTimeToFirstFix());
        // The fix written at offset 111 stores latitude 51_500_000 four bytes in.
        assertEquals(51_500_000, plb3.getGnsstestGnssFix().getLatitude());

        // A copy through a parcel keeps the GNSS test fix.
        assertEquals(51_500_000, throughParcel(plb3, Plb3BeaconDatabase.CREATOR).getGnsstestGnssFix().getLatitude());

        Mob2BeaconDatabase mob2 = new Mob2BeaconDatabase(BeaconTag.mob2("M200", "87654321", 235000001, 0x1B), UserLevel.STANDARD_CUSTOMER);
        assertEquals("M200", mob2.getProductName());
        assertEquals(235000001, mob2.getMmsi());
        assertEquals("0", mob2.getGroupMMSI());
        assertEquals(Mob2BeaconDatabase.TAC_NOT_AVAILABLE, mob2.getTac());
        assertEquals(90, mob2.getTotalGnssTestTimeInSec());   // 90 000 ms
        // The update area is bytes 228 through 249 of the layout, 22 in all.
        assertEquals(22, mob2.getUpdateableMemoryArea().length);
        // Time to first fix 33 is the short at offset 102, and it survives the Parcel copy.
        assertEquals(33, throughParcel(mob2, Mob2BeaconDatabase.CREATOR).getGnsstestGnssFix().getTimeToFirstFix());
        // Worked padding: 23456789 has eight digits and comes back as the nine-character
        // 023456789.
        mob2.setGroupMMSI(23456789);
        assertEquals("023456789", mob2.getGroupMMSI());

        // The SART's GNSS test status and fix are its own, not the self test's.
        SartBeaconDatabase sart = new SartBeaconDatabase(BeaconTag.sart("ABC12345", 1, 0), UserLevel.STANDARD_CUSTOMER);
        assertEquals("S200", sart.getProductName());
        assertEquals(1, sart.getGnssTestStatus());
        assertEquals(0, sart.getSelfTestStatus());
        // The SART layout holds two fixes: the GNSS test fix at 63 with latitude 40_000_000 and
        // the self-test fix at 87 with latitude 0, so this value shows which fix is read.
        assertEquals(40_000_000, sart.getGnsstestGnssFix().getLatitude());
        assertEquals(4, sart.getBatteryMonth());
    }

    /**
     * Writes the object into a fresh Parcel and builds a new one back through its CREATOR.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding, createFromParcel would read
        // from past the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void testResultProcessorsAndBeaconNumber() {
        // PLB3 self test: bit 1 passes; status 0 means no result; failures are named.
        assertTrue(new Plb3SelfTestResultsProcessor(1).hasTestPassed());
        assertEquals("", new Plb3SelfTestResultsProcessor(1).getErrorMessage());
        assertEquals("No result - try again", new Plb3SelfTestResultsProcessor(0).getErrorMessage());
        assertEquals("battery power too low,", new Plb3SelfTestResultsProcessor(32).getErrorMessage());
        // 33 is 32 plus the pass bit 1, so the battery flag is reported even with the pass bit
        // set.
        assertTrue(new Plb3SelfTestResultsProcessor(33).isBatteryLow());
        // SART GNSS test: a pass reports no failure, 0 is the general failure.
        assertTrue(new SartGnssTestResultsProcessor(1).hasTestPassed());
        assertEquals("", new SartGnssTestResultsProcessor(1).getErrorMessage());
        assertEquals("General failure detected", new SartGnssTestResultsProcessor(0).getErrorMessage());
        // 0x28 sets the two bits 0x20 and 0x08, and the message names two failures joined by a
        // comma.
        assertEquals("AIS lock failure, Battery failure", new SartGnssTestResultsProcessor(0x28).getErrorMessage());
        // The Baudot digit '3' in a user protocol message is beacon number 3.
        int[] message = new int[18];
        // Only element 9 is non-zero; the other 17 entries stay 0.
        message[9] = 8;
        assertEquals(3, DataExtractors.getBeaconNumber(message));
        // MOB2 battery: capacity less ignition drain (capped at the full drain) less quiescent drain.
        assertEquals(8f, Mob2BeaconBatteryTimeCalculator.getActiveOnHours(5, 36000, 3600, 7200, 10), 0.001f);
        // Only the first argument differs from the call above: 5 gives 8 hours and 12 gives 7.
        assertEquals(7f, Mob2BeaconBatteryTimeCalculator.getActiveOnHours(12, 36000, 3600, 7200, 10), 0.001f);
    }

    @Test
    public void mob2StatisticsJudgeTheBatteryByTheNewestTestResult() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        // The test result below sits under a key of a dash and zeros, which sorts before keys
        // pushed later, so it counts as the oldest.
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        // An old self test reported a low battery; the beacon's own tests (sent on reading) passed.
        FirebaseDatabase.getInstance().getReference("BEACON/BEACONDATA/MOB2/12345678/TESTRESULTS/-0000000000000000000")
                .setValue(new BeaconTestResult(new BeaconSelfTestResult(0x18, 2900, 0, 0, 0, 20)));
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 235000001, 0x19));
        BeaconRun.deliver(controller, message);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        BeaconRun.idle(1000);
        ImageView battery = activity.findViewById(R.id.batteryLifeImage);
        // The drawable is matched by the resource id it was created from, read through its
        // Robolectric shadow.
        assertEquals(R.drawable.battery_med, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mob2StatisticsWithNoTestResultStillShowTheBatteryEstimate() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        // The server holds this reading already, so the beacon's tests are not sent again and no
        // test result is listed.
        FirebaseDatabase.getInstance().getReference("BEACON/BEACONDATA/MOB2/12345678/GENERAL")
                .setValue(new BeaconGeneralStatistics(9000, 5000, (short) 6, (short) 3, 40, 90,
                        BeaconGeneralStatistics.packBatteryEstimateAndReplacementCount((short) 90, 0)));
        // The stored statistics above carry the figures this mob2 layout holds: 9000 and 5000
        // power-on times, 6 self tests, 3 GNSS tests, and 40 s and 90 s of test time (40_000 and
        // 90_000 ms in the layout).
        BeaconRun.deliver(controller, BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 235000001, 0x19)));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        BeaconRun.idle(1000);
        // With no test result listed, the battery image must still be visible, fed by the stored
        // estimate.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryLifeImage).getVisibility());
    }

    @Test
    public void sartGnssTestResultIsTheBeaconsGnssTest() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("S200", "ABC12345");
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.sart("ABC12345", 1, 0));
        // GNSS status 1 and self-test status 0 are planted, so a Pass row reflects the GNSS test's
        // status, not the self test's.
        BeaconRun.deliver(controller, message);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        BeaconRun.idle(1000);
        ListView list = activity.findViewById(R.id.list);
        // Tab 2 lists the results; the first row's three texts are the test's name, its verdict
        // and a View entry.
        assertEquals(List.of("GNSS test", "Pass", "View"), AppRun.texts(list).subList(0, 3));
    }
}
