/*
 * Bottom sheet that asks whether to delete a comment. showRemoveCommentDialog stores the comment
 * id in the fragment's arguments and shows it. onViewCreated reads the id back and wires two
 * buttons: one closes the sheet and runs RemoveCommentTask, the other only closes it. The caller
 * learns of a successful removal through the callback set with setRemoveCallback.
 */
package com.braririx.android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.api.task.RemoveCommentTask;

public class RemoveCommentDialogs {

    public static RemoveCommentDialogFragment showRemoveCommentDialog(final AppCompatActivity activity, final int commentId) {
        RemoveCommentDialogFragment removeCommentDialogFragment = RemoveCommentDialogFragment.withCommentId(commentId);

        removeCommentDialogFragment.show(activity.getSupportFragmentManager(), "remove_comment_dialog_fragment");

        return removeCommentDialogFragment;
    }

    public static class RemoveCommentDialogFragment extends BottomSheetDialogFragment {

        private Callback<Void>
                removeCallback;

        private View
            removeButton,
            cancelButton;

        private static RemoveCommentDialogFragment withCommentId(int commentId) {
            RemoveCommentDialogFragment removeCommentDialogFragment = new RemoveCommentDialogFragment();

            Bundle bundle = new Bundle();

            // The id is kept in the arguments so it survives the system re-creating the sheet.
            bundle.putInt("com.braririx.android.data.bundle.EXTRA_COMMENT_ID", commentId);

            removeCommentDialogFragment.setArguments(bundle);

            return removeCommentDialogFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_remove_comment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Bundle bundle = getArguments();

            if (bundle == null)
                return;

            // getInt gives 0 when the key is missing.
            final int
                    commentId = bundle.getInt("com.braririx.android.data.bundle.EXTRA_COMMENT_ID");

            removeButton = view.findViewById(R.id.dialog_remove_comment_wrapper);
            cancelButton = view.findViewById(R.id.dialog_remove_comment_close_wrapper);

            Activity activity = getActivity();

            // With no activity, both buttons stay without listeners and taps do nothing.
            if (activity == null)
                return;

            removeButton.setOnClickListener(v -> {
                // The sheet closes before the request is sent, so the task uses the view's context
                // and its result may arrive after the sheet is gone. A failure shows a toast; a
                // success goes to removeCallback if one was set.
                dismiss();

                new RemoveCommentTask(view.getContext(), commentId, result -> {
                    if (result == false) {
                        Toast.makeText(view.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (removeCallback != null)
                            removeCallback.onResult(null);
                    }
                }).execute();
            });

            cancelButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        /**
         * Set after show. A sheet re-created by the system starts without this callback, so a
         * removal then happens without notifying anyone.
         */
        public void setRemoveCallback(Callback<Void> removeCallback) {
            this.removeCallback = removeCallback;
        }

    }

}
