/*
 * Shows the silent-mode help text in an alert dialog over this activity and finishes the activity
 * when the dialog is closed or dismissed.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import dz.condor.emergency.utils.Utility;

/**
 * This class defines help for silent usage of mobile..
 */


public class HelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utility.setWindowFlagPref(this);
        AlertDialog alertDialog = helpDialog();
        // helpDialog has already called show(), so the dialog's message view exists here and can
        // be left-aligned.
        TextView textView = ((TextView) alertDialog.findViewById(android.R.id.message));
        textView.setGravity(Gravity.LEFT);
        // Dismissing the dialog by any means ends the activity, so no empty screen stays behind.
        alertDialog.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }

        });
    }

    /**
     * Every key is reported as unhandled, and the default Activity key handling is not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Help dialog.
     *
     * @return the alert dialog
     */
    private AlertDialog helpDialog()
    {
        return new Builder(this).
                setIcon(R.drawable.ic_launcher).
                setTitle(getResources().getString(R.string.home_silent_mode)).
                setMessage(getResources().getString(R.string.help_silent_content)).
                setPositiveButton(getResources().getString(R.string.label_close), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        finish();
                    }
                }).
                show();
    }
}
