/*
 * Binds a list of ChatMessage objects to a RecyclerView chat screen, choosing one of nine row
 * layouts per message: a date title, a rating prompt, a star survey, and sent or received text,
 * image and video rows. getItemViewType maps each message to a type number, onCreateViewHolder
 * inflates the matching layout from layoutByViewType and builds a holder, and onBindViewHolder
 * casts the holder back and calls its bind. Sent image and video holders are also recorded per
 * message, so upload progress posted through postUpdateStatus can reach the visible row on the UI
 * thread; onViewRecycled, removeItem and completed uploads drop those records. Row clicks open the
 * store, photo and video screens, or report ratings and survey results to the server.
 */
package com.alvolor.helpchatter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter uses the raw ViewHolder type, so each holder reaching onBindViewHolder must be the
 * class onCreateViewHolder built for its type number, or the cast there throws ClassCastException.
 */
public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Used by the inner holders to resolve colors, build intents and start activities; the
     * inflater takes its context from the parent view instead.
     */
    public Context context;
    /**
     * Receives row callbacks: skip-resume marking before media screens open, and removal of
     * pending sends.
     */
    public HelpchatterActivity activity;

    /**
     * Held as given, not copied. removeItem changes it directly and every position RecyclerView
     * passes in indexes it, so changes made elsewhere need a matching notify call.
     */
    public List<ChatMessage> messages;
    /**
     * Holds only the holders of view types 11 and 12, added in onBindViewHolder. Lookups go
     * through ChatMessage equals and hashCode. Entries are dropped on recycle, on removal, or when
     * an upload completes with a non-zero id.
     */
    public Map<ChatMessage, RecyclerView.ViewHolder> viewHoldersByMessage;
    /**
     * Keys are the type numbers returned by getItemViewType; a type missing here makes
     * onCreateViewHolder return null.
     */
    public Map<Integer, Integer> layoutByViewType;
    /**
     * Elapsed-realtime milliseconds of the last posted status update, 0 until the first one; read
     * only by postUpdateStatus.
     */
    public long lastUploadTime;

    /**
     * Row asking the user to rate the app. An action value of 1 keeps its button blue; any other
     * value shows it gray.
     */
    public class AskRatingViewHolder extends RecyclerView.ViewHolder {
        public TextView bodyText;
        public Button reviewButton;

        public AskRatingViewHolder(View itemView) {
            super(itemView);

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            reviewButton = itemView.findViewById(R.id.button_review);
        }

        /**
         * Rewrites the body text, styles the button from the current action, then installs a click
         * listener for this message, replacing the one left by an earlier bind of a reused holder.
         */
        public void bind(ChatMessage m) {
            applyAppName(m);
            applyButtonStyle(m);
            reviewButton.setOnClickListener((view) -> onReviewClick(m, view));
        }

        private void onReviewClick(ChatMessage m, View i) {
            openAppStore(m);
        }

        /**
         * With an empty store link it only logs. Otherwise the event is tagged only while action
         * is 1, then action becomes 2 and is saved before the refresh. Every later bind therefore
         * shows the gray button, and a second press opens the store without tagging again.
         */
        public final void openAppStore(ChatMessage m) {
            String appStoreLink = Helpchatter.getInstance().getAppStoreLink();
            if (!appStoreLink.isEmpty()) {
                // Clicked by user
                if (m.getAction() == 1) {
                    ServerApiHelper.getInstance().tagEvent("_default_rating", "{}");
                }

                // Mark action
                m.setAction(2);
                ChatMessageStore.getInstance().save(m);

                // Rebinds every row, so applyButtonStyle sees the new action value 2.
                notifyDataSetChanged();

                Intent reviewAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
                context.startActivity(reviewAppIntent);
            } else {
                Helpchatter.getInstance().logError("MessageListAdapter.AskRatingMessageHolder: Open app store error! appStoreLink=null");
            }
        }

        /**
         * Works on the text the view holds at bind time, not on the message, which is not read. A
         * reused holder whose placeholder was already replaced is left unchanged.
         */
        public final void applyAppName(ChatMessage m) {
            String appName = Helpchatter.getInstance().getAppName();
            String originalString = bodyText.getText().toString();
            String finalString = originalString.replace("{app_name}", appName);
            bodyText.setText(finalString);
        }

        /**
         * Action 1 gets the blue selector text and blue background. Every other value, including
         * the 2 set by openAppStore, gets the gray color and gray background.
         */
        public final void applyButtonStyle(ChatMessage m) {
            if (m.getAction() == 1) {
                // Blue rounded button
                reviewButton.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_blue_text_button));
                reviewButton.setBackgroundResource(R.drawable.rounded_rectangle_blue_button);
            } else {
                // Gray rounded button
                int colorGray = ContextCompat.getColor(context, R.color.colorCameraIcon);
                reviewButton.setTextColor(colorGray);
                reviewButton.setBackgroundResource(R.drawable.rounded_rectangle_gray_button);
            }
        }
    }

    /**
     * Five-star survey row. setActivity must run before any click, since ratings and results are
     * handed back through activity.addMessage; onCreateViewHolder does this for type 3.
     */
    public class ChatSurveyViewHolder extends RecyclerView.ViewHolder {
        public HelpchatterActivity activity;
        public TextView bodyText;
        /**
         * Index 0 holds star 1 through index 4 for star 5; bindStarButtons and bindRatingState
         * both depend on this order.
         */
        public List<ImageButton> starButtons;
        public TextView starResultText;
        public Button feedbackButton;
        public Space conversationSpace;
        public Button newConversationButton;

        // RateUs
        public ConstraintLayout rateUsLayout;
        public Button rateUsButton;

        public ChatSurveyViewHolder(View itemView) {
            super(itemView);

            // Init
            this.starButtons = new ArrayList<>();

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            starButtons.add(itemView.findViewById(R.id.button_star1));
            starButtons.add(itemView.findViewById(R.id.button_star2));
            starButtons.add(itemView.findViewById(R.id.button_star3));
            starButtons.add(itemView.findViewById(R.id.button_star4));
            starButtons.add(itemView.findViewById(R.id.button_star5));
            starResultText = itemView.findViewById(R.id.text_star_result);
            feedbackButton = itemView.findViewById(R.id.button_feedback);
            conversationSpace = itemView.findViewById(R.id.space_conversation);
            rateUsLayout = itemView.findViewById(R.id.layout_rate_us);
            rateUsButton = itemView.findViewById(R.id.button_rate_us);
            newConversationButton = itemView.findViewById(R.id.button_new_conversation);
        }

        public void setActivity(HelpchatterActivity activity) {
            this.activity = activity;
        }

        /**
         * Order matters only in grouping: text first, then visibilities and star images from the
         * rating, then enabled state and star listeners from the answered flag, then the rate-us
         * and survey button listeners.
         */
        public void bind(ChatMessage m) {
            // Apply AppName
            updateAppName(m);

            // Data binding
            bindRatingState(m);
            bindStarButtons(m);

            // Rate us listener
            setRateUsListener(m);
            setSurveyClickListeners(m);
        }

        /**
         * Ignored once answered. Otherwise the rating is stored and the message handed to the
         * activity before the server call, so the row updates at once. A failed call is only
         * logged and the local rating stays. The message is not marked answered here, so the stars
         * stay clickable and the user can rerate until submitSurvey succeeds.
         */
        public final void applyRating(ChatMessage m, int rating) {
            // If message is already answered, do nothing
            if (m.isAnswered() == true) {
                return;
            }

            // Apply rating to message and refresh
            m.setRating(rating);
            activity.addMessage(m);

            // Make a server API call
            ServerApiHelper.getInstance().ratingConversation(m.getChatSurvey(), m.getId(), (isSuccess, rawData) -> {
                if (isSuccess != true) {
                    Helpchatter.getInstance().logError("MessageListAdapter.ChatSurveyHolder: ratingConversation failed! chatSurvey=" + m.getChatSurvey() + ",data=" + rawData);
                }
            });
        }

        private void onStarClick(ChatMessage m, int rating, View i) {
            applyRating(m, rating);
        }

        /**
         * Sends the same ratingConversation request as applyRating. Answered state is set only by
         * onSurveySubmitted after success, so a failed call leaves the survey open and the next
         * press sends again.
         */
        public final void submitSurvey(ChatMessage m) {
            // If message is already answered, do nothing
            if (m.isAnswered() == true) {
                return;
            }

            // Make a server API call
            ServerApiHelper.getInstance().ratingConversation(m.getChatSurvey(), m.getId(), (isSuccess, rawData) -> onSurveySubmitted(m, isSuccess, rawData));
        }

        private void onSurveyButtonClick(ChatMessage m, View i) {
            submitSurvey(m);
        }

        /**
         * On success it marks the survey answered and hands the message to the activity. The next
         * bind then disables the stars and grays the buttons.
         */
        private void onSurveySubmitted(ChatMessage m, boolean isSuccess, String rawData) {
            // On failure
            if (isSuccess != true) {
                Helpchatter.getInstance().logError("MessageListAdapter.ChatSurveyHolder: handleFinishSurveyAction failed! chatSurvey=" + m.getChatSurvey() + ",data=" + rawData);
                return;
            }

            m.markSurveyAnswered();
            activity.addMessage(m);
        }

        /**
         * Same placeholder replacement as AskRatingViewHolder.applyAppName, on this row's body
         * text.
         */
        public final void updateAppName(ChatMessage m) {
            String appName = Helpchatter.getInstance().getAppName();
            String originalString = bodyText.getText().toString();
            String finalString = originalString.replace("{app_name}", appName);
            bodyText.setText(finalString);
        }

        /**
         * Unlike openAppStore, this neither changes nor saves the message. The event is tagged
         * only while the survey is unanswered, and the store opens on every press when a link is
         * set.
         */
        private void onRateUsClick(ChatMessage m, View i) {
            String appStoreLink = Helpchatter.getInstance().getAppStoreLink();
            if (!appStoreLink.isEmpty()) {
                // Clicked by user
                if (m.isAnswered() != true) {
                    ServerApiHelper.getInstance().tagEvent("_default_rating", "{}");
                }

                Intent reviewAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
                context.startActivity(reviewAppIntent);
            } else {
                Helpchatter.getInstance().logError("MessageListAdapter.ChatSurveyHolder: Open app store error! appStoreLink=null");
            }
        }

        public final void setRateUsListener(ChatMessage m) {
            rateUsButton.setOnClickListener((view) -> onRateUsClick(m, view));
        }

        /**
         * Each press submits the survey for this message; once it has succeeded, submitSurvey
         * returns early and later presses do nothing.
         */
        public final void setSurveyClickListeners(ChatMessage m) {
            // Both buttons use the same click listener
            View.OnClickListener onSurveyClick = (view) -> onSurveyButtonClick(m, view);
            feedbackButton.setOnClickListener(onSurveyClick);
            newConversationButton.setOnClickListener(onSurveyClick);
        }

        /**
         * Star n gets rating n, so tapping the third button applies rating 3. finalRating copies
         * the counter because the lambda needs an effectively final value. For answered surveys
         * the buttons are disabled rather than cleared, so listeners from an earlier bind stay
         * attached.
         */
        public final void bindStarButtons(ChatMessage m) {
            boolean isReadonly = m.isAnswered();

            // ImageButton (RatingStars)
            int rating = 1;
            for (ImageButton button : starButtons) {
                if (isReadonly == true) {
                    button.setEnabled(false);
                } else {
                    int finalRating = rating;
                    button.setEnabled(true);
                    button.setOnClickListener((view) -> onStarClick(m, finalRating, view));
                }
                ++rating;
            }
        }

        /**
         * Sets three things from the rating: which result text and buttons show, how many stars
         * are filled, and whether the feedback and new-conversation buttons look active. Values
         * other than 1 to 5 and 8 match no branch of the first chain, so the visibility from this
         * holder's previous bind stays.
         */
        public final void bindRatingState(ChatMessage m) {
            // Get rating
            int rating = m.getRating();

            // Display depends on rating (8 = skipped)
            if (rating == 8) {
                starResultText.setVisibility(View.GONE);
                feedbackButton.setVisibility(View.GONE);
                conversationSpace.setVisibility(View.GONE);
                rateUsLayout.setVisibility(View.GONE);
            } else if (rating == 1 || rating == 2) {
                // Ratings 1 and 2 show the feedback button and spacer and hide the rate-us block.
                starResultText.setVisibility(View.VISIBLE);
                starResultText.setText(HelpchatterManager.getInstance().getString(R.string.hc_chat_survey_star1_2));
                feedbackButton.setVisibility(View.VISIBLE);
                conversationSpace.setVisibility(View.VISIBLE);
                rateUsLayout.setVisibility(View.GONE);
            } else if (rating == 3 || rating == 4 || rating == 5) {
                // Ratings 3 to 5 hide feedback. Only rating 5 shows the spacer and the rate-us
                // block, so rating 4 shows just the result text.
                starResultText.setVisibility(View.VISIBLE);
                starResultText.setText(HelpchatterManager.getInstance().getString(R.string.hc_chat_survey_star3_4_5));
                feedbackButton.setVisibility(View.GONE);
                if (rating == 3 || rating == 4) {
                    conversationSpace.setVisibility(View.GONE);
                } else {
                    conversationSpace.setVisibility(View.VISIBLE);
                }
                if (rating == 5) {
                    rateUsLayout.setVisibility(View.VISIBLE);
                } else {
                    rateUsLayout.setVisibility(View.GONE);
                }
            }

            // ImageButton (RatingStars)
            if (rating == 8) {
                rating = 0;
            }
            // After 8 becomes 0, a skipped survey draws no filled star. Otherwise the stars below
            // the rating are filled: rating 2 fills buttons 0 and 1 and empties 2 to 4. A rating
            // above 5 fills all five.
            for (int i = 0; i < 5; ++i) {
                ImageButton button = starButtons.get(i);
                if (i < rating) {
                    button.setImageResource(R.drawable.star_rate_filled);
                } else {
                    button.setImageResource(R.drawable.star_rate_empty);
                }
            }

            // Button status
            boolean isReadonly = m.isAnswered();
            int colorGray = ContextCompat.getColor(context, R.color.colorCameraIcon);
            // The feedback button is restyled only for ratings 1 and 2, the only ratings where it
            // is visible.
            if (rating == 1 || rating == 2) {
                // Feedback button
                if (isReadonly == true) {
                    feedbackButton.setTextColor(colorGray);
                } else {
                    feedbackButton.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_blue_text_button));
                }
                feedbackButton.setBackgroundResource(isReadonly ? R.drawable.rounded_rectangle_gray_button : R.drawable.rounded_rectangle_blue_button);
            }
            // New conversation button
            if (isReadonly == true) {
                newConversationButton.setTextColor(colorGray);
            } else {
                newConversationButton.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_blue_text_button));
            }
            // The text color set above and this background follow the answered flag for every
            // rating, unlike the feedback button.
            newConversationButton.setBackgroundResource(isReadonly ? R.drawable.rounded_rectangle_gray_button : R.drawable.rounded_rectangle_blue_button);
        }
    }

    /**
     * Row for an image the user sent. While bound it is kept in viewHoldersByMessage, so
     * updateStatus can change its time text and cancel button during an upload.
     */
    public class SentImageViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageButton imageView;
        public ImageButton cancelButton;

        public SentImageViewHolder(View itemView) {
            super(itemView);

            // Find views
            timeText = itemView.findViewById(R.id.text_message_time);
            imageView = itemView.findViewById(R.id.image_message_photo);
            cancelButton = itemView.findViewById(R.id.image_cancel_upload_message_photo);
        }

        /**
         * The cancel listener is attached only while pending. When not pending the button is
         * hidden, but a listener from an earlier bind stays on it.
         */
        public void bind(ChatMessage m) {
            // Data binding
            timeText.setText(m.getTimeText());

            // Image
            ScreenshotCapturer.getInstance().loadThumbnail(context, m, imageView, 1);
            imageView.setOnClickListener((view) -> onImageClick(m, view));

            // If pending, show cancel button
            if (m.isPending()) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener((view) -> onCancelClick(m, view));
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }

        /**
         * Calls markSkipResume before leaving the activity. The message then travels through the
         * static PhotoViewActivity.currentPhoto field, which must be set before startActivity
         * because the intent carries no extras.
         */
        private void onImageClick(ChatMessage m, View i) {
            activity.markSkipResume();

            // Open photo view
            Intent intent = new Intent(context, PhotoViewActivity.class);
            PhotoViewActivity.currentPhoto = m;
            context.startActivity(intent);
        }

        /**
         * Asks the activity to remove the pending message; this row is not changed here.
         */
        private void onCancelClick(ChatMessage m, View view) {
            activity.postRemovePending(m);
        }

        /**
         * Reached only through the adapter's updateStatus, on the UI thread. The processing text
         * replaces the time only while the message is pending and the status is SERVER_PROCESSING;
         * any other status, or a message no longer pending, shows the time again. Only the cancel
         * button's visibility changes; its listener is left alone.
         */
        public void updateStatus(ChatMessage m, UploadStatus status) {
            // Data binding
            if (status == UploadStatus.SERVER_PROCESSING && m.isPending() == true) {
                timeText.setText(R.string.hc_processing_text);
            } else {
                timeText.setText(m.getTimeText());
            }

            if (m.isPending()) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a video the user sent. It shows a placeholder while pending and a generated
     * thumbnail afterwards, and a long press offers a menu to copy each link in its text.
     */
    public class SentVideoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView bodyText;
        public TextView timeText;
        public ImageButton videoButton;
        public ImageButton cancelButton;

        /**
         * Links found in the shown text by the last bind; the context menu items capture indexes
         * into this list.
         */
        public List<String> links;
        /**
         * Loader started by the latest non-pending bind, or null when none was started or it was
         * cancelled through cancelThumbnailLoad.
         */
        public VideoThumbnailLoader thumbnailLoader;

        public SentVideoViewHolder(View itemView) {
            super(itemView);

            // Init
            links = new ArrayList<>();

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            videoButton = itemView.findViewById(R.id.image_message_video);
            cancelButton = itemView.findViewById(R.id.image_cancel_upload_message_photo);

            // Context menu
            itemView.setOnCreateContextMenuListener(this);
        }

        /**
         * Called from onViewRecycled and from a pending bind. Clearing the field makes a second
         * call do nothing.
         */
        public void cancelThumbnailLoad() {
            if (thumbnailLoader != null) {
                thumbnailLoader.cancel(true);
                thumbnailLoader = null;
            }
        }

        /**
         * Shows one of two states. Pending: the literal placeholder text, no links, no video
         * click, and an upload icon on a dark background, with a cancel button. Sent: the body, or
         * the video URL when the body is exactly "(video)", formatted with tappable links, plus a
         * fresh thumbnail load and a click that opens the video.
         */
        public void bind(ChatMessage m) {
            // Linkify text fields (Body)
            boolean isPending = m.isPending();
            // While pending, the body shows the literal placeholder. No links are extracted, so
            // the context menu offers none.
            if (isPending) {
                bodyText.setText("(video)");
                links = new ArrayList<>();
            } else {
                String originalString = m.getBody();
                if (originalString.equals("(video)")) {
                    // A body of exactly "(video)" means the text to show and scan for links is the
                    // video URL.
                    bodyText.setText(HelpchatterManager.getInstance().formatText(m.getVideoUrl()));
                    links = HelpchatterManager.getInstance().extractLinks(m.getVideoUrl());
                } else {
                    bodyText.setText(HelpchatterManager.getInstance().formatText(originalString));
                    links = HelpchatterManager.getInstance().extractLinks(originalString);
                }
                // Makes links in the formatted text respond to taps; the pending branch has no
                // links and leaves the movement method as it was.
                bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            timeText.setText(m.getTimeText());

            // Image
            if (isPending == true) {
                // Show a placeholder
                cancelThumbnailLoad();
                videoButton.setOnClickListener(null);
                videoButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.background_dark));
                videoButton.setImageResource(android.R.drawable.stat_sys_upload);
            } else {
                // Generate a thumbnail
                if (thumbnailLoader != null) {
                    thumbnailLoader.cancel(true);
                }
                // Any loader from this holder's previous bind was cancelled just above. The field
                // is overwritten here, so no null reset is needed.
                thumbnailLoader = new VideoThumbnailLoader(context, videoButton);
                thumbnailLoader.load(m);
                videoButton.setOnClickListener((view) -> onVideoClick(m, view));
            }

            // If pending, show cancel button
            if (isPending == true) {
                bodyText.setBackgroundResource(R.drawable.rounded_rectangle_offline_sent);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener((view) -> onCancelClick(m, view));
            } else {
                bodyText.setBackgroundResource(R.drawable.rounded_rectangle_sent);
                cancelButton.setVisibility(View.GONE);
            }
        }

        /**
         * Marks the activity to skip its resume handling, then opens the video screen for this
         * message.
         */
        private void onVideoClick(ChatMessage m, View i) {
            activity.markSkipResume();

            // Open video view
            VideoViewActivity.start(context, m);
        }

        private void onCancelClick(ChatMessage m, View view) {
            activity.postRemovePending(m);
        }

        /**
         * Same rule as SentImageViewHolder.updateStatus. The adapter calls it only for statuses
         * other than a COMPLETED upload with a non-zero id; that case rebinds the whole row
         * instead.
         */
        public void updateStatus(ChatMessage m, UploadStatus status) {
            // Data binding
            if (status == UploadStatus.SERVER_PROCESSING && m.isPending() == true) {
                timeText.setText(R.string.hc_processing_text);
            } else {
                timeText.setText(m.getTimeText());
            }

            if (m.isPending()) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }

        /**
         * Copies the link at the index captured when the menu was built, and returns true to mark
         * the click handled.
         */
        private boolean onCopyLinkItem(int i, MenuItem item) {
            HelpchatterManager.getInstance().copyLink(links.get(i));
            return true;
        }

        /**
         * Adds one item per link, and none when the list is empty. A single link gets the plain
         * copy title; several get the numbered format with a 1-based index, so three links give
         * items 1, 2 and 3. Every item takes the long-pressed view's id, so only their listeners
         * tell them apart.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            for (int i = 0; i < links.size(); ++i) {
                String title = "";
                if (links.size() == 1) {
                    title = HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link);
                } else {
                    title = String.format(HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link_n), i + 1);
                }
                int finalI = i;
                menu.add(Menu.NONE, v.getId(), Menu.NONE, title).setOnMenuItemClickListener((item) -> onCopyLinkItem(finalI, item));
            }
        }
    }

    /**
     * Text row for a message the user sent: white links on the sent bubble, and the offline bubble
     * with a cancel button while pending.
     */
    public class SentMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView bodyText;
        public TextView timeText;
        public ImageButton cancelButton;

        public List<String> links;

        public SentMessageViewHolder(View itemView) {
            super(itemView);

            // Init
            links = new ArrayList<>();

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            cancelButton = itemView.findViewById(R.id.image_cancel_upload_message_photo);

            // Context menu
            itemView.setOnCreateContextMenuListener(this);
        }

        /**
         * Unlike the sent video row, links are extracted whatever the pending state, so a pending
         * text message still offers copy items.
         */
        public void bind(ChatMessage m) {
            // Linkify text fields (Body)
            String originalString = m.getBody();
            bodyText.setText(HelpchatterManager.getInstance().formatText(originalString));
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            bodyText.setLinkTextColor(Color.WHITE);

            // If pending, show cancel button
            if (m.isPending()) {
                bodyText.setBackgroundResource(R.drawable.rounded_rectangle_offline_sent);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener((view) -> onCancelClick(m, view));
            } else {
                bodyText.setBackgroundResource(R.drawable.rounded_rectangle_sent);
                cancelButton.setVisibility(View.GONE);
            }

            links = HelpchatterManager.getInstance().extractLinks(originalString);
            timeText.setText(m.getTimeText());
        }

        /**
         * Asks the activity to remove the pending message; the row itself is not changed.
         */
        private void onCancelClick(ChatMessage m, View view) {
            activity.postRemovePending(m);
        }

        /**
         * Copies the link at the captured index and reports the click as handled.
         */
        private boolean onCopyLinkItem(int i, MenuItem item) {
            HelpchatterManager.getInstance().copyLink(links.get(i));
            return true;
        }

        /**
         * Builds its menu exactly as SentVideoViewHolder.onCreateContextMenu does.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            for (int i = 0; i < links.size(); ++i) {
                String title = "";
                if (links.size() == 1) {
                    title = HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link);
                } else {
                    title = String.format(HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link_n), i + 1);
                }
                int finalI = i;
                menu.add(Menu.NONE, v.getId(), Menu.NONE, title).setOnMenuItemClickListener((item) -> onCopyLinkItem(finalI, item));
            }
        }
    }

    /**
     * Image row from another sender, labelled with the sender and company names. It has no cancel
     * button and is never put in viewHoldersByMessage.
     */
    public class ReceivedImageViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageButton imageView;
        public TextView senderText;

        public ReceivedImageViewHolder(View itemView) {
            super(itemView);

            // Find views
            timeText = itemView.findViewById(R.id.text_message_time);
            senderText = itemView.findViewById(R.id.text_message_name);
            imageView = itemView.findViewById(R.id.image_message_photo);
        }

        /**
         * The name label is the sender's name, a spaced vertical bar, then the company name.
         */
        public void bind(ChatMessage m) {
            // Data binding
            timeText.setText(m.getTimeText());

            // Apply basic branding on name field
            String companyName = Helpchatter.getInstance().getCompanyName();
            senderText.setText(String.format("%s | %s", m.getSender().getName(), companyName));

            // Image
            ScreenshotCapturer.getInstance().loadThumbnail(context, m, imageView, 1);
            imageView.setOnClickListener((view) -> onImageClick(m, view));
        }

        /**
         * Same flow as SentImageViewHolder.onImageClick: skip-resume marking, then the static
         * currentPhoto handoff before the start.
         */
        private void onImageClick(ChatMessage m, View i) {
            activity.markSkipResume();

            // Open photo view
            Intent intent = new Intent(context, PhotoViewActivity.class);
            PhotoViewActivity.currentPhoto = m;
            context.startActivity(intent);
        }
    }

    /**
     * Video row from another sender. Unlike the sent video row it has no pending state and starts
     * a thumbnail load on every bind.
     */
    public class ReceivedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView bodyText;
        public TextView timeText;
        public ImageButton videoButton;
        public TextView senderText;

        public VideoThumbnailLoader thumbnailLoader;

        public List<String> links;

        public ReceivedVideoViewHolder(View itemView) {
            super(itemView);

            // Init
            links = new ArrayList<>();

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            senderText = itemView.findViewById(R.id.text_message_name);
            videoButton = itemView.findViewById(R.id.image_message_video);

            // Context menu
            itemView.setOnCreateContextMenuListener(this);
        }

        public void cancelThumbnailLoad() {
            if (thumbnailLoader != null) {
                thumbnailLoader.cancel(true);
                thumbnailLoader = null;
            }
        }

        /**
         * A body of "(video)" is replaced by the video URL before both formatting and link
         * extraction, so the shown text and the menu links agree.
         */
        public void bind(ChatMessage m) {
            // Linkify text fields (Body)
            String originalString = m.getBody();
            if (originalString.equals("(video)")) {
                originalString = m.getVideoUrl();
            }
            bodyText.setText(HelpchatterManager.getInstance().formatText(originalString));
            links = HelpchatterManager.getInstance().extractLinks(originalString);
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            timeText.setText(m.getTimeText());
            // Apply basic branding on name field
            String companyName = Helpchatter.getInstance().getCompanyName();
            senderText.setText(String.format("%s | %s", m.getSender().getName(), companyName));

            // Video thumbnail
            if (thumbnailLoader != null) {
                thumbnailLoader.cancel(true);
            }
            // The loader from the previous bind was cancelled just above, before this one is given
            // the same button.
            thumbnailLoader = new VideoThumbnailLoader(context, videoButton);
            thumbnailLoader.load(m);
            videoButton.setOnClickListener((view) -> onVideoClick(m, view));
        }

        private void onVideoClick(ChatMessage m, View i) {
            activity.markSkipResume();

            // Open video view
            VideoViewActivity.start(context, m);
        }

        private boolean onCopyLinkItem(int i, MenuItem item) {
            HelpchatterManager.getInstance().copyLink(links.get(i));
            return true;
        }

        /**
         * Builds its menu exactly as SentVideoViewHolder.onCreateContextMenu does.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            for (int i = 0; i < links.size(); ++i) {
                String title = "";
                if (links.size() == 1) {
                    title = HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link);
                } else {
                    title = String.format(HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link_n), i + 1);
                }
                int finalI = i;
                menu.add(Menu.NONE, v.getId(), Menu.NONE, title).setOnMenuItemClickListener((item) -> onCopyLinkItem(finalI, item));
            }
        }
    }

    /**
     * Declared static because it reads no adapter state; all it needs comes from the message and
     * the singletons.
     */
    public static class ReceivedMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView bodyText;
        public TextView timeText;
        public TextView senderText;

        public List<String> links;

        public ReceivedMessageViewHolder(View itemView) {
            super(itemView);

            // Init
            links = new ArrayList<>();

            // Find views
            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            senderText = itemView.findViewById(R.id.text_message_name);

            // Context menu
            itemView.setOnCreateContextMenuListener(this);
        }

        public void bind(ChatMessage m) {
            // Linkify text fields
            String originalString = m.getBody();
            bodyText.setText(HelpchatterManager.getInstance().formatText(originalString));
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            // Received links are shown blue, while sent bubbles use white.
            bodyText.setLinkTextColor(Color.BLUE);

            links = HelpchatterManager.getInstance().extractLinks(originalString);
            timeText.setText(m.getTimeText());

            // Apply basic branding on name field
            String companyName = Helpchatter.getInstance().getCompanyName();
            senderText.setText(String.format("%s | %s", m.getSender().getName(), companyName));
        }

        private boolean onCopyLinkItem(int i, MenuItem item) {
            HelpchatterManager.getInstance().copyLink(links.get(i));
            return true;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            for (int i = 0; i < links.size(); ++i) {
                String title = "";
                if (links.size() == 1) {
                    title = HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link);
                } else {
                    title = String.format(HelpchatterManager.getInstance().getString(R.string.hc_message_list_copy_link_n), i + 1);
                }
                int finalI = i;
                menu.add(Menu.NONE, v.getId(), Menu.NONE, title).setOnMenuItemClickListener((item) -> onCopyLinkItem(finalI, item));
            }
        }
    }

    /**
     * Separator row. Its text comes from formatDate applied to the message id, not to a separate
     * time field.
     */
    public class DateTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public DateTitleViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.text_date_title);
        }

        public void bind(ChatMessage m) {
            titleText.setText(HelpchatterManager.getInstance().formatDate(m.getId()));
        }
    }

    /**
     * Type numbers are grouped: 1 to 3 for special rows, 10 to 12 for sent rows, 20 to 22 for
     * received rows. This map, getItemViewType, onCreateViewHolder and onBindViewHolder all use
     * the same numbers, so a new row type needs all four updated.
     */
    public MessageAdapter(Context context, HelpchatterActivity activity, List<ChatMessage> messages) {
        this.context = context;
        this.activity = activity;

        this.messages = messages;
        // 0 means no status update has been posted yet, which lets the first UPLOADING update
        // through the throttle.
        this.lastUploadTime = 0;
        this.viewHoldersByMessage = new HashMap<>();

        // Map of layouts corresponding to each viewtype
        this.layoutByViewType = new HashMap<>();
        this.layoutByViewType.put(1, R.layout.item_date_title);
        this.layoutByViewType.put(2, R.layout.item_ask_rating);
        this.layoutByViewType.put(3, R.layout.item_chat_survey);
        // Sending
        this.layoutByViewType.put(10, R.layout.item_message_sent);
        this.layoutByViewType.put(11, R.layout.item_image_sent);
        this.layoutByViewType.put(12, R.layout.item_video_sent);
        // Receiving
        this.layoutByViewType.put(20, R.layout.item_message_received);
        this.layoutByViewType.put(21, R.layout.item_image_received);
        this.layoutByViewType.put(22, R.layout.item_video_received);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Checks run in a fixed order and the first match wins, so a message that is both a date title
     * and a survey shows as a date title. Client images become 11, the video or received-video
     * flag gives 12, and anything else gives 10. Other senders get 21, 22 or 20, and only the
     * received-video flag makes a video row for them, so a non-client message with just isVideo
     * set shows as text.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage m = messages.get(position);

        // For DateTitle
        if (m.isDateTitle()) {
            return 1;
        }

        // If AskRating is invoked
        if (m.isAskRating()) {
            return 2;
        }

        // If ChatSurvey is invoked
        if (m.isChatSurvey()) {
            return 3;
        }

        // For sending
        if (m.getSenderType() == ChatMessage.SenderType.Client) {
            if (m.isImage()) {
                return 11;
            } else if (m.isVideo() == true || m.isReceivedVideo() == true) {
                return 12;
            } else {
                return 10;
            }
        }
        // For receiving
        else {
            if (m.isImage()) {
                return 21;
            } else if (m.isReceivedVideo() == true) {
                return 22;
            } else {
                return 20;
            }
        }
    }

    /**
     * Switches on the holder's own type, which RecyclerView took from getItemViewType when the
     * holder was created. Only types 11 and 12 are recorded, before bind, so later upload updates
     * for that message reach this holder. Rebinding a message into a different holder overwrites
     * its entry.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        switch (holder.getItemViewType()) {
            case 1:
                // Date title
                DateTitleViewHolder dateTitleViewHolder = (DateTitleViewHolder)holder;
                dateTitleViewHolder.bind(message);
                break;
            case 2:
                // Ask rating
                AskRatingViewHolder askViewHolder = (AskRatingViewHolder)holder;
                askViewHolder.bind(message);
                break;
            case 3:
                // Chat survey
                ChatSurveyViewHolder chatSurveyViewHolder = (ChatSurveyViewHolder)holder;
                chatSurveyViewHolder.bind(message);
                break;
            // Sending
            case 10:
                // Sent text message (chat)
                SentMessageViewHolder sentChatViewHolder = (SentMessageViewHolder)holder;
                sentChatViewHolder.bind(message);
                break;
            case 11:
                // Sent image message (photo)
                SentImageViewHolder sentPhotoViewHolder = (SentImageViewHolder)holder;
                viewHoldersByMessage.put(message, holder);
                sentPhotoViewHolder.bind(message);
                break;
            case 12:
                // Sent video message (video)
                SentVideoViewHolder sentVideoViewHolder = (SentVideoViewHolder)holder;
                viewHoldersByMessage.put(message, holder);
                sentVideoViewHolder.bind(message);
                break;
            // Receiving
            case 20:
                // Received text message (chat)
                ReceivedMessageViewHolder receivedChatViewHolder = (ReceivedMessageViewHolder)holder;
                receivedChatViewHolder.bind(message);
                break;
            case 21:
                // Received image message (photo)
                ReceivedImageViewHolder receivedPhotoViewHolder = (ReceivedImageViewHolder)holder;
                receivedPhotoViewHolder.bind(message);
                break;
            case 22:
                // Received video message
                ReceivedVideoViewHolder receivedVideoViewHolder = (ReceivedVideoViewHolder)holder;
                receivedVideoViewHolder.bind(message);
                break;
        }
    }

    /**
     * Inflates without attaching to parent, since RecyclerView adds the view itself. Only the
     * survey holder is handed the activity explicitly; the other inner holders reach the adapter's
     * context and activity through the enclosing instance. Types not in layoutByViewType give
     * null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutByViewType.containsKey(viewType) == false) {
            return null;
        }

        // Inflate view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutByViewType.get(viewType), parent, false);

        // ViewHolder
        switch (viewType) {
            case 1:
                // Date
                return new DateTitleViewHolder(itemView);
            case 2:
                // AskRating
                return new AskRatingViewHolder(itemView);
            case 3:
                // ChatSurvey
                ChatSurveyViewHolder chatSurveyViewHolder = new ChatSurveyViewHolder(itemView);
                chatSurveyViewHolder.setActivity(activity);

                return chatSurveyViewHolder;
            // Sending
            case 10:
                // Sent text message (chat)
                return new MessageAdapter.SentMessageViewHolder(itemView);
            case 11:
                /* Sent image message (photo) */
                return new MessageAdapter.SentImageViewHolder(itemView);
            case 12:
                /* Sent video message (video) */
                return new MessageAdapter.SentVideoViewHolder(itemView);
            // Receiving
            case 20:
                /* Received text message (chat) */
                return new MessageAdapter.ReceivedMessageViewHolder(itemView);
            case 21:
                /* Received image message (photo) */
                return new MessageAdapter.ReceivedImageViewHolder(itemView);
            case 22:
                /* Received video message */
                return new MessageAdapter.ReceivedVideoViewHolder(itemView);
        }

        return null;
    }

    /**
     * values().remove takes out one matching entry per call and returns true while one was found.
     * The empty loop therefore clears every message mapped to this holder: two entries take two
     * passes, and a third call returns false.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A recycled holder no longer shows the message it was mapped to.
        while (viewHoldersByMessage.values().remove(holder)) {
            // Drop every mapping to this holder
        }
        // Only the two video holders run thumbnail loaders, so only they need cancelling before
        // reuse.
        if (holder instanceof SentVideoViewHolder) {
            ((SentVideoViewHolder) holder).cancelThumbnailLoad();
        } else if (holder instanceof ReceivedVideoViewHolder) {
            ((ReceivedVideoViewHolder) holder).cancelThumbnailLoad();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Must run on the UI thread, which postRemoveMessage arranges. indexOf uses equals, so only
     * the first equal message is removed. A message not in the list only loses its holder mapping,
     * and nothing is notified.
     */
    public void removeItem(ChatMessage msg) {
        // Forget the holder, take the message out of the list and notify the removal
        viewHoldersByMessage.remove(msg);
        int idx = messages.indexOf(msg);
        if (idx != -1) {
            messages.remove(idx);
            notifyItemRemoved(idx);
        }
    }

    /**
     * Posts to the activity returned by getCurrentActivity, not to the one given to the
     * constructor.
     */
    public void postRemoveMessage(ChatMessage msg) {
        HelpchatterActivity.getCurrentActivity().runOnUiThread(() -> removeItem(msg));
    }

    /**
     * Runs on the UI thread via postUpdateStatus and picks a path by message kind. Images update
     * their mapped holder in place; if none is mapped, nothing happens. Videos with a COMPLETED
     * upload and a non-zero id are unmapped and their row is rebound, so bind now shows the
     * thumbnail. Other video statuses go to the mapped holder. Every other message just has its
     * row rebound.
     */
    private void updateStatus(ChatMessage msg, UploadStatus status) {
        if (msg.isImage()) {
            MessageAdapter.SentImageViewHolder holder = (MessageAdapter.SentImageViewHolder)viewHoldersByMessage.get(msg);
            if (holder != null) {
                holder.updateStatus(msg, status);
                // The holder stays mapped until it is recycled, or the upload is COMPLETED and the
                // message has a non-zero id. Until then, later updates can still reach it.
                if (status == UploadStatus.COMPLETED && msg.getId() != 0L) {
                    // No need to keep these around
                    viewHoldersByMessage.remove(msg);
                    return;
                }
            }
        } else if (msg.isVideo() || msg.isReceivedVideo()) {
            // Video
            if (status == UploadStatus.COMPLETED && msg.getId() != 0L) {
                // A COMPLETED status for a message still at id 0 falls to the else branch and only
                // updates the mapped holder.
                viewHoldersByMessage.remove(msg);
                int idx = messages.indexOf(msg);
                if (idx != -1) {
                    notifyItemChanged(idx);
                    return;
                }
            } else {
                // Videos from other senders never get a mapping, so get returns null for them and
                // nothing happens.
                MessageAdapter.SentVideoViewHolder holder = (MessageAdapter.SentVideoViewHolder) viewHoldersByMessage.get(msg);
                if (holder != null) {
                    holder.updateStatus(msg, status);
                }
            }
        } else {
            // Generic update
            int idx = messages.indexOf(msg);
            if (idx != -1) {
                notifyItemChanged(idx);
            }
        }
    }

    /**
     * Posts a status update of a message to the UI thread. Updates with the uploading status are
     * throttled so that no more than one is posted per second; such throttled updates are dropped.
     *
     * @param msg the message to update
     * @param status the new status
     */
    public void postUpdateStatus(ChatMessage msg, UploadStatus status) {
        // shouldThrottle is false exactly when the status is UPLOADING, and only then can the
        // check below return early. Example: after any update posted at 5000 ms, an UPLOADING
        // update at 5600 ms is dropped, while one at 6100 ms goes through and restarts the window.
        // COMPLETED and every other status always pass.
        boolean shouldThrottle = (status != UploadStatus.UPLOADING);

        // Throttle
        if (lastUploadTime != 0 && shouldThrottle == false && SystemClock.elapsedRealtime() - lastUploadTime < 1000) {
            return;
        }
        // Updated for each update that passes the check, whatever its status, so a non-uploading
        // update also starts a new one-second window for UPLOADING updates.
        lastUploadTime = SystemClock.elapsedRealtime();

        // Delivered through the current activity's UI thread, because updateStatus changes views
        // and notifies the adapter.
        HelpchatterActivity.getCurrentActivity().runOnUiThread(() -> updateStatus(msg, status));
    }
}
