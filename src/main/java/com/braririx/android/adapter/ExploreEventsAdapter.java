/*
 * Binds a list of event cards, each showing a map image, title, optional location line, a
 * participation toggle and a nested row of users in common. The map image is fetched with Glide
 * after the row has a size, because its URL carries half the row's width and height. The toggle
 * flips the event's participation flag locally and sends the new value with ParticipateEventTask.
 * addEvents appends only events that are not already present and reports them as one inserted
 * range, and clear empties the list. Each holder keeps its current image target so a rebind can
 * cancel the earlier load.
 */
package com.braririx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ParticipateEventTask;
import com.braririx.android.analytics.AnalyticsLogger;
import com.braririx.android.model.Event;
import com.braririx.android.util.DarkMode;

import com.bumptech.glide.Glide;

import app.strings.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for event cards. Each row shows an event's name, an optional location line, a
 * participate toggle, and a horizontal list of users when the count in common is nonzero.
 */
public class ExploreEventsAdapter extends RecyclerView.Adapter<ExploreEventsAdapter.EventViewHolder> {

    /**
     * Rows are kept in insertion order. addEvents only appends events not already present, as
     * judged by Event.equals.
     */
    private ArrayList<Event> events = new ArrayList<>();

    static {
        // Runs once, when the class is first initialized, before any row is bound.
        StringDecoder.decode(-1304711303977L);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {

        // The Event is captured by the deferred image load and by the click listeners set below,
        // so they act on the event of this bind.
        final Event event = events.get(position);
        Context context = holder.itemView.getContext();

        // The row starts in the loading state on every bind, including when a recycled holder is
        // reused.
        holder.multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Deferred with post so the size is read on a later pass of the main loop, after the row
        // has had a chance to be laid out. Read straight away in onBindViewHolder, a new row's
        // width and height can still be 0.
        holder.itemView.post(() -> {

            // Truncating cast, so a 1081 by 400 pixel row gives 540 and 200.
            int halfWidth = (int) (holder.itemView.getWidth() / 2.0f);
            int halfHeight = (int) (holder.itemView.getHeight() / 2.0f);

            // Longitude comes before latitude in this URL, and the half size is placed after both.
            String imageUrl = StringDecoder.decode(-604631634729L) + event.getLongitude() + StringDecoder.decode(-1008358560553L) + event.getLatitude() + StringDecoder.decode(-1016948495145L) +
                    halfWidth + StringDecoder.decode(-1150092481321L) + halfHeight + StringDecoder.decode(-1188747186985L);
            // Dark mode adds one more decoded piece to the end of the same URL.
            if (DarkMode.isDarkMode(holder.itemView.getContext())) {
                imageUrl += StringDecoder.decode(-1248876729129L);
            }

            // Checked inside the deferred block because the activity can be destroyed between the
            // bind and this run. Glide refuses to start a load for a destroyed activity.
            if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                return;
            }
            // Cancels the holder's previous request so a recycled row cannot receive the image of
            // the event it showed before.
            Glide.with(holder.itemView.getContext()).clear(holder.imageTarget);
            holder.imageTarget = Glide.with(holder.itemView.getContext()).asBitmap().load(imageUrl).into(new EventImageTarget(holder));

        });

        // Black at alpha 100 of 255, about 39 percent opaque, used for both bottom views.
        @ColorInt int scrimColor = ColorUtils.setAlphaComponent(Color.BLACK, 100);
        holder.bottomScrimView.setAlpha(1.0f);
        holder.bottomScrimView.setImageTintList(ColorStateList.valueOf(scrimColor));

        holder.bottomMarginView.setAlpha(1.0f);
        holder.bottomMarginView.setImageTintList(ColorStateList.valueOf(scrimColor));

        holder.titleTextView.setText(event.getName());
        holder.titleTextView.setTextColor(Color.WHITE);

        // TextUtils.isEmpty hides the line for both null and "". Otherwise the value is shown,
        // with a date appended only when getTimeMillis is nonzero.
        if (TextUtils.isEmpty(event.getLocationName())) {
            holder.locationTextView.setVisibility(View.GONE);
        } else {
            holder.locationTextView.setVisibility(View.VISIBLE);
            String text = event.getLocationName();
            if (event.getTimeMillis() != 0) {
                // A new formatter is made on each bind, using the decoded pattern and the default
                // locale.
                @SuppressWarnings("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(-3336213289L), Locale.getDefault());
                String formattedDate = dateFormat.format(new Date(event.getTimeMillis()));
                // The formatted date is wrapped between two decoded pieces and appended after the
                // location name.
                text += StringDecoder.decode(-89235559209L) + formattedDate + StringDecoder.decode(-102120461097L);
            }
            holder.locationTextView.setText(text);
            holder.locationTextView.setTextColor(Color.WHITE);
            // Builds an implicit intent from getLatitude and getLongitude. If no installed app
            // handles it, an error toast is shown.
            holder.locationTextView.setOnClickListener(v -> {
                // Latitude comes first here, the reverse of the image URL order.
                Uri location = Uri.parse(StringDecoder.decode(-458602746665L) + event.getLatitude() + StringDecoder.decode(-480077583145L) + event.getLongitude());
                Intent mapIntent = new Intent(StringDecoder.decode(-488667517737L), location);
                try {
                    v.getContext().startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The MaterialButton is passed both as the button and as the label, since it is also a
        // TextView.
        updateParticipation(event, holder.participateButton, holder.participateButton);

        // With a zero count in common the nested list is hidden and keeps whatever adapter it had.
        // Otherwise every bind attaches a fresh horizontal layout manager and adapter.
        if (event.getParticipantsInCommonCount() == 0) {
            holder.usersInCommonRecyclerView.setVisibility(View.GONE);
        } else {
            holder.usersInCommonRecyclerView.setVisibility(View.VISIBLE);
            // Layout manager and adapter are replaced on every bind, so nothing from a recycled
            // row's nested list is reused.
            holder.usersInCommonRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            holder.usersInCommonRecyclerView.setAdapter(new EventUsersAdapter(event.getParticipantsInCommon()));
        }

    }

    /**
     * Label and action follow isParticipating. A tap sends the opposite value to ParticipateEventTask
     * and flips the local flag at once, without waiting for the result. It then rebinds the
     * listener so the next tap toggles back. A failed request only shows a toast; the flipped flag
     * is not restored.
     */
    private void updateParticipation(@NonNull Event event, MaterialButton participateButton, TextView participateLabel) {
        // Exactly one of the two listeners below is built, chosen by the current flag.
        final View.OnClickListener clickListener;
        if (event.isParticipating()) {
            participateLabel.setText(R.string.participating);
            clickListener = view -> {
                // The task is created with false to leave the event. Its callback shows a toast
                // only on failure, but logs the analytics event either way.
                ParticipateEventTask participateEventTask = new ParticipateEventTask(view.getContext(), event.getId(), false, success -> {
                    if (!success) {
                        Toast.makeText(view.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsLogger.logViewItem(view.getContext(), StringDecoder.decode(-282509087529L), StringDecoder.decode(-368408433449L));
                });
                participateEventTask.execute();
                // The flag is set after execute starts, not in the callback, so the label changes
                // before the request finishes.
                event.setParticipating(false);
                // Rebinding here swaps the label and the listener. For example, a participating
                // event shows participating; after a tap it shows participate, and the next tap
                // sends true.
                updateParticipation(event, participateButton, participateLabel);
            };
        } else {
            participateLabel.setText(R.string.participate);
            clickListener = view -> {
                // Mirror of the branch above, sending true to join.
                ParticipateEventTask participateEventTask = new ParticipateEventTask(view.getContext(), event.getId(), true, success -> {
                    if (!success) {
                        Toast.makeText(view.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsLogger.logViewItem(view.getContext(), StringDecoder.decode(-110710395689L), StringDecoder.decode(-196609741609L));
                });
                participateEventTask.execute();
                event.setParticipating(true);
                updateParticipation(event, participateButton, participateLabel);
            };
        }
        // Replaces any listener left on a recycled button.
        participateButton.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore_events, parent, false));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Null input is ignored. Only entries already in events are skipped, so duplicates within
     * newEvents itself are all appended.
     */
    public void addEvents(ArrayList<Event> newEvents) {

        if (newEvents == null) {
            return;
        }

        // Taken before appending, so it is the position of the first new row.
        int startIndex = getItemCount();

        ArrayList<Event> eventsToAdd = new ArrayList<>();

        for (Event event : newEvents) {
            // Each check scans the whole current list, so the cost grows with the existing size
            // times the number of new events.
            if (!events.contains(event)) {
                eventsToAdd.add(event);
            }
        }

        events.addAll(eventsToAdd);

        // With nothing new, the range has size 0.
        notifyItemRangeInserted(startIndex, eventsToAdd.size());

    }

    public void clear() {
        events.clear();
        // Every row is invalidated because positions are no longer meaningful after the list is
        // emptied.
        notifyDataSetChanged();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {

        final MultiStateView multiStateView;
        final ImageView backgroundImageView;
        final ImageView bottomScrimView;
        final ImageView bottomMarginView;
        final TextView titleTextView;
        final TextView locationTextView;
        final MaterialButton participateButton;
        final RecyclerView usersInCommonRecyclerView;
        /**
         * Not final, because each bind replaces it with the new Glide target so the next bind can
         * clear it.
         */
        EventImageTarget imageTarget;

        public EventViewHolder(View itemView) {

            super(itemView);

            multiStateView = itemView.findViewById(R.id.item_explore_events_multi_state_view);
            backgroundImageView = itemView.findViewById(R.id.item_explore_events_background_image_view);
            bottomScrimView = itemView.findViewById(R.id.item_explore_events_bottom_scrim);
            bottomMarginView = itemView.findViewById(R.id.item_explore_events_bottom_margin_view);
            titleTextView = itemView.findViewById(R.id.item_explore_events_title_text_view);
            locationTextView = itemView.findViewById(R.id.item_explore_events_location_text_view);
            participateButton = itemView.findViewById(R.id.item_explore_events_material_button);
            usersInCommonRecyclerView = itemView.findViewById(R.id.item_explore_events_users_in_common_recyclerview);

        }

    }

}
