/*
 * Runs the support chat screen: it checks the launch intent, builds the message list and input
 * bar, loads the stored conversation and then logs metadata with force. Only a successful forced
 * log registers the socket listeners; a socket connect then joins the room and fetches app info,
 * then new messages, then resends any pending message and may send a cached shake screenshot.
 * Incoming socket messages and typing events update the list and a timer-driven typing banner,
 * while photo and video picks pass through a chooser, size checks and an upload prompt before
 * being sent. The flags messageSending and pickerOpen gate the pickers, pendingMessage tracks the
 * attachment message in flight, and pendingHandlers holds delayed callbacks that onDestroy
 * cancels.
 */
package com.alvolor.helpchatter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvolor.helpchatter.shake.ShakeHelper;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen: the input, the message list, the socket connection,
 * and the photo/video pickers.
 */
public class HelpchatterActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the intent is checked and cleared in onDestroy;
     * refreshCurrentActivity, onConnectionRetry and the no-gallery toasts read it.
     */
    public static Activity currentActivity;

    /**
     * Holds the message only when sendMessage was given an attachment. It is cleared when that
     * message's ack arrives or it is removed, and setForeground removes it from the list when the
     * screen leaves the foreground.
     */
    public ChatMessage pendingMessage;

    /**
     * typingDotsIndex cycles 0, 1, 2 to pick the dot frame. typingTickCount counts 200 ms ticks
     * and ends the banner at 50, and each new typing event resets it to 0 while the banner is up.
     */
    public int typingDotsIndex;
    public int typingTickCount;
    /**
     * True while a photo, video or screenshot send is in flight. While it is set, both pickers
     * show the one-file warning instead of opening.
     */
    public boolean messageSending;
    /**
     * Consumed once by setForeground(false): when markSkipResume has set it, the next pause keeps
     * the pending message and the conversation state.
     */
    public boolean skipResumeRefresh;
    /**
     * Time of the last one-file warning, used to throttle that toast to one per 1200 ms.
     */
    public long lastFileWarningMillis;

    public MessageAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView messageRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar loadingProgressBar;
    public TextView noInternetTextView;
    public EditText chatInputEditText;
    public ImageButton sendButton;
    public TextView typingTextView;
    /**
     * A non-null timer means the typing banner is active; showTypingText, applyTypingText and
     * stopTypingIndicator all use it as that flag.
     */
    public Timer typingTimer;

    /**
     * Only the latest toast is kept, so showing a new one or pausing can cancel the previous one.
     */
    public Toast toast;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Calls setForeground(true), which ignores skipResumeRefresh, so the pending message is
     * removed and the conversation reset even when a skip was requested.
     */
    public static void refreshCurrentActivity() {
        Activity activity = currentActivity;
        if (activity instanceof HelpchatterActivity) {
            ((HelpchatterActivity) activity).setForeground(true);
        }
    }

    // ---- Socket lifecycle --------------------------------------------------------

    public boolean socketConnected;

    /**
     * Called only from onMetaDataLogged after a successful forced metadata log, so no socket
     * events arrive before that succeeds.
     */
    public void registerSocketListeners() {
        SocketManager.getInstance().registerConnect(this.connectListener);
        SocketManager.getInstance().registerListeners(this.messageListener, this.typingListener, this.disconnectListener, this.reconnectListener);
    }

    /**
     * Marks both this screen and SocketManager as connected before joining the room. fetchAppInfo
     * then starts the chain app info, new messages, onMessagesLoaded, resend.
     */
    private void onSocketConnect(Object[] args) {
        Helpchatter.getInstance().debugLog("socket connect success");
        socketConnected = true;
        SocketManager.getInstance().connected = true;
        SocketManager.getInstance().joinRoom();
        fetchAppInfo();
    }

    /**
     * The payload is cast to JSONObject from args[0]. The typing banner is stopped once the
     * message is handed on, since the sender has finished writing.
     */
    private void onSocketMessage(Object[] args) {
        Helpchatter.getInstance().debugLog("socket onMessage: " + args[0]);
        onMessageReceived((JSONObject) args[0]);
        stopTypingIndicator();
    }

    /**
     * Listeners are kept in fields so the same instances are handed to SocketManager at
     * registration.
     */
    public final Emitter.Listener connectListener = args -> onSocketConnect(args);

    public final Emitter.Listener messageListener = args -> onSocketMessage(args);

    public final Emitter.Listener typingListener;

    /**
     * The typing listener is built here and reacts only when the event has an accountName and its
     * bundleId and deviceId equal this app's bundle id and this device's UDID. When no timer
     * exists it starts one that fires every 200 ms after a 200 ms delay; otherwise it only resets
     * the tick count. Worked: with no further events, 50 ticks of 200 ms end the banner about 10 s
     * later, and each new event restarts that 10 s.
     */
    public HelpchatterActivity() {
        this.typingListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject data = (JSONObject) args[0];
                    boolean hasAccountName = data.has("accountName");
                    String bundleId = Helpchatter.getInstance().getBundleId();
                    boolean hasBundleId = data.has("bundleId") && data.getString("bundleId").equals(bundleId);
                    String udid = Helpchatter.getUDID();
                    boolean hasDeviceId = data.has("deviceId") && data.getString("deviceId").equals(udid);

                    if (hasAccountName && hasBundleId && hasDeviceId) {
                        if (HelpchatterActivity.this.typingTimer == null) {
                            // The string resource is a format with one placeholder; it receives
                            // "accountName | companyName" wrapped in bold tags, which
                            // Html.fromHtml renders later.
                            String typingBase = getResources().getString(R.string.hc_message_list_typing_text);
                            String accountInfo = data.getString("accountName") + " | " + Helpchatter.getInstance().getCompanyName();
                            final String typingText = String.format(typingBase, "<b>" + accountInfo + "</b>");
                            showTypingText(typingText);

                            HelpchatterActivity.this.typingTimer = new Timer();
                            HelpchatterActivity.this.typingDotsIndex = 0;
                            HelpchatterActivity.this.typingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    String dots = typingText;
                                    // Frames cycle as one, two and three dots, padded to the same
                                    // width: index 0, 1 and 2 in turn, because the index is
                                    // advanced modulo 3 below.
                                    if (HelpchatterActivity.this.typingDotsIndex == 0) {
                                        // The &nbsp; padding gives each frame three characters
                                        // after the text. Html.fromHtml would collapse ordinary
                                        // spaces.
                                        dots = dots + ".&nbsp;&nbsp;";
                                    } else if (HelpchatterActivity.this.typingDotsIndex == 1) {
                                        dots = dots + "..&nbsp;";
                                    } else if (HelpchatterActivity.this.typingDotsIndex == 2) {
                                        dots = dots + "...";
                                    }

                                    showTypingText(dots);
                                    ++HelpchatterActivity.this.typingTickCount;
                                    HelpchatterActivity.this.typingDotsIndex = (HelpchatterActivity.this.typingDotsIndex + 1) % 3;
                                    // 50 ticks at 200 ms each make about ten seconds without a new
                                    // typing event.
                                    if (HelpchatterActivity.this.typingTickCount >= 50) {
                                        stopTypingIndicator();
                                    }
                                }
                            }, 200L, 200L);
                            // Returning here keeps the tick reset below for the case where the
                            // banner was already running.
                            return;
                        }
                        // Already showing: keep the indicator alive.
                        HelpchatterActivity.this.typingTickCount = 0;
                    }
                } catch (JSONException ex) {
                    Helpchatter.getInstance().logError("HelpchatterActivity.onTyping error=" + ex);
                }
            }
        };
    }

    /**
     * Timer ticks run off the UI thread, so the update is posted. The timer is checked again in
     * applyTypingText because stopTypingIndicator may have cleared it before the post runs.
     */
    public final void showTypingText(final String text) {
        if (this.typingTimer == null) {
            return;
        }
        runOnUiThread(() -> applyTypingText(text));
    }

    private void applyTypingText(String text) {
        if (this.typingTimer != null) {
            typingTextView.setVisibility(View.VISIBLE);
            typingTextView.setText(Html.fromHtml(text));
        }
    }

    /**
     * The work runs on the UI thread and rechecks typingTimer there, so two queued stops cancel
     * the timer only once. The counters are reset so the next banner starts at frame 0 with a full
     * 50 ticks.
     */
    public final void stopTypingIndicator() {
        if (this.typingTimer == null) {
            return;
        }
        runOnUiThread(() -> {
            if (typingTimer == null) {
                return;
            }
            typingTextView.setVisibility(View.GONE);
            typingTickCount = 0;
            typingDotsIndex = 0;
            typingTimer.cancel();
            typingTimer = null;
        });
    }

    public final Emitter.Listener disconnectListener = args -> onSocketDisconnect(args);

    /**
     * Marks SocketManager disconnected and shows the loading spinner. A non-forced metadata log
     * follows unless both app-availability checks fail, one for the bundle id and one for the
     * literal "packageName"; its result can switch the screen to the no-internet text.
     */
    private void onSocketDisconnect(Object[] args) {
        Helpchatter.getInstance().debugLog("socket onDisconnect: " + args[0]);
        SocketManager.getInstance().connected = false;
        runOnUiThread(this::showConnecting);

        if (!HelpchatterManager.getInstance().isAppAvailable(currentActivity, Helpchatter.getInstance().getBundleId()) && !HelpchatterManager.getInstance().isAppAvailable(currentActivity, "packageName")) {
            return;
        }
        logDefaultMetaData();
    }

    /**
     * Only restores the connected flag; the room is joined again only in onSocketConnect.
     */
    public final Emitter.Listener reconnectListener = args -> {
        Helpchatter.getInstance().debugLog("socket onReconnect: " + String.valueOf(args[0]));
        SocketManager.getInstance().connected = true;
    };

    /**
     * The spinner stays null when onCreate returned early, hence the check.
     */
    private void showConnecting() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True from launching a chooser until its result arrives, so a second tap cannot start a
     * second picker.
     */
    public boolean pickerOpen;

    /**
     * Request codes 11 and 21 are the ones passed by openPhotoPicker and openVideoPicker; any
     * other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 11:
                handlePhotoResult(resultCode, data);
                break;
            case 21:
                handleVideoResult(resultCode, data);
                break;
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A cancel or a missing intent clears messageSending; a null URI, a
     * failed prepare or a failed size check just returns. Otherwise HelpchatterManager.upload
     * receives the size label and a callback that calls onVideoPicked, which does the actual send.
     */
    public final void handleVideoResult(int resultCode, Intent data) {
        pickerOpen = false;

        if (resultCode != -1 || data == null) {
            messageSending = false;
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        MediaAttachment attachment = MediaAttachment.forVideo();
        ContentResolver resolver = getContentResolver();
        if (!attachment.prepare(uri, resolver)) {
            return;
        }
        if (!attachment.checkSize(this)) {
            return;
        }

        HelpchatterManager.getInstance().upload(this, attachment.sizeLabel, () -> onVideoPicked(attachment, uri, resolver), null);
    }

    /**
     * Same steps as handleVideoResult, with a photo attachment and onPhotoPicked as the callback.
     */
    public final void handlePhotoResult(int resultCode, Intent data) {
        pickerOpen = false;

        if (resultCode != -1 || data == null) {
            messageSending = false;
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        MediaAttachment attachment = MediaAttachment.forPhoto();
        ContentResolver resolver = getContentResolver();
        if (!attachment.prepare(uri, resolver)) {
            return;
        }
        if (!attachment.checkSize(this)) {
            return;
        }

        HelpchatterManager.getInstance().upload(this, attachment.sizeLabel, () -> onPhotoPicked(attachment, uri, resolver), null);
    }

    /**
     * The input is cleared even when it holds only whitespace, and then nothing is sent. A text
     * send passes no callback, so messageSending is left untouched.
     */
    private void onSendClick(View v) {
        String text = chatInputEditText.getText().toString();
        chatInputEditText.getText().clear();
        if (text.isEmpty() || text.trim().isEmpty()) {
            return;
        }

        sendMessage(text, null, null);
    }

    private void onPhotoButtonClick(View v) {
        openPhotoPicker();
    }

    private void onSettingsClick(View v) {
        SettingsLauncher.launch(this);
    }

    private void onVideoButtonClick(View v) {
        openVideoPicker();
    }

    private void onBackClick(View v) {
        ConversationManager.getInstance().resetState();
        onBackPressed();
    }

    /**
     * Throttles the warning: taps at 0 ms and 800 ms show one toast, and a tap at 1300 ms shows a
     * second one.
     */
    public final void showOneFileLimit() {
        long now = System.currentTimeMillis();
        if (now - lastFileWarningMillis < 1200) {
            return;
        }
        this.lastFileWarningMillis = now;
        showToast(R.string.hc_message_list_only_can_send_one_file);
    }

    /**
     * Skipped once the activity is finishing or destroyed; any earlier toast is cancelled so they
     * do not queue up.
     */
    public final void showToast(int resId) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * messageSending is checked first so the user gets the warning, while a picker that is already
     * open is ignored silently. If starting the chooser throws, pickerOpen is reset so later taps
     * still work, and a no-gallery toast is shown.
     */
    public final void openPhotoPicker() {
        if (messageSending) {
            showOneFileLimit();
            return;
        }
        if (pickerOpen) {
            return;
        }
        pickerOpen = true;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        String title = getResources().getString(R.string.hc_photo_size_alert_title);
        try {
            startActivityForResult(Intent.createChooser(intent, title), 11);
        } catch (Exception ex) {
            pickerOpen = false;
            Toast.makeText(HelpchatterActivity.currentActivity, R.string.hc_message_list_no_gallery_app_found, Toast.LENGTH_SHORT).show();
        }
    }

    public final void openVideoPicker() {
        if (messageSending) {
            showOneFileLimit();
            return;
        }
        if (pickerOpen) {
            return;
        }
        pickerOpen = true;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        String title = getResources().getString(R.string.hc_video_size_alert_title);
        try {
            startActivityForResult(Intent.createChooser(intent, title), 21);
        } catch (Exception ex) {
            pickerOpen = false;
            Toast.makeText(HelpchatterActivity.currentActivity, R.string.hc_message_list_no_gallery_app_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If loading the video fails, messageSending stays as it was. Otherwise it is set before
     * sending and cleared by clearSendingState once the server acknowledges; "(video)" is the
     * message's display text.
     */
    private void onVideoPicked(MediaAttachment attachment, Uri uri, ContentResolver resolver) {
        if (!attachment.loadVideo(uri, resolver)) {
            return;
        }
        this.messageSending = true;
        String placeholder = "(video)";
        sendMessage(placeholder, attachment, () -> clearSendingState());
    }

    /**
     * Photo counterpart of onVideoPicked, with "(photo)" as the display text.
     */
    private void onPhotoPicked(MediaAttachment attachment, Uri uri, ContentResolver resolver) {
        if (!attachment.loadPhoto(uri, resolver)) {
            return;
        }
        this.messageSending = true;
        String placeholder = "(photo)";
        sendMessage(placeholder, attachment, () -> clearSendingState());
    }

    /**
     * Swaps the send icon while pressed, and only when the input is not blank. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private boolean onSendTouch(View v, MotionEvent event) {
        String text = chatInputEditText.getText().toString();
        if (text.isEmpty() || text.trim().isEmpty()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            sendButton.setImageResource(R.drawable.icon_send_n);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendButton.setImageResource(R.drawable.icon_send);
        }

        return false;
    }

    /**
     * Greys the inner button while pressed and clears the tint on release; returning false keeps
     * click delivery.
     */
    private boolean onSettingTouch(ImageButton settingButton, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            settingButton.clearColorFilter();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            settingButton.setColorFilter(getResources().getColor(R.color.colorGrayContentText));
        }
        return false;
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollToLastPosition();
        }
    }

    /**
     * currentActivity is set before the intent is checked. When handleIntent returns false, the
     * layout is never set and every view field stays null. The adapter shares
     * ConversationManager's message list, and stackFromEnd anchors the list at the bottom. load()
     * runs before initSwipeRefresh because that reads the pending count, and the forced metadata
     * log at the end starts the connection chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        HelpchatterManager.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);
        HelpchatterActivity.currentActivity = this;

        if (!handleIntent(getIntent())) {
            return;
        }

        setContentView(R.layout.activity_message_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        this.loadingProgressBar = findViewById(R.id.progressBar_loading);
        this.loadingProgressBar.setVisibility(View.VISIBLE);
        this.noInternetTextView = findViewById(R.id.textView_no_internet);

        AnalyticsTracker.getInstance().start();

        this.swipeRefreshLayout = findViewById(R.id.swipe_container);

        this.messageRecyclerView = findViewById(R.id.recycler_view_message_list);
        this.adapter = new MessageAdapter(this, this, ConversationManager.getInstance().messages);
        this.messageRecyclerView.setAdapter(this.adapter);

        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setStackFromEnd(true);
        this.messageRecyclerView.setLayoutManager(this.layoutManager);

        this.chatInputEditText = findViewById(R.id.edittext_chatbox);
        this.sendButton = findViewById(R.id.button_chatbox_send);
        this.typingTextView = findViewById(R.id.textView_typing);

        applyCustomActionBar();

        initMessageListScroll();
        initChatInput();
        initSendButton();
        initPhotoButton();
        initVideoButton();
        initBackButton();
        initSettingButton();

        ConversationManager.getInstance().load();
        initSwipeRefresh();

        logMetaDataForced();
    }

    /**
     * setAway(false) here pairs with setAway(true) in setForeground when the screen pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshChatboxVisibility();
        SocketManager.getInstance().setAway(false);
    }

    /**
     * Each custom setting applies only when it differs from its default: an empty title keeps the
     * layout text, a background of -1 is skipped, and an icon id of -1 hides the icon container.
     */
    public final void applyCustomActionBar() {
        ActionBarInfo info = Helpchatter.getInstance().getCustomActionBarInfo();
        if (info == null) {
            return;
        }

        String title = info.title;
        if (!title.isEmpty()) {
            TextView titleTextView = findViewById(R.id.textView_conversion_title);
            titleTextView.setText(title);
        }

        int bgColor = info.backgroundColor;
        if (bgColor != -1) {
            LinearLayout actionBar = findViewById(R.id.layout_action_bar);
            actionBar.setBackgroundColor(bgColor);
        }

        RelativeLayout headerIconContainer = findViewById(R.id.layout_header_icon);
        int iconId = info.getIconResId();
        if (iconId != -1) {
            ImageView iconImageView = findViewById(R.id.header_icon);
            iconImageView.setBackgroundResource(iconId);
            headerIconContainer.setVisibility(View.VISIBLE);
        } else {
            headerIconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The scroll helper hides the keyboard. When scrolling settles with nothing further up, the
     * next batch of cached messages is loaded, which pages history in from the top.
     */
    public final void initMessageListScroll() {
        HelpchatterManager.getInstance().attachScrollHelper(messageRecyclerView, this::hideKeyboard);
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadMoreCachedMessages();
                }
            }
        });
    }

    public final void initChatInput() {
        chatInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including the trimming below, notifies the server that the user is
                // typing.
                SocketManager.getInstance().notifyTyping();
            }

            // Trims the input until its SQL-escaped form fits 365 characters. sqlEscapeString
            // wraps the text in single quotes and doubles each single quote. Worked: 363 plain
            // characters escape to 365 and are kept, while 364 escape to 366 and lose one. A text
            // with 10 apostrophes costs 12 extra characters. A copy is trimmed one character at a
            // time from the end, then the real text is cut to the copy's length. The send button
            // is highlighted only for non-blank text.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Editable editable = Editable.Factory.getInstance().newEditable(s);
                    String postStr = DatabaseUtils.sqlEscapeString(editable.toString());

                    int maxLength = 365;
                    int strLen1 = postStr.length();
                    int strLen2 = editable.length();
                    while (strLen1 > maxLength) {
                        editable = editable.delete(strLen2 - 1, strLen2);
                        strLen2 = editable.length();
                        postStr = DatabaseUtils.sqlEscapeString(editable.toString());
                        strLen1 = postStr.length();
                    }
                    s.delete(strLen2, s.length());

                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        HelpchatterManager.getInstance().tint(sendButton, R.color.colorSendButtonHighlight);
                    } else {
                        HelpchatterManager.getInstance().tint(sendButton, R.color.colorSendButton);
                    }
                } catch (Exception ex) {
                    Helpchatter.getInstance().logError("HelpchatterActivity.afterTextChanged: error=" + ex);
                }
            }
        });

        // Gaining focus scrolls to the newest message so it stays visible above the keyboard.
        chatInputEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        // Prefilled input text is used once: it is put in the box and cleared in Helpchatter so a
        // later screen does not restore it again.
        String inputText = Helpchatter.getInstance().getChatInputText();
        if (!inputText.isEmpty()) {
            chatInputEditText.setText(inputText);
            Helpchatter.setChatInputText("");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initSendButton() {
        // Click and touch listeners sit on the container, so its whole area acts as the send
        // button.
        FrameLayout sendContainer = findViewById(R.id.layout_chatbox_send);
        sendContainer.setOnClickListener(this::onSendClick);
        sendContainer.setOnTouchListener(this::onSendTouch);
    }

    /**
     * The container is hidden unless image sending is allowed, and the click listener is attached
     * only when it is shown.
     */
    public final void initPhotoButton() {
        FrameLayout photoContainer = findViewById(R.id.layout_chatbox_photo);
        boolean allowPhoto = Helpchatter.getInstance().canSendingImage();
        photoContainer.setVisibility(allowPhoto ? View.VISIBLE : View.GONE);
        if (allowPhoto) {
            ImageButton addPhotoButton = findViewById(R.id.button_chatbox_photo);
            addPhotoButton.setOnClickListener(this::onPhotoButtonClick);
        }
    }

    /**
     * Same rule as the photo button, based on canSendingVideo.
     */
    public final void initVideoButton() {
        FrameLayout videoContainer = findViewById(R.id.layout_chatbox_video);
        boolean allowVideo = Helpchatter.getInstance().canSendingVideo();
        videoContainer.setVisibility(allowVideo ? View.VISIBLE : View.GONE);
        if (allowVideo) {
            ImageButton addVideoButton = findViewById(R.id.button_chatbox_video);
            addVideoButton.setOnClickListener(this::onVideoButtonClick);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initBackButton() {
        // onBackClick resets the conversation state before leaving.
        FrameLayout backButton = findViewById(R.id.layout_chat_back);
        backButton.setOnClickListener(this::onBackClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initSettingButton() {
        FrameLayout settingsButton = findViewById(R.id.layout_chat_setting);
        if (!ShakeHelper.getInstance().isShowOverlayOnShake()) {
            settingsButton.setVisibility(View.GONE);
            return;
        }

        settingsButton.setOnClickListener(this::onSettingsClick);
        ImageButton settingButton = findViewById(R.id.button_chat_setting);
        settingsButton.setOnTouchListener((v, event) -> onSettingTouch(settingButton, v, event));
    }

    /**
     * Acts on transitions only. Going from shown to hidden stops the typing banner; going from
     * hidden to shown refreshes the list and scrolls to the end. chatboxHidden starts false, so
     * the first call can only hide.
     */
    public final void refreshChatboxVisibility() {
        final boolean wasHidden = this.chatboxHidden;
        this.chatboxHidden = ConversationManager.getInstance().shouldHideChatbox();
        LinearLayout chatboxLayout = findViewById(R.id.layout_chatbox);
        chatboxLayout.setVisibility(this.chatboxHidden ? View.GONE : View.VISIBLE);

        if (!wasHidden && this.chatboxHidden) {
            if (this.typingTimer != null) {
                stopTypingIndicator();
            }
        }

        if (wasHidden && !this.chatboxHidden) {
            runOnUiThread(this::refreshMessagesAndScroll);
        }
    }

    public boolean chatboxHidden;

    /**
     * Non-forced log whose result is used only to show the no-internet text.
     */
    public final void logDefaultMetaData() {
        ServerApiHelper.getInstance().logMetaData(false, this::onConnectionResult);
    }

    /**
     * Forced log whose result decides between registering socket listeners and scheduling a retry.
     */
    public final void logMetaDataForced() {
        ServerApiHelper.getInstance().logMetaData(true, this::onMetaDataLogged);
    }

    private void showNoInternet() {
        loadingProgressBar.setVisibility(View.GONE);
        noInternetTextView.setVisibility(View.VISIBLE);
    }

    private void refreshMessagesAndScroll() {
        adapter.notifyDataSetChanged();
        scrollToLastPosition();
    }

    /**
     * End of the initial load chain. noInternetTextView is assigned together with the spinner in
     * onCreate, so one null check covers both. The resend then drains any pending messages.
     */
    private void onMessagesLoaded() {
        adapter.notifyDataSetChanged();
        scrollToLastPosition();

        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
            noInternetTextView.setVisibility(View.GONE);
        }

        resendFailedMessage();
    }

    /**
     * Pull-to-refresh stays disabled until every cached message is shown, so server history is
     * requested only after the cache is used up. -1 means no item was visible. Worked: after 10
     * older messages are prepended, position 11 is scrolled to the top with offset 0, if that
     * position exists.
     */
    private void onCachedMessagesLoaded(ConversationManager conversation, int firstVisiblePosition, int loadedCount) {
        adapter.notifyDataSetChanged();
        if (conversation.getPendingCount() == 0) {
            swipeRefreshLayout.setEnabled(true);
        }
        if (firstVisiblePosition == -1) {
            return;
        }
        // Keep the previously visible message in place after older ones were prepended.
        int newVisiblePosition = loadedCount + 1;
        if (newVisiblePosition < layoutManager.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(newVisiblePosition, 0);
        }
    }

    /**
     * The swipe is enabled only when no cached messages remain, matching the check in
     * fetchOlderMessagesOnRefresh.
     */
    public final void initSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::fetchOlderMessagesOnRefresh);
        swipeRefreshLayout.setEnabled(ConversationManager.getInstance().getPendingCount() == 0);
    }

    /**
     * The timestamp of the oldest shown message, at index 0, marks where older history starts.
     * With no messages, or while cached ones remain, the spinner is stopped instead.
     */
    public final void fetchOlderMessagesOnRefresh() {
        ConversationManager conversation = ConversationManager.getInstance();
        if (conversation.getMessageCount() == 0 || conversation.getPendingCount() > 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        long beginTime = conversation.messages.get(0).getTimestamp();
        ServerApiHelper.getInstance().getOldMessages(beginTime, this::onOldMessagesResult);
    }

    /**
     * A failed, null or empty reply stops the spinner. Otherwise the array is inserted one element
     * at a time from the last index down to 0, each insert waiting for the previous callback. When
     * that is done the list scrolls to the top; a parse error only stops the spinner.
     */
    private void onOldMessagesResult(boolean isSuccess, String data) {
        try {
            Helpchatter.getInstance().debugLog("downloadOldMessages: isSuccess=" + isSuccess + ",data=" + data);
            if (!isSuccess || data == null || data.isEmpty()) {
                runOnUiThread(this::stopRefreshing);
                return;
            }

            JSONArray messages = new JSONArray(data);
            insertMessageAt(messages, messages.length() - 1, () -> postOlderMessagesLoaded());
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.downloadOldMessages: error=" + ex);
            runOnUiThread(this::onDownloadFailed);
        }
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onOlderMessagesLoaded() {
        adapter.notifyDataSetChanged();
        scrollToFirstPosition();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onDownloadFailed() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * When the list fits on screen, the top-of-list scroll event can never fire, so cached
     * messages are loaded directly.
     */
    public final void loadMoreIfNotScrollable() {
        if (messageRecyclerView.canScrollVertically(-1) || messageRecyclerView.canScrollVertically(1)) {
            return;
        }
        loadMoreCachedMessages();
    }

    /**
     * Loads at most 10 cached messages per call and records the first visible position first, for
     * restoring the scroll. Worked: 23 cached gives 10 now and leaves 13, so pull-to-refresh stays
     * off.
     */
    public final void loadMoreCachedMessages() {
        ConversationManager conversation = ConversationManager.getInstance();
        int cachedCount = conversation.getPendingCount();
        if (cachedCount == 0) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int count = Math.min(cachedCount, 10);
        conversation.loadCachedMessages(count, () -> postCachedMessagesLoaded(conversation, firstVisiblePosition, count));
    }

    /**
     * Index is message count minus one, so the view lands on the newest message.
     */
    public final void scrollToLastPosition() {
        int position = ConversationManager.getInstance().getMessageCount() - 1;
        messageRecyclerView.scrollToPosition(position);
    }

    public final void scrollToFirstPosition() {
        messageRecyclerView.scrollToPosition(0);
    }

    /**
     * The scroll runs 100 ms later so the adapter change is laid out first. The handler is tracked
     * in pendingHandlers so onDestroy can cancel it, and it removes itself when it runs.
     */
    public final void scrollToBottomDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(() -> onDelayedScroll(handler), 100L);
        this.pendingHandlers.add(handler);
    }

    private void onDelayedScroll(Handler handler) {
        this.pendingHandlers.remove(handler);
        scrollToLastPosition();
    }

    /**
     * Clearing focus lets the focus listener fire again on the next tap into the input.
     */
    private void hideKeyboard() {
        HelpchatterManager.getInstance().hideKeyboard(this);
        chatInputEditText.clearFocus();
    }

    /**
     * A screenshot cached by ShakeHelper is wrapped, the cache is recycled so it is sent once, and
     * it goes out as a "(photo)" message. Its ack clears messageSending and then checks whether
     * more cache must load. Without a screenshot, only that check runs.
     */
    public final void sendShakeScreenshot() {
        if (ShakeHelper.cachedBitmap != null) {
            Helpchatter.getInstance().debugLog("sendShakeScreenshotMessage");
            MediaAttachment attachment = MediaAttachment.fromBitmap(ShakeHelper.cachedBitmap);
            ShakeHelper.recycleCachedBitmap();
            this.messageSending = true;
            String placeholder = "(photo)";
            sendMessage(placeholder, attachment, () -> resetSendingAndCheckTop());
            return;
        }
        loadMoreIfNotScrollable();
    }

    /**
     * Drains pending messages one per round trip: each ack that marks a message resent calls this
     * again, until none are left. The list is then refreshed, messageSending cleared and the shake
     * screenshot handled. messageSending is raised only for a failed or sending message. An ack
     * without a timestamp stops the loop with messageSending false.
     */
    public final void resendFailedMessage() {
        ConversationManager conversation = ConversationManager.getInstance();
        ChatMessage message = conversation.getPendingMessage();
        if (message == null) {
            messageSending = false;
            runOnUiThread(this::refreshMessagesAndScroll);
            sendShakeScreenshot();
            return;
        }

        if (message.isFailed() || message.isSending()) {
            messageSending = true;
        }

        Helpchatter.getInstance().debugLog("resendFailedMessage");
        SocketManager.getInstance().send(message, new SendListener() {
            @Override
            public boolean isMessageSending() {
                return messageSending;
            }

            @Override
            public void onUploadUpdate(String state, UploadStatus status) {
                message.setRemoteUrl(state);
                adapter.postUpdateStatus(message, status);
            }
        }, args -> onResendAck(message, args));
    }

    /**
     * The message is timestamped with the current time. Only attachment messages become
     * pendingMessage. The listener reads messageSending live and, on each upload update, stores
     * the state as the remote URL and redraws the row. The scroll is posted because callers may
     * not be on the UI thread.
     */
    public final void sendMessage(String displayText, MediaAttachment attachment, Callback onSuccess) {
        ChatMessage message = ConversationManager.getInstance().createMessage(System.currentTimeMillis(), displayText, attachment);
        if (attachment != null) {
            pendingMessage = message;
        }

        SocketManager.getInstance().send(message, new SendListener() {
            @Override
            public boolean isMessageSending() {
                return messageSending;
            }

            @Override
            public void onUploadUpdate(String state, UploadStatus status) {
                message.setRemoteUrl(state);
                adapter.postUpdateStatus(message, status);
            }
        }, args -> onSendAck(message, onSuccess, attachment, args));

        runOnUiThread(this::scrollToLastPosition);
    }

    /**
     * Order: mark the message sent, run the caller's callback (for media it clears
     * messageSending), then tell the attachment it was sent.
     */
    private void onSendAck(ChatMessage message, Callback onSuccess, MediaAttachment attachment, Object[] args) {
        onSendSuccess(message, (JSONObject) args[0]);
        if (onSuccess != null) {
            onSuccess.onComplete();
        }
        if (attachment != null) {
            attachment.onSent();
        }
    }

    /**
     * A failed ack ends the resend loop and unblocks the pickers; a good one moves on to the next
     * pending message.
     */
    private void onResendAck(ChatMessage message, Object[] args) {
        boolean ok = onResendSuccess(message, (JSONObject) args[0]);
        if (!ok) {
            messageSending = false;
            return;
        }
        resendFailedMessage();
    }

    private void postRefreshAfterMessage() {
        runOnUiThread(this::refreshAfterMessage);
    }

    /**
     * A new message can change whether the chatbox should show, so visibility is refreshed before
     * the list.
     */
    private void refreshAfterMessage() {
        refreshChatboxVisibility();
        adapter.notifyDataSetChanged();
        scrollToLastPosition();
    }

    private void clearSendingState() {
        messageSending = false;
    }

    /**
     * "timestamp" is required and "video" is optional, defaulting to an empty string. When parsing
     * fails the message is not marked sent and pendingMessage keeps it.
     */
    public final void onSendSuccess(ChatMessage message, JSONObject data) {
        ConversationManager conversation = ConversationManager.getInstance();
        try {
            long timestamp = data.getLong("timestamp");
            String videoUrl = data.has("video") ? data.getString("video") : "";
            conversation.markSent(message, timestamp, videoUrl);
            adapter.postUpdateStatus(message, UploadStatus.COMPLETED);
            if (message == this.pendingMessage) {
                this.pendingMessage = null;
            }
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.onEndSendMessage: error=" + ex);
        }
    }

    /**
     * Returns false when the ack has no readable timestamp, which stops the resend chain in
     * onResendAck.
     */
    public final boolean onResendSuccess(ChatMessage message, JSONObject data) {
        ConversationManager conversation = ConversationManager.getInstance();
        try {
            long timestamp = data.getLong("timestamp");
            conversation.markResent(message, timestamp);
            return true;
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.onResendMessage: error=" + ex);
            return false;
        }
    }

    private void resetSendingAndCheckTop() {
        messageSending = false;
        loadMoreIfNotScrollable();
    }

    /**
     * Only the newest message triggers the delayed scroll, so an update to an older row leaves the
     * scroll position alone.
     */
    private void onMessageAdded(ChatMessage message) {
        refreshChatboxVisibility();
        adapter.notifyDataSetChanged();
        if (ConversationManager.getInstance().isLatestMessage(message)) {
            scrollToBottomDelayed();
        }
    }

    public void onMessageAddedPost(ChatMessage message) {
        runOnUiThread(() -> onMessageAdded(message));
    }

    /** A message whose state changed (a survey answered): stored and its row redrawn. */
    public void addMessage(ChatMessage message) {
        ChatMessageStore.getInstance().save(message);
        onMessageAddedPost(message);
    }

    /**
     * Runs after each socket connect, as the first step of the load chain.
     */
    public final void fetchAppInfo() {
        ServerApiHelper.getInstance().getAppInfo(this::onAppInfoResult);
    }

    /**
     * A failed or empty reply ends the chain there: no new messages are fetched and the spinner
     * stays up.
     */
    private void onAppInfoResult(boolean isSuccess, String data) {
        Helpchatter.getInstance().debugLog("getAppInfo: isSuccess=" + isSuccess + ",data=" + data);
        if (!isSuccess || data == null || data.isEmpty()) {
            return;
        }
        Helpchatter.getInstance().setAppInfo(data);
        fetchNewMessages();
    }

    /**
     * Asks for messages after the newest stored one: a last timestamp of 1000 requests from 1001,
     * so that message is not fetched twice.
     */
    public final void fetchNewMessages() {
        ConversationManager conversation = ConversationManager.getInstance();
        long timestamp = conversation.getLastTimestamp() + 1;
        ServerApiHelper.getInstance().getNewMessages(timestamp, (isSuccess, resultData) -> onNewMessagesResult(conversation, isSuccess, resultData));
    }

    /**
     * Messages are added in array order from index 0, each after the previous callback. A null
     * reply ends the chain; an empty or invalid body fails parsing and is only logged, so
     * onMessagesLoaded does not run.
     */
    private void onNewMessagesResult(ConversationManager conversation, boolean isSuccess, String resultData) {
        try {
            Helpchatter.getInstance().debugLog("downloadNewMessages: isSuccess=" + isSuccess + ",data=" + resultData);
            if (!isSuccess || resultData == null) {
                return;
            }
            JSONArray messages = new JSONArray(resultData);
            downloadMessageAt(messages, 0, () -> onLoadedFromCache(conversation));
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.downloadNewMessages: error=" + ex);
        }
    }

    /**
     * When nothing is shown or cached, the initial conversation is fetched first. The list refresh
     * and resend then run on the UI thread either way.
     */
    private void onLoadedFromCache(ConversationManager conversation) {
        if (conversation.getMessageCount() == 0 && conversation.getPendingCount() == 0) {
            conversation.fetchInitial(this);
        }
        runOnUiThread(this::onMessagesLoaded);
    }

    /**
     * The no-internet text is shown only when the request failed and ServerApiHelper also reports
     * no connection.
     */
    private void onConnectionResult(boolean isSuccess, String data) {
        if (isSuccess || ServerApiHelper.getInstance().isConnected()) {
            return;
        }
        runOnUiThread(this::showNoInternet);
    }

    /**
     * Success registers the socket listeners. A failure before any socket connect schedules a
     * retry in 5000 ms, tracked so onDestroy can cancel it.
     */
    private void onMetaDataLogged(boolean isSuccess, String data) {
        if (isSuccess) {
            registerSocketListeners();
            return;
        }
        if (!this.socketConnected) {
            Handler handler = new Handler();
            handler.postDelayed(() -> postConnectionRetry(handler), 5000);
            this.pendingHandlers.add(handler);
        }
    }

    private void postCachedMessagesLoaded(ConversationManager conversation, int firstVisiblePosition, int loadedCount) {
        runOnUiThread(() -> onCachedMessagesLoaded(conversation, firstVisiblePosition, loadedCount));
    }

    /**
     * Makes the next onPause skip removing the pending message and resetting the conversation.
     */
    public void markSkipResume() {
        this.skipResumeRefresh = true;
    }

    /**
     * force true, from refreshCurrentActivity, always removes the pending message, marks the
     * socket away and resets conversation state. force false, from onPause, consumes
     * skipResumeRefresh: when it was set nothing else happens, otherwise the same three steps run.
     * Worked: markSkipResume then a pause does nothing, and the following pause does the full
     * reset.
     */
    public final void setForeground(boolean force) {
        if (force) {
            ChatMessage message = this.pendingMessage;
            if (message != null) {
                postRemovePending(message);
            }
        } else {
            boolean skip = this.skipResumeRefresh;
            this.skipResumeRefresh = false;
            if (!skip) {
                ChatMessage message = this.pendingMessage;
                if (message != null) {
                    postRemovePending(message);
                }
            }
            if (skip) {
                return;
            }
        }
        SocketManager.getInstance().setAway(true);
        ConversationManager.getInstance().resetState();
    }

    /**
     * Recursion driven by callbacks: addOlderFromJson finishes before index + 1 is requested, and
     * the end of the array calls onComplete. A JSON error also calls onComplete, so the load
     * screen still finishes with the messages added so far.
     */
    public final void downloadMessageAt(JSONArray messages, int index, Callback onComplete) {
        try {
            if (index >= messages.length()) {
                onComplete.onComplete();
                return;
            }
            JSONObject message = messages.getJSONObject(index);
            ConversationManager.getInstance().addOlderFromJson(message, () -> downloadNextMessage(messages, index, onComplete));
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.onDownloadMessage: error=" + ex);
            onComplete.onComplete();
        }
    }

    /**
     * Walks the array backwards: an array of 3 inserts indices 2, 1 and 0, then index -1 calls
     * onComplete. A JSON error also completes the chain early.
     */
    public final void insertMessageAt(JSONArray messages, int index, Callback onComplete) {
        try {
            if (index < 0) {
                onComplete.onComplete();
                return;
            }
            JSONObject message = messages.getJSONObject(index);
            ConversationManager conversation = ConversationManager.getInstance();
            conversation.addFromJson(message, () -> insertPreviousMessage(messages, index, onComplete));
        } catch (JSONException ex) {
            Helpchatter.getInstance().logError("HelpchatterActivity.onInsertMessage: error=" + ex);
            onComplete.onComplete();
        }
    }

    /**
     * Adds the incoming message, then refreshes chatbox visibility, the list and the scroll on the
     * UI thread.
     */
    public final void onMessageReceived(JSONObject json) {
        ConversationManager.getInstance().addNewFromJson(json, () -> postRefreshAfterMessage());
    }

    private void insertPreviousMessage(JSONArray messages, int index, Callback onComplete) {
        insertMessageAt(messages, index - 1, onComplete);
    }

    private void downloadNextMessage(JSONArray messages, int index, Callback onComplete) {
        downloadMessageAt(messages, index + 1, onComplete);
    }

    private void postOlderMessagesLoaded() {
        runOnUiThread(() -> onOlderMessagesLoaded());
    }

    private void postConnectionRetry(Handler handler) {
        runOnUiThread(() -> onConnectionRetry(handler));
    }

    public void postRemovePending(ChatMessage message) {
        runOnUiThread(() -> removePendingMessage(message));
    }

    /**
     * Removes the message from both the adapter and the conversation. messageSending is always
     * cleared, so the pickers work again even if it was not the tracked pending message.
     */
    private void removePendingMessage(ChatMessage message) {
        adapter.removeItem(message);
        ConversationManager.getInstance().removeMessage(message);
        if (message == this.pendingMessage) {
            this.pendingMessage = null;
        }
        messageSending = false;
    }

    /**
     * Stops when the screen has been destroyed or the server is reachable. Otherwise it shows the
     * no-internet text and logs again with force, and a failure schedules the next retry, so
     * retries repeat every 5 s. Nothing retries when the spinner is null.
     */
    private void onConnectionRetry(Handler handler) {
        this.pendingHandlers.remove(handler);
        if (HelpchatterActivity.currentActivity == null || ServerApiHelper.getInstance().isConnected()) {
            return;
        }
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
            noInternetTextView.setVisibility(View.VISIBLE);
            logMetaDataForced();
        }
    }

    /**
     * Handlers with delayed callbacks still queued; each removes itself when its callback runs and
     * onDestroy cancels the rest.
     */
    public List<Handler> pendingHandlers = new ArrayList<Handler>();

    /**
     * Returns whether onCreate should build the screen. An "hcClick" bundle that Helpchatter
     * handles reports the push as opened; a missing or unhandled bundle finishes the activity.
     * Without that extra, Helpchatter must already be initialised.
     */
    public final boolean handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("hcClick")) {
            Bundle bundle = intent.getBundleExtra("hcClick");
            if (bundle != null && Helpchatter.getInstance().handleClick(this, bundle)) {
                ServerApiHelper.getInstance().openPush();
                return true;
            }
            finish();
            return false;
        }

        if (!Helpchatter.getInstance().isInit()) {
            finish();
            return false;
        }

        return true;
    }

    /**
     * setIntent makes getIntent return the newest intent. The result is ignored, so a rejected
     * intent finishes the screen without changing its views.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Tears down in order: settings launcher, toast, socket, analytics, typing timer, loading
     * views and queued handler callbacks. It then clears the static reference and the picker and
     * sending flags.
     */
    @Override
    public void onDestroy() {
        SettingsLauncher.release();
        super.onDestroy();

        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }

        SocketManager.getInstance().disconnect();

        AnalyticsTracker.getInstance().stop();

        if (this.typingTimer != null) {
            this.typingTimer.cancel();
            this.typingTimer = null;
        }
        if (this.loadingProgressBar != null) {
            this.loadingProgressBar.setVisibility(View.GONE);
            this.noInternetTextView.setVisibility(View.GONE);
        }

        for (Handler handler : this.pendingHandlers) {
            if (handler == null) {
                continue;
            }
            handler.removeCallbacksAndMessages(null);
        }

        this.pendingHandlers.clear();
        HelpchatterActivity.currentActivity = null;
        this.pickerOpen = false;
        this.messageSending = false;
    }

    /**
     * Pausing cancels the toast and runs setForeground(false), which marks the socket away unless
     * a skip was requested.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
        setForeground(false);
    }

}
