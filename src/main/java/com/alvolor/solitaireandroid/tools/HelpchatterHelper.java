/*
 * Keeps a static flag for whether the support chat is active and sends user details to it as
 * string metadata. These details are the advertising id, the last cloud-save access, the last
 * login, the account creation time and the total purchase value.
 */
package com.alvolor.solitaireandroid.tools;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.solitaireandroid.store.IAPHistory;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.miterix.PhoenixCloud;

import java.util.HashMap;

public class HelpchatterHelper {
    private static boolean helpchatterActive = false;

    public static boolean isHelpchatterActive() {
        return helpchatterActive;
    }

    public static void setIsHelpchatterActive(boolean isActive) {
        helpchatterActive = isActive;
    }

    public static void setCustomMetaData() {
        HashMap<String, String> metaData = new HashMap<>();

        metaData.put("advertisingId", AdvertisingIdHelper.getAdvertisingId());
        // Multiplying by 1000L makes the product a long, and concatenation with "" turns each
        // value into a string.
        metaData.put("cloudsave_status_date", ""+(UserDataManager.getInstance().getLastCloudSaveAccessDate()*1000L));
        metaData.put("playgames_login_date", ""+(UserDataManager.getInstance().getLastGoogleLogin()*1000L));
        metaData.put("account_creation_date", ""+(PhoenixCloud.getBirthDay()*1000L));
        metaData.put("total_purchase", ""+( IAPHistory.getTotalPurchaseValue()));

        Helpchatter.setCustomMetaData(metaData);
    }
}
