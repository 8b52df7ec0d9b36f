/*
 * Base fragment whose exit check always allows leaving; creation adds nothing beyond the
 * superclass, so subclasses override canExit when they need a different answer.
 */
package com.zaltefen.config.peldario.beacon.config;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.customviews.CanExit;

public class BaseNfcFragment extends Fragment implements CanExit {

    private static final String TAG = "BaseNfcActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    /**
     * The builder is left untouched here, so no dialog content is set up.
     */
    @Override
    public boolean canExit(AlertDialog.Builder builder) {
        // By default the fragment is allowed to exit. Override when needed.
        return true;
    }
}
