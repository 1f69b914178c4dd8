/*
 * Shows a bottom sheet that lists users and reports which one was tapped and when the sheet
 * closes. showFeedPeopleDialog packs the users into the fragment's arguments and shows it, and
 * onViewCreated builds the list from those arguments. Callers attach callbacks to the returned
 * fragment after the call; the callbacks are read only at tap or dismiss time.
 */
package com.braririx.android.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.User;
import com.braririx.android.adapter.ExplorePeopleAdapter;

import java.util.ArrayList;

public class FeedPeopleDialogs {

    public static FeedPeopleDialogFragment showFeedPeopleDialog(final AppCompatActivity activity, ArrayList<User> users) {
        // The users travel in the arguments bundle as Parcelables, so a sheet the system
        // re-creates still finds its list.
        FeedPeopleDialogFragment feedPeopleDialogFragment = FeedPeopleDialogFragment.withUsers(users);

        feedPeopleDialogFragment.show(activity.getSupportFragmentManager(), "feed_people_dialog_fragment");

        return feedPeopleDialogFragment;
    }

    public static class FeedPeopleDialogFragment extends BottomSheetDialogFragment {

        private Callback<Void>
            dismissCallback;

        private Callback<User>
            userSelectedCallback;

        private RecyclerView
            recyclerView;

        private static FeedPeopleDialogFragment withUsers(ArrayList<User> users) {
            FeedPeopleDialogFragment feedPeopleDialogFragment = new FeedPeopleDialogFragment();

            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList("com.braririx.android.data.bundle.EXTRA_USERS", users);

            feedPeopleDialogFragment.setArguments(bundle);

            return feedPeopleDialogFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_feed_people, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Missing arguments, a missing list or a detached fragment each leave the sheet
            // showing its layout with no list adapter.
            Bundle bundle = getArguments();

            if (bundle == null)
                return;

            ArrayList<User>
                    users = bundle.getParcelableArrayList("com.braririx.android.data.bundle.EXTRA_USERS");

            if (users == null)
                return;

            Activity activity = getActivity();

            if (activity == null)
                return;

            recyclerView = view.findViewById(R.id.feed_people_list_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new ExplorePeopleAdapter(activity, users, user -> {
                // The sheet closes before the pick is reported. dismiss() also leads to onDismiss,
                // so dismissCallback runs for a pick too, not only for a swipe or back press.
                dismiss();
                // A sheet re-created by the system has no callbacks; the tap then only closes it.
                if (userSelectedCallback != null)
                    userSelectedCallback.onResult(user);
            }));
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // The dismiss callback is passed null because it carries no value.
            if (dismissCallback != null)
                dismissCallback.onResult(null);
        }

        public void setDismissCallback(Callback<Void> dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        public void setUserSelectedCallback(Callback<User> userSelectedCallback) {
            this.userSelectedCallback = userSelectedCallback;
        }

    }

}
