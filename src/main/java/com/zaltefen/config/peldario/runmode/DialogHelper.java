package com.zaltefen.config.peldario.runmode;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaltefen.config.peldario.R;

/**
 * Helper to easily display modal dialog message.
 * 
 */
public class DialogHelper
{

  private final Context mContext;
  private final Handler mUserInterfaceHandler;

  /**
   * Constructor
   * 
   * @param context the android context
   * @param looperHandler the handler which will allow to run the dialog in the right thread
   */
  public DialogHelper(Context context, Handler looperHandler)
  {
    mContext = context;
    mUserInterfaceHandler = looperHandler;
  }

  /**
   * Display a modal alert dialog
   * 
   * @param titleId The id of the title
   * @param messageId The id of the message
   */
  public void showDialogMessage(int titleId, int messageId, android.content.DialogInterface.OnClickListener onNegativeButton)
  {
    // The dialog cannot be cancelled, so it closes only through its single OK button. The listener
    // passed in runs when that positive button is pressed.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
    alertDialogBuilder.setTitle(titleId);
    alertDialogBuilder.setMessage(messageId);
    alertDialogBuilder.setPositiveButton(R.string.buttonOk, onNegativeButton);
    alertDialogBuilder.setCancelable(false);
    buildAndShowAlert(alertDialogBuilder);
  }

  /**
   * Display a modal alert dialog
   * 
   * @param titleId The id of the title
   * @param messageString The string of the message
   */
  public void showDialogMessage(int titleId, String messageString, android.content.DialogInterface.OnClickListener onNegativeButton)
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
    alertDialogBuilder.setTitle(titleId);
    alertDialogBuilder.setMessage(messageString);
    alertDialogBuilder.setPositiveButton(R.string.buttonOk, onNegativeButton);
    alertDialogBuilder.setCancelable(false);
    buildAndShowAlert(alertDialogBuilder);
  }

  /**
   * @param alertDialogBuilder the alert dialog builder
   */
  private void buildAndShowAlert(final AlertDialog.Builder alertDialogBuilder)
  {
    // The dialog is created and shown on the handler's thread, which must be the UI thread for
    // show() to work. The builder is captured here and used later, so callers must not change it
    // after this call.
    Runnable displayModalDialogRunnable = new Runnable()
    {

      @Override
      public void run()
      {

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // The message view exists only once show() has inflated the dialog, so centring must come
        // after show().
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
      }
    };
    // post() returns at once, so the dialog appears after this method has returned.
    mUserInterfaceHandler.post(displayModalDialogRunnable);
  }
}
