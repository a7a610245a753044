// Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry here): the tap on a
// slide, with the slide's position in the image list (0 for the first).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
