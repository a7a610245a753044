// Stand-in for the maps SDK's Marker (not served by any registry here): a point on the map with a
// title and an icon. It shows as a small view (the icon, the title under it) that the map places
// and that fires the map's marker listener when tapped.
package com.google.android.libraries.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final TextView view;

    /** Made by the map stand-in's addMarker. */
    public Marker(Context context, MarkerOptions options) {
        position = options.position;
        title = options.title;
        view = new TextView(context);
        view.setText(title);
        view.setTextSize(10);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setClickable(true);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        Drawable drawable;
        if (icon != null) {
            drawable = new BitmapDrawable(view.getResources(), icon.bitmap);
        } else {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.RED);
            int size = Math.round(16 * view.getResources().getDisplayMetrics().density);
            pin.setSize(size, size);
            drawable = pin;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        view.requestLayout();
    }

    /** The view the map shows for this marker; its icon's bottom centre sits on the position. */
    public View getView() {
        return view;
    }

    /** The height of the icon above the title, for placing the view on its position. */
    public int getIconHeight() {
        Drawable icon = view.getCompoundDrawables()[1];
        return view.getPaddingTop() + (icon == null ? 0 : icon.getBounds().height());
    }
}
