/*
 * Builds a non-cancelable alert saying no radio station was found. Its OK button dismisses the
 * alert and calls onBackPressed on the given activity, which leaves that screen. The caller must
 * show the returned Dialog.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class NoStationDialog {

    /**
     * mContext supplies the dialog theme and message text. mAct is the activity that OK backs out
     * of.
     */
    private Context mContext;
    private Activity mAct;

    public NoStationDialog(Context ctx, Activity act) {
        mContext = ctx;
        mAct = act;
    }

    public Dialog showNoStationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setMessage(mContext.getResources().getString(R.string.noradiostationfound));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mAct.onBackPressed();
            }
        });
        return builder.create();
    }

}
