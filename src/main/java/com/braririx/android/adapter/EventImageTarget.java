package com.braririx.android.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.kennyc.view.MultiStateView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the loaded bitmap and only then switches the holder to content, so the row leaves its
 * loading state once an image has arrived, or without one once the image has failed.
 */
class EventImageTarget extends SimpleTarget<Bitmap> {

    final ExploreEventsAdapter.EventViewHolder holder;

    EventImageTarget(ExploreEventsAdapter.EventViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        holder.backgroundImageView.setImageBitmap(bitmap);
        holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
}
