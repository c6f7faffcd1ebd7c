// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served from Maven Central: a plain player that keeps
// its state and decodes nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public static void switchTargetView(Player player, PlayerView oldPlayerView, PlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) return;
        if (newPlayerView != null) newPlayerView.setPlayer(player);
        if (oldPlayerView != null) oldPlayerView.setPlayer(null);
    }
}
