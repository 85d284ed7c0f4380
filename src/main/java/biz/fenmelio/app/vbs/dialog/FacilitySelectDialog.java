/*
 * Shows a list dialog of the names in the terminal_names array and saves the tapped item's
 * position as an int under FACILITY_PREF in the app settings preferences file. The stored value is
 * an index into that array, so it only points to the right facility while the array keeps its
 * order.
 */
package biz.fenmelio.app.vbs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import biz.fenmelio.app.vbs.R;

public class FacilitySelectDialog extends DialogFragment {
    /**
     * Preference key holding the selected facility's array index.
     */
    public static final String FACILITY_PREF = "current_facility";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Select facility");

        builder.setItems(R.array.terminal_names,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        // Record the facility setting in App Setting file
                        String preference_file =
                                getResources().getString(R.string.app_settings_name);
                        SharedPreferences settings =
                                getActivity().getSharedPreferences(preference_file,
                                        Context.MODE_PRIVATE);

                        SharedPreferences.Editor setter = settings.edit();
                        setter.putInt(FACILITY_PREF, which);
                        // commit writes synchronously, so the saved index is on disk before
                        // onClick returns.
                        setter.commit();
                    }
                });

        return builder.create();
    }

}
