/*
 * Picks up NFC tags while this activity is in the foreground and hands any ST25DV tag to the
 * shared view model for the firmware-update screens it hosts. onResume turns on foreground
 * dispatch with a pending intent aimed back at this same activity, and onPause turns it off.
 * onNewIntent pulls the Tag out of a discovery intent and gives it to TagDiscovery. TagDiscovery
 * reports back through onTagDiscoveryCompleted, which stores the tag in the model.
 */
package com.zaltefen.config.peldario.firmware.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

import peldario.com.oceansignalsdk.nfc.TagDiscovery;

/*
Firmware Update NFC Activity
 */
public class FirmwareUpdateActivity extends AppCompatActivity implements TagDiscovery.onTagDiscoveryCompletedListener {

    private static final String TAG = "NFC";

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;

    private ST25DVTag mNfcTag = null;

    private SharedFirmwareUpdateViewModel mModel;

    /**
     * Implementation of android lifecycle methods
     *
     * @param savedInstanceState instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Don't lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // SINGLE_TOP makes a tag intent reach onNewIntent on this running instance instead of
        // starting a new copy of the activity.
        Intent ii = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The pending intent must be mutable so the NFC service can add the tag extras to it.
        pendingIntent = PendingIntent.getActivity(this, 0, ii, PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // With null filters and null tech lists, foreground dispatch sends every tag to this
        // activity as ACTION_TAG_DISCOVERED.
        intentFiltersArray = null;
        techListsArray = null;
        // This is null on a device without NFC, which is why onPause and onResume check it first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The model is scoped to the activity, so fragments that ask for it through
        // requireActivity() get this same instance.
        mModel = new ViewModelProvider(this).get(SharedFirmwareUpdateViewModel.class);

    }

    /**
     * Method to Pause nfc adapter
     */
    @Override
    public void onPause() {
        super.onPause();
        // Android allows foreground dispatch only while the activity is resumed, so it is turned
        // off here, matching onResume.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Method to Resume nfc adapter
     */
    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
    }

    /**
     * Method to detect nfc tag
     *
     * @param intent nfc tag intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                // Now deal with the tag
                TagDiscovery task = new TagDiscovery(this);
                task.execute(tag);
            }
        }
    }

    @Override
    public void onTagDiscoveryCompleted(NFCTag tag, TagHelper.ProductID productId, STException exception) {

        // Only an ST25DV tag is kept; any other NFCTag type is treated as no tag.
        mNfcTag = (tag instanceof ST25DVTag) ? (ST25DVTag) tag : null;

        // A failed discovery or a tag that is not ST25DV only logs a message; the model keeps
        // whatever tag it was given before.
        if (mNfcTag == null) {
            Log.v(TAG, "TAG IS NULL");
        } else {
            Log.v(TAG, "TAG IS NOT NULL");
            mModel.putTag((ST25DVTag) tag);
        }
    }

}
