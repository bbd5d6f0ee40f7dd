/*
 * Handles credits redeemed through the shared RedeemCreditsChecker: it applies each credit to
 * local game state and tells the player with a popup. The constructor registers this singleton as
 * the checker's listener. setActivity gives the checker its context and this class the activity
 * that hosts popups. checkRedeemCredits starts a check, and each result comes back through
 * receivedCredits, which shows the popup and then applies the grant. When the popup is closed by
 * OK or by cancel, the optional popup listener gets the credit type before the dialog is
 * dismissed.
 */
package com.alvolor.solitaireandroid.system.RedeemCredit;

import android.app.Activity;

import com.alvolor.sharedlibs.android.lib.alertview.AlertView;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditMessage;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditResult;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditType;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditsChecker;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.store.IAPHistory;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.UserDataManager;

import java.util.Locale;

public class RedeemCreditManager extends ManagerBase implements RedeemCreditsChecker.RedeemCreditsListener{
    /**
     * Created lazily by initializeInstance and then reused for the life of the process.
     */
    private static RedeemCreditManager instance;

    /**
     * Host for popups; while it is null or finishing, credits are still applied but no popup is
     * shown.
     */
    private Activity activity;

    /**
     * Called once for each popup, whether it is closed with OK or cancelled.
     */
    public interface RedeemCreditPopupListener {
        void onPopupClose(RedeemCreditType redeemCreditType);
    }

    private RedeemCreditPopupListener popupListener;

    /**
     * Registering here means only one listener is ever set, because initializeInstance constructs
     * this class at most once.
     */
    private RedeemCreditManager() {
        RedeemCreditsChecker.sharedInstance().setListener(this);
    }

    /**
     * For ITEM the message text holds the item identifier, which ItemManager turns into a display
     * name for the item template. NOADS fills the default template with the no-ads button label.
     * Every other type shows the raw message text.
     */
    private String buildPopupMessage(RedeemCreditResult redeemCreditResult) {
        switch (redeemCreditResult.creditType) {
            case ITEM:
                ItemManager itemManager = ItemManager.getInstance();
                String itemName = itemManager.getItemName(redeemCreditResult.redeemCreditMessage.getMessage());
                return String.format(Locale.ENGLISH, activity.getString(R.string.redeem_credit_item), itemName);
            case NOADS:
                return String.format(Locale.ENGLISH, activity.getString(R.string.redeem_credit_default), activity.getString(R.string.game_play_btn_no_ads));
            default:
                return redeemCreditResult.redeemCreditMessage.getMessage();
        }
    }

    /**
     * Both dismiss paths come here, so the listener is notified before the dialog goes away; with
     * no listener set, the dialog is only dismissed.
     */
    private void closePopup(RedeemCreditResult redeemCreditResult, AlertView alertView) {
        if (popupListener != null) {
            popupListener.onPopupClose(redeemCreditResult.creditType);
        }
        alertView.dismiss();
    }

    /**
     * Synchronized with a second null check, so callers that race past getInstance's
     * unsynchronized check still create only one instance; the recorder brackets the construction.
     */
    private static synchronized void initializeInstance() {
        if (instance == null) {
            String className = "RedeemCreditManager";
            ManagerInstantiateRecorder.startInitialization(className);
            instance = new RedeemCreditManager();
            ManagerInstantiateRecorder.finishInitialization(className);
        }
    }

    /**
     * The dialog is built inside runOnUiThread so it is created on the main thread whatever thread
     * delivers the credit. The activity check happens before posting, not inside the runnable.
     */
    private void showPopup(final RedeemCreditResult redeemCreditResult) {
        final RedeemCreditMessage redeemCreditMessage = redeemCreditResult.redeemCreditMessage;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertView alertView = new AlertView(activity);
                    alertView.setTitle(redeemCreditMessage.getTitle());
                    alertView.setMessage(buildPopupMessage(redeemCreditResult));
                    alertView.setOnCancelListener(dialogInterface -> closePopup(redeemCreditResult, alertView));
                    alertView.setAcceptButtonTitle("OK!", (dialogInterface, i) -> closePopup(redeemCreditResult, alertView));
                    alertView.show();
                }
            });
        }
    }

    /**
     * Fast path without locking; only a null instance falls through to the synchronized
     * initializer.
     */
    public static RedeemCreditManager getInstance() {
        if (instance == null) {
            initializeInstance();
        }

        return instance;
    }

    /**
     * Results are not returned here; they come back through receivedCredits.
     */
    public void checkRedeemCredits() {
        RedeemCreditsChecker.sharedInstance().check();
    }

    /**
     * Nothing in this manager depends on config, so there is nothing to refresh.
     */
    @Override
    protected void onConfigUpdated() {

    }

    /**
     * The popup is only posted and is not waited for, so the grant below runs straight after it.
     * Credit types other than the three handled here get the popup and nothing else.
     */
    @Override
    public void receivedCredits(RedeemCreditResult redeemCreditResult) {
        showPopup(redeemCreditResult);
        switch (redeemCreditResult.creditType) {
            case ITEM:
                ItemManager itemManager = ItemManager.getInstance();
                // For items the message must be a decimal item id; any other text makes parseInt
                // throw NumberFormatException, and the item is not saved.
                int itemId = Integer.parseInt(redeemCreditResult.redeemCreditMessage.getMessage());
                itemManager.saveToLocal(itemId, true);
                break;
            case NOADS:
                // Records the remove-ads purchase in the IAP history as well as switching no-ads
                // on, so both agree.
                IAPHistory.addIAP("com.alvolor.solitaireandroid.removeads");
                UserDataManager.getInstance().activateNoAds();
                break;
            // The opt-out is passed to the consent manager and also saved as a flag under
            // userPermanentOptedOut.
            case OPTOUT:
                KaUserConsentManager.permanentlyOptOutUser();
                SaveDataManager.getInstance().saveBoolean("userPermanentOptedOut", true);
                break;
        }
    }

    public void setActivity(Activity activity) {
        // The checker gets the new context before the field is replaced.
        RedeemCreditsChecker.sharedInstance().setContext(activity);
        this.activity = activity;
    }

    public void setPopupListener(RedeemCreditPopupListener popupListener) {
        // Only one listener is held; a new call replaces the old one, and null stops
        // notifications.
        this.popupListener = popupListener;
    }

}
