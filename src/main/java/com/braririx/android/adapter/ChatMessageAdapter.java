/*
 * Shows a chat conversation, choosing one of four row layouts from who sent each message and
 * whether its text is a shared-post marker. Plain messages get tappable phone and link text, a
 * long press that copies the text, and a time of day. Post messages fetch the post by id in the
 * background and fill in its title, artist and artwork when the result comes back. The current
 * user's id is read once from stored preferences when the adapter is built. onBindViewHolder takes
 * the view type from getItemViewType, so a row's layout and the way it is bound agree.
 */
package com.braririx.android.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.kennyc.view.MultiStateView;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.braririx.android.R;
import com.braririx.android.api.task.PostFetchTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.ChatMessage;
import com.braririx.android.util.StringUtils;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.analytics.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatMessageViewHolder> {

    /**
     * Even values are the current user's rows and odd values the other person's. 2 and 3 are the
     * shared-post variants of 0 and 1.
     */
    private static final int VIEW_TYPE_CURRENT_USER = 0;
    private static final int VIEW_TYPE_OTHER_USER = 1;
    private static final int VIEW_TYPE_CURRENT_USER_SHARE = 2;
    private static final int VIEW_TYPE_OTHER_USER_SHARE = 3;

    /**
     * Held in display order; addMessages either appends to it or replaces it with a longer list.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private final int currentUserId;

    /**
     * Reads the stored "user_id" once. If it is not an integer text, Integer.parseInt throws and
     * no adapter is built.
     */
    public ChatMessageAdapter(Context context) {
        PrefsStore store = PrefsStore.getInstance();
        this.currentUserId = Integer.parseInt(store.getString(context, "user_id"));
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        int viewType = getItemViewType(position);
        boolean isPost = viewType == VIEW_TYPE_CURRENT_USER_SHARE || viewType == VIEW_TYPE_OTHER_USER_SHARE;

        if (isPost) {
            // After the prefix is removed, the whole text is an integer: "vibes_post_id:42" gives
            // 42, as getItemViewType takes only such texts for posts.
            int postId = Integer.parseInt(message.getText().replace("vibes_post_id:", ""));

            // The row shows its loading state and loses any click handler from an earlier bind
            // until this fetch answers. The tag marks which message the holder now shows.
            holder.postMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setTag(message);
            new PostFetchTask(holder.itemView.getContext(), postId, result -> {
                // A holder rebound to another message meanwhile is left to that message's fetch.
                if (holder.itemView.getTag() != message) return;
                // A null result, or one without a song, is shown as a deleted post with a fixed
                // picture and no click handler.
                boolean deleted = result == null || result.getSong() == null;
                if (deleted) {
                    holder.postMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    holder.postTitleText.setText(R.string.post_doesnt_exist);
                    holder.postSubtitleText.setText(R.string.post_has_been_deleted_or_not_available);
                    holder.postArtwork.setImageResource(R.drawable.intro_post_1);
                } else {
                    holder.postMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    holder.postTitleText.setText(result.getSong().getName());
                    holder.postSubtitleText.setText(result.getSong().getArtist());
                    ImageLoader.loadImage(holder.itemView.getContext(), result.getSong().getArtworkUrl(), bitmap -> {
                        if (holder.itemView.getTag() == message) holder.postArtwork.setImageBitmap(bitmap);
                    });

                    // The fetched post's song and user are passed to PostActivity as extras.
                    holder.itemView.setOnClickListener(view -> {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, PostActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", result.getSong())
                                .putExtra("com.braririx.android.data.bundle.EXTRA_USER", result.getUser());
                        context.startActivity(intent);
                    });
                }
            }).execute();
        } else {
            // Phone numbers and URLs become links coloured like the plain text and underlined.
            // These settings are applied again on each bind of a reused row.
            holder.autoLinkText.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
            holder.autoLinkText.setUrlModeColor(holder.autoLinkText.getTextColors().getDefaultColor());
            holder.autoLinkText.setPhoneModeColor(holder.autoLinkText.getTextColors().getDefaultColor());
            holder.autoLinkText.enableUnderLine();

            holder.autoLinkText.setAutoLinkOnClickListener((mode, text) -> {
                Intent intent;
                switch (mode) {
                    case MODE_PHONE:
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.fromParts("tel", text, null));
                        break;
                    case MODE_URL:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(text.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? text : "http://" + text));
                        break;
                    default:
                        return;
                }

                holder.itemView.getContext().startActivity(intent);
            });

            // set message text
            String text = message.getText();
            holder.autoLinkText.setAutoLinkText(StringUtils.unescapeQuotes(text));

            // The long press copies the stored text, not the quote-unescaped text shown in the
            // view. It returns true so the press is consumed.
            holder.itemView.setOnLongClickListener((view) -> {
                ClipboardManager clipboard = (ClipboardManager) view.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", message.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(view.getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();

                return true;
            });

            // The bubble may take up to 70% of the screen width, with the division done first in
            // integers: 1080 pixels give 1080 / 100 = 10, then 700.
            holder.autoLinkText.setMaxWidth(holder.autoLinkText.getContext()
                    .getResources().getDisplayMetrics().widthPixels / 100 * 70);
        }

        // set created time
        Date date = new Date(Long.valueOf(message.getTime() + "000"));
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);

        holder.timeText.setText(time);
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type has its own layout. Any other type throws, since getItemViewType only
        // returns the four known ones.
        int layoutResource;
        switch (viewType) {
            case VIEW_TYPE_CURRENT_USER:
                layoutResource = R.layout.item_chat_message_reader;
                break;
            case VIEW_TYPE_OTHER_USER:
                layoutResource = R.layout.item_chat_message_interlocutor;
                break;
            case VIEW_TYPE_CURRENT_USER_SHARE:
                layoutResource = R.layout.item_chat_message_reader_post;
                break;
            case VIEW_TYPE_OTHER_USER_SHARE:
                layoutResource = R.layout.item_chat_message_interlocutor_post;
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return new ChatMessageViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutResource, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // Only the marker followed by a post id is a post, and onBindViewHolder relies on this same
        // test.
        boolean isPost = message.getText().matches("vibes_post_id:\\d+");

        if (message.getSenderId() == currentUserId) {
            return isPost ? VIEW_TYPE_CURRENT_USER_SHARE : VIEW_TYPE_CURRENT_USER;
        } else {
            return isPost ? VIEW_TYPE_OTHER_USER_SHARE : VIEW_TYPE_OTHER_USER;
        }
    }

    /**
     * With type 1 the batch is appended after the held messages. With any other type the held
     * messages are appended to the passed list, which then becomes the adapter's list. The batch
     * therefore ends up in front, and the caller's list object is changed and kept. Either way the
     * whole list is redrawn.
     */
    public void addMessages(ArrayList<ChatMessage> messages, int type) {
        if (type == 1) {
            this.messages.addAll(messages);
        } else {
            messages.addAll(this.messages);
            this.messages = messages;
        }

        notifyDataSetChanged();
    }

    public ChatMessage getLastMessage() {
        // Returns null on an empty list, else the last message in display order.
        return messages.size() == 0 ? null : messages.get(getItemCount() - 1);
    }

    static class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        final AutoLinkTextView autoLinkText;
        final TextView timeText;
        final MultiStateView postMultiStateView;
        final ImageView postArtwork;
        final TextView postTitleText;
        final TextView postSubtitleText;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);

            autoLinkText = itemView.findViewById(R.id.chat_message_text_view);
            timeText = itemView.findViewById(R.id.chat_message_time_text_view);
            postMultiStateView = itemView.findViewById(R.id.chat_message_post_multi_state_view);
            postArtwork = itemView.findViewById(R.id.chat_message_post_artwork);
            postTitleText = itemView.findViewById(R.id.chat_message_post_title_text_view);
            postSubtitleText = itemView.findViewById(R.id.chat_message_post_subtitle_text_view);
        }
    }
}
