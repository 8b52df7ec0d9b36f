/*
 * Single-method contract that takes an AlertDialog builder and answers with a boolean.
 */
package com.zaltefen.config.peldario.customviews;

import androidx.appcompat.app.AlertDialog;

public interface CanExit {
    boolean canExit(AlertDialog.Builder alert);
}
