/*
 * Fills a dialog with a drop point's name and address. Directions hands a route address to
 * whichever app views it, and cancel only closes the dialog.
 */
package com.melnetec.KhClient.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspDroppoint;
import com.melnetec.KhClient.version.BaseDialog;

/**
 * Offers directions to a drop point: a maps app (or the browser) opens the route from where the
 * user is to the point's coordinates.
 */
public class MapDialog extends BaseDialog {

    /**
     * droppoint must be non-null. Its name and address are read now, and its coordinates are read
     * again on each tap.
     */
    public MapDialog(final Activity activity, int theme, final RspDroppoint droppoint) {
        super(activity, theme, R.layout.dialog_map);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.map_dialog_name_tv)).setText(droppoint.siteName);
        ((TextView) findViewById(R.id.map_dialog_address_tv)).setText(droppoint.siteAddr);
        findViewById(R.id.map_dialog_directions_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the route opens, so it is already gone when the user
                // returns.
                dismiss();
                // Only the destination is given, so the maps service starts the route from the
                // device's own location. For example, 11.55 and 104.92 become
                // destination=11.55,104.92.
                Uri route = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + droppoint.latitude + "," + droppoint.longitude);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, route));
            }
        });
        findViewById(R.id.map_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
