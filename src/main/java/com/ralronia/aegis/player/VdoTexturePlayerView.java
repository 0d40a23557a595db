/*
 * Inflates the vdo_texture_player_view layout into this aspect-ratio frame and gives the
 * TextureView with id surface_view a SurfaceListener built with this view. The public player and
 * surface fields are not set here.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ralronia.aegis.R;

import androidx.media3.common.Player;

import app.player.AspectRatioFrameLayout2;

import playback.SurfaceListener;

public class VdoTexturePlayerView extends AspectRatioFrameLayout2 {
    public Player player;
    public Surface surface;

    public VdoTexturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.vdo_texture_player_view, this);
        ((TextureView) findViewById(R.id.surface_view)).setSurfaceTextureListener(new SurfaceListener(this));
    }
}
