/*
 * Holds one activity for showing alert dialogs. setActivity has to run first. showDialog posts the
 * building of the dialog to that activity's UI thread, so it can be called from any thread.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds system dialogs on the game activity's UI thread.
 */
public class SystemUIUtil {
    private static Activity s_activity = null;

    public static void setActivity(Activity activity) {
        s_activity = activity;
    }

    /**
     * An empty or null negative text leaves the dialog with the positive button only.
     */
    public static void showDialog(final String title, final String msg, final String posText,
                                  final DialogInterface.OnClickListener posListener, final String negText,
                                  final DialogInterface.OnClickListener negListener, final boolean cancelable) {
        // The arguments are final so the posted runnable can read them after showDialog has
        // returned.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(s_activity);
                builder.setTitle(title);
                builder.setMessage(msg);
                // A null listener still leaves a button that just dismisses the dialog.
                builder.setPositiveButton(posText, posListener);
                if (negText != null && !negText.equals("")) {
                    builder.setNegativeButton(negText, negListener);
                }
                // With cancelable false, the back key and outside taps do not close the dialog.
                builder.setCancelable(cancelable);
                builder.create().show();
            }
        });
    }
}
