/*
 * Thin subclass of PlayerControlView that passes a default style attribute of 0 to the parent,
 * checks the context is non-null after construction, and forwards setVdoParamsGenerator unchanged.
 */
package com.ralronia.aegis.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welnevio.app.VdoPlayerControlView.VdoParamsGenerator;

import app.captions.PlayerControlView;

import kotlin.jvm.internal.Intrinsics;

public final class VdoPlayerControlView extends PlayerControlView {
    public VdoPlayerControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNull(context);
    }

    @Override
    public void setVdoParamsGenerator(VdoParamsGenerator generator) {
        super.setVdoParamsGenerator(generator);
    }
}
