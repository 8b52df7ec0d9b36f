/*
 * Background task that asks the server helper to delete a beacon record and blocks its worker
 * thread until the reply arrives. doInBackground finds a deleteBeacon method taking four Strings
 * on the supplied class by reflection, then invokes it statically with the tac, serial, product
 * name and product code. It waits on the returned Task. onPostExecute then receives the JSON
 * reply, or null, on the UI thread.
 */
package peldario.com.oceansignalsdk.networking.external;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class DeleteBeaconTask extends AsyncTask<Void, Void, JSONObject> {
    private final Class<ServerCommsHelper> serverCommsHelperClass;
    private final String tac;
    private final String serial;
    private final String productName;
    private final String productCode;

    public DeleteBeaconTask(Class<ServerCommsHelper> serverCommsHelperClass, String tac, String serial,
                            String productName, String productCode) {
        this.serverCommsHelperClass = serverCommsHelperClass;
        this.tac = tac;
        this.serial = serial;
        this.productName = productName;
        this.productCode = productCode;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // Because of reflection, a missing method, a wrong signature or a non-static method is
            // found only at run time. Any such failure, like a server error, lands in the catch
            // below and yields null.
            Method method = serverCommsHelperClass.getMethod("deleteBeacon", String.class, String.class, String.class, String.class);
            Task<JSONObject> task = (Task<JSONObject>) method.invoke(null, tac, serial, productName, productCode);
            // Blocking on the Task is acceptable here because doInBackground runs off the main
            // thread.
            return Tasks.await(task);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null result stands for every failure caught in doInBackground. Both outcomes are only
        // printed to standard output.
        if (result != null) {
            // Handle the result on the UI thread
            System.out.println("Result: " + result);
        } else {
            System.out.println("Error occurred in DeleteBeaconTask");
        }
    }
}
