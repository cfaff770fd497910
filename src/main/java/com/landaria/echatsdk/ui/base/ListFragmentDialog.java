/*
 * Shows a two-item list and passes the tapped index to the listener given at construction.
 */
package com.landaria.echatsdk.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** The choice for a video: item 0 cancel, item 1 download. */
public class ListFragmentDialog extends DialogFragment {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener listener;

    public ListFragmentDialog() {
    }

    /**
     * The listener lives only in a field, so a fragment the system re-creates through the empty
     * constructor has none and drops taps.
     */
    public ListFragmentDialog(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"Cancel", "Download"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is 0 for Cancel and 1 for Download, following the setItems
                            // order.
                            listener.onClick(which);
                        }
                    }
                })
                .create();
    }
}
