package com.braririx.android.adapter;

import android.graphics.Bitmap;

import com.kennyc.view.MultiStateView;

import d.a.a.q.j.f_2;
import d.a.a.q.k.b;

/**
 * Shows the loaded bitmap and only then switches the holder to content, so the row leaves its
 * loading state once an image has arrived.
 */
class ArtistImageTarget extends f_2<Bitmap> {

    final ExploreEventsAdapter.EventViewHolder holder;

    ArtistImageTarget(ExploreEventsAdapter adapter, ExploreEventsAdapter.EventViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void d(Bitmap bitmap, b<? super Bitmap> transition) {
        holder.backgroundImageView.setImageBitmap(bitmap);
        holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
}
