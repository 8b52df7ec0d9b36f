/*
 * Background task that calls reconcileBeaconSerial on a given ServerCommsHelper with the tac,
 * serial, product name, product code and rakon values. It blocks its worker thread on the returned
 * Task and passes the JSON reply to onPostExecute on the UI thread. It calls the helper directly
 * rather than by reflection, so a signature change fails at compile time.
 */
package peldario.com.oceansignalsdk.networking.external;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public abstract class ReconcileBeaconsTask extends AsyncTask<Void, Void, JSONObject> {
    private final ServerCommsHelper serverCommsHelper;
    private final String tac;
    private final String serial;
    private final String productName;
    private final String productCode;
    private final String rakon;

    public ReconcileBeaconsTask(ServerCommsHelper serverCommsHelper, String tac, String serial,
                                String productName, String productCode, String rakon) {
        this.serverCommsHelper = serverCommsHelper;
        this.tac = tac;
        this.serial = serial;
        this.productName = productName;
        this.productCode = productCode;
        this.rakon = rakon;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            Task<JSONObject> task = serverCommsHelper.reconcileBeaconSerial(tac, serial,
                    productName, productCode, rakon);
            // Blocking is acceptable because doInBackground runs off the main thread.
            return Tasks.await(task);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Null means failure, and both outcomes are only printed to standard output.
        if (result != null) {
            // Handle the result on the UI thread
            System.out.println("Result: " + result);
        } else {
            System.out.println("Error occurred in reconcileBeaconSerial");
        }
    }
}
