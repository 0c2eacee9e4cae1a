// Stand-in for the maker's video (on demand) player (a renderer, not served and not rebuilt): it
// plays a URL as the live player stand-in does.
package com.wellevia.player.widget;

import android.content.Context;

public class WMVodPlayer extends WMLivePlayer {

    public WMVodPlayer(Context context) {
        super(context);
    }
}
