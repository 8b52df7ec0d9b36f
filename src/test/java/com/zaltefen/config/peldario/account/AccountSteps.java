package com.zaltefen.config.peldario.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a user does on the account screens: the pop-up menu, the account form, dialogs, SMS and e-mail. */
final class AccountSteps {
    private AccountSteps() {
    }

    /** Opens the pop-up menu from the bottom navigation's menu item and taps one of its entries. */
    static void popUp(Activity activity, int entry) throws Exception {
        View popUp = activity.findViewById(R.id.popUpMenu);
        activity.findViewById(R.id.menu).performClick();
        AppRun.waitFor(() -> popUp.getVisibility() == View.VISIBLE);
        activity.findViewById(entry).performClick();
        AppRun.waitFor(() -> true);
    }

    static String popUpText(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.id.popUpMenu).findViewById(id)).getText().toString();
    }

    /** The account form shown over the home screen, once its spinners are filled. */
    static View accountForm(Activity activity) throws Exception {
        AppRun.waitFor(() -> form(activity) != null
                && form(activity).findViewById(R.id.ScrollViewAccount).getVisibility() == View.VISIBLE);
        return form(activity);
    }

    private static View form(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void choose(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
    }

    /** Fills the sign-up form and sends it. */
    static void signUp(Activity activity, String email, String password) throws Exception {
        popUp(activity, R.id.signUp);
        View form = accountForm(activity);
        type(form, R.id.editText_email, email);
        type(form, R.id.editText_email_confirm, email);
        type(form, R.id.editText_password, password);
        type(form, R.id.editText_first_name, "Ann");
        type(form, R.id.editText_last_name, "Sailor");
        choose(form, R.id.spinner_Country, 15);
        choose(form, R.id.spinner_vessel_type, 1);
        choose(form, R.id.spinner_boat_use, 1);
        form.findViewById(R.id.button_signIn).performClick();
        AppRun.waitFor(() -> true);
    }

    /** Fills the sign-in form (email and password) and sends it. */
    static void signIn(View form, String email, String password) throws Exception {
        type(form, R.id.editText_email, email);
        type(form, R.id.editText_password, password);
        form.findViewById(R.id.button_signIn).performClick();
        AppRun.waitFor(() -> true);
    }

    static boolean dialogShowing() {
        return showing() != null;
    }

    /** The dialog on top: the last shown one that is still showing. */
    private static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The texts of the dialog on screen (empty when none is showing). */
    static List<String> dialogTexts() throws Exception {
        AppRun.waitFor(AccountSteps::dialogShowing);
        return AppRun.texts(showing().getWindow().getDecorView());
    }

    /** Types into the text field of the dialog on screen. */
    static void dialogType(String text) throws Exception {
        AppRun.waitFor(AccountSteps::dialogShowing);
        find(showing().getWindow().getDecorView(), EditText.class, null).setText(text);
    }

    /** Presses the button of the dialog on screen that shows this text. */
    static void press(String text) throws Exception {
        AppRun.waitFor(AccountSteps::dialogShowing);
        Dialog dialog = showing();
        View button = find(dialog.getWindow().getDecorView(), TextView.class, text);
        if (button == null) throw new AssertionError("no button " + text + " in " + dialogTexts());
        button.performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last SMS code the phone received (the sign-in service's log). */
    static String smsCode() {
        return last("PhoneAuthProvider", "verification code (\\d{6})");
    }

    /** The code of the last verification link mailed (the sign-in service's log). */
    static String verificationLink() {
        return last("FirebaseAuth", "Verification e-mail to .*: oobCode=(\\w+)");
    }

    private static String last(String tag, String regex) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            Matcher m = Pattern.compile(regex).matcher(item.msg);
            if (m.find()) found = m.group(1);
        }
        return found;
    }
}
