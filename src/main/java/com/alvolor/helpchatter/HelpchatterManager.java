package com.alvolor.helpchatter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Helpers of the chat screens: theme, keyboard, text and link formatting, dialogs, device facts
 * for the metadata, and the timing of shake screenshots.
 */
public class HelpchatterManager {
    private static final HelpchatterManager instance = new HelpchatterManager();

    private String[] storageSpace;

    public static HelpchatterManager getInstance() {
        return instance;
    }

    /** Gives a chat activity its theme; call before super.onCreate. */
    public void applyTheme(Activity activity) {
        activity.setTheme(R.style.HelpchatterTheme);
    }

    /** Start of the chat library's other screens (photo, video, permission); call before super.onCreate. */
    public void onActivityCreated(Activity activity) {
        applyTheme(activity);
    }

    /** Runs onScrollByPlayer when the player starts dragging the list (to hide the keyboard). */
    public void attachScrollHelper(RecyclerView recyclerView, Runnable onScrollByPlayer) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onScrollByPlayer.run();
                }
            }
        });
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void tint(ImageButton button, int colorRes) {
        button.setColorFilter(ContextCompat.getColor(button.getContext(), colorRes));
    }

    public String getString(int resId) {
        return Helpchatter.getContext().getString(resId);
    }

    /** The text with its web links made clickable. */
    public CharSequence formatText(String text) {
        SpannableString spannable = new SpannableString(text != null ? text : "");
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /** The web links in the text, in order. */
    public List<String> extractLinks(String text) {
        List<String> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links.add(matcher.group());
        }
        return links;
    }

    public void copyLink(String url) {
        Context context = Helpchatter.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
        }
    }

    /** The day of a date title, e.g. "Today" or "December 17, 2026". */
    public CharSequence formatDate(long timeMillis) {
        if (DateUtils.isToday(timeMillis)) {
            return getString(R.string.hc_date_today);
        }
        return DateUtils.formatDateTime(Helpchatter.getContext(), timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Asks the player to confirm sending a file of the given size: onOk runs on "Send", onCancel
     * (if any) on "Cancel".
     */
    public void upload(Activity activity, String sizeLabel, Runnable onOk, Runnable onCancel) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hc_upload_confirm_title)
                .setMessage(activity.getString(R.string.hc_upload_confirm_message, sizeLabel))
                .setPositiveButton(R.string.hc_upload_confirm_send, (dialog, which) -> onOk.run())
                .setNegativeButton(R.string.hc_upload_confirm_cancel, (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    public boolean isAppAvailable(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The URL with the parameters as its query. */
    public String buildUrl(HashMap<String, String> params, String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /** Requests go through NetworkClient (OkHttp), not Volley. */
    public boolean useHttpClient() {
        return true;
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** {free, total} bytes of the app's storage; measured once unless forced. */
    public String[] getStorageSpace(boolean force) {
        if (storageSpace == null || force) {
            try {
                File dir = Environment.getDataDirectory();
                StatFs stat = new StatFs(dir.getPath());
                storageSpace = new String[] {String.valueOf(stat.getAvailableBytes()), String.valueOf(stat.getTotalBytes())};
            } catch (RuntimeException e) {
                Helpchatter.getInstance().logError("HelpchatterManager.getStorageSpace: error=" + e);
                storageSpace = new String[] {"0", "0"};
            }
        }
        return storageSpace;
    }

    public boolean isPushEnabled() {
        Context context = Helpchatter.getContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void reportError(String error, String where) {
        Helpchatter.getInstance().logError("reportError: " + where + ": " + error);
    }

    /** Runs capture after delayMs on the main thread. */
    public void scheduleCapture(Context context, long delayMs, Runnable capture, Runnable onCancel) {
        new Handler(Looper.getMainLooper()).postDelayed(capture, delayMs);
    }

    /** The Unity host's own shake screenshot; this app is native, so no. */
    public boolean isShakeEnabled() {
        return false;
    }

    /** The Unity host's current screen; none in a native app. */
    public Object getCurrentScreen() {
        return null;
    }

    /** Messages to a Unity host; a native app has none, so they are only logged. */
    public void sendUnityMessage(String gameObject, String method, String argument) {
        Helpchatter.getInstance().debugLog("sendUnityMessage (no Unity host): " + gameObject + "." + method + "(" + argument + ")");
    }
}
