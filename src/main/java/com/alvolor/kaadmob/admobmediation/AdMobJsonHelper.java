/*
 * Builds JSON descriptions of AdMob ads and maps adapter class names to readable ad network names.
 * getAdJson always returns an object that holds the format and unit id. It adds revenue fields
 * when an AdValue is given and response and mediation fields when a ResponseInfo is given. Network
 * names come from getNetworkFromAdapter, a substring lookup in the fixed networkNames table that
 * the static initializer fills.
 */
package com.alvolor.kaadmob.admobmediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobJsonHelper {

   /**
    * Keys are lowercase fragments of adapter class names; values are display names.
    */
   private static final Map networkNames;
   @NonNull
   public static JSONObject getAdJson(String unitFormatIdentifier, @NonNull String adUnitId, @Nullable AdValue adValue, @Nullable ResponseInfo responseInfo) {

      JSONObject adJson = new JSONObject();
      try {
         adJson.put("ad_format", unitFormatIdentifier);
         adJson.put("ad_mediation_ad_format", unitFormatIdentifier);
         adJson.put("ad_unit_id", adUnitId);

         if(adValue != null) {
            adJson.put("currency_code", adValue.getCurrencyCode());
            adJson.put("value_micros", adValue.getValueMicros());
            // Revenue in currency units; for example, 1500000 micros gives 1.5.
            adJson.put("revenue", adValue.getValueMicros() / 1000000d);
            adJson.put("precision_type", adValue.getPrecisionType());
         }

         if(responseInfo != null){
            adJson.put("response_id", responseInfo.getResponseId());
            adJson.put("mediation_group", responseInfo.getResponseExtras().getString("mediation_group_name", "unset"));

            AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if(adapterResponseInfo != null) {
               String mediatedNetwork = adapterResponseInfo.getAdapterClassName();
               adJson.put("mediation_adapter_class_name", adapterResponseInfo.getAdapterClassName());
               adJson.put("ad_source_instance_name", adapterResponseInfo.getAdSourceInstanceName());
               adJson.put("ad_mediation_network", getNetworkFromAdapter(mediatedNetwork));
            }
         }
      } catch (JSONException ignored) {}


      return adJson;
   }
   /**
    * Matches substrings without regard to case, and the first matching key in the map's iteration
    * order wins. For example, com.google.android.gms.ads.MobileAds lowercases to a string
    * containing mobileads, which gives Google Mobile Ads SDK. Null gives an empty string, and an
    * unmatched class name is returned unchanged.
    */
   public static String getNetworkFromAdapter(String adapterClass) {
      if (adapterClass == null) return "";
      String lowerCaseClass = adapterClass.toLowerCase(Locale.ROOT);

      for (Object o : networkNames.entrySet()) {
         Map.Entry entry = (Map.Entry) o;
         String key = (String) entry.getKey();
         if (lowerCaseClass.contains(key)) {
            return (String) entry.getValue();
         }
      }

      return adapterClass;
   }

   /**
    * ri must be non-null; the fallback is returned when no adapter loaded the ad.
    */
   public static String getNetworkFromResponseInfo(ResponseInfo ri, String fallback) {
      AdapterResponseInfo arInfo = ri.getLoadedAdapterResponseInfo();
      return arInfo != null ? getNetworkFromAdapter(arInfo.getAdapterClassName()) : fallback;
   }

   static {
      networkNames = MapFactory.ofEntries(new Map.Entry[]{MapEntryFactory.createEntry("admob", "Google AdMob"), MapEntryFactory.createEntry("facebook", "Facebook"), MapEntryFactory.createEntry("applovin", "AppLovin"), MapEntryFactory.createEntry("ironsource", "ironSource"), MapEntryFactory.createEntry("mintegral", "Mintegral"), MapEntryFactory.createEntry("pangle", "Pangle"), MapEntryFactory.createEntry("unity", "Unity Ads"), MapEntryFactory.createEntry("vungle", "Liftoff Monetize"), MapEntryFactory.createEntry("chartboost", "Chartboost"), MapEntryFactory.createEntry("fyber", "DT Exchange"), MapEntryFactory.createEntry("adcolony", "AdColony"), MapEntryFactory.createEntry("bidmachine", "BidMachine"), MapEntryFactory.createEntry("mobileads", "Google Mobile Ads SDK")});
   }
}
