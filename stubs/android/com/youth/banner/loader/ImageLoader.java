// Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry here): what puts one
// image of the list (a path, Uri, resource, ...) into the ImageView of its slide.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
