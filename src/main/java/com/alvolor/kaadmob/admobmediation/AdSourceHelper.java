/*
 * Translates an ad source identifier string into a fixed upper-case label, using a lookup table
 * built once when the class is initialized and then wrapped read-only. getNetworkName is the only
 * way to read the table, and it always returns a non-null label. Null, empty or unmatched input,
 * and a mapped value that is null or empty, all give the literal "UNKNOWN". Callers therefore
 * never need to null-check the result, but they cannot tell a missing key from an unknown one.
 */
package com.alvolor.kaadmob.admobmediation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdSourceHelper {

    /**
     * Raw-typed table whose keys are decimal digit strings compared as exact text, so an
     * identifier with leading zeros, a sign or whitespace will not match; values are cast back to
     * String when read.
     */
    private static final Map networkNames;

    static {
        // Filled as a mutable HashMap first and only published after wrapping, so nothing can add
        // or change entries once the static initializer has finished.
        Map map = new HashMap();

        // Keys stay strings rather than numbers: several, such as "18298738678491729107", are
        // above the signed 64-bit long maximum of 9223372036854775807, so parsing them to long
        // would overflow.
        map.put("5013176581647059185", "VERVE_GROUP_BIDDING");
        map.put("3993193775968767067", "MAGNITE_DV_PLUS_BIDDING");
        map.put("3154533971590234104", "YIELDONE_BIDDING");
        map.put("8419777862490735710", "FLUCT_BIDDING");
        map.put("7068401028668408324", "RESERVATION_CAMPAIGN");
        map.put("3376427960656545613", "FLURRY");
        map.put("3270984106996027150", "SONOBI_BIDDING");
        map.put("4692500501762622178", "TAPJOY_BIDDING");
        map.put("8450873672465271579", "MYTARGET");
        map.put("18298738678491729107", "LG_U_AD");
        map.put("1953547073528090325", "LIFTOFF_MONETIZE");
        map.put("11198165126854996598", "META_AUDIENCE_NETWORK_BIDDING");
        map.put("18351550913290782395", "CUSTOM_EVENT");
        map.put("2831998725945605450", "NEXXEN_BIDDING");
        map.put("5208827440166355534", "I_MOBILE");
        map.put("7505118203095108657", "MAIO");
        map.put("5450213213286189855", "ADMOB_NETWORK");
        map.put("1063618907739174004", "APPLOVIN");
        map.put("2127936450554446159", "MEDIA_NET_BIDDING");
        map.put("6060308706800320801", "MEDIATED_HOUSE_ADS");
        map.put("6895345910719072481", "ADCOLONY_BIDDING");
        map.put("6250601289653372374", "MINTEGRAL_BIDDING");
        map.put("4100650709078789802", "INDEX_EXCHANGE_BIDDING");
        map.put("1477265452970951479", "AD_GENERATION_BIDDING");
        map.put("159382223051638006", "IMPROVE_DIGITAL_BIDDING");
        map.put("6925240245545091930", "IRONSOURCE");
        map.put("2873236629771172317", "CHARTBOOST");
        map.put("5264320421916134407", "INMOBI_EXCHANGE_BIDDING");
        map.put("2179455223494392917", "DT_EXCHANGE");
        map.put("8332676245392738510", "TRIPLELIFT_BIDDING");
        map.put("4692500501762622185", "LIFTOFF_MONETIZE_BIDDING");
        map.put("5970199210771591442", "EQUATIV_BIDDING");
        map.put("3362360112145450544", "SMAATO_BIDDING");
        map.put("3841544486172445473", "PUBMATIC_BIDDING");
        map.put("4839637394546996422", "FYBER");
        map.put("2899150749497968595", "LEADBOLT");
        map.put("6432849193975106527", "CHOCOLATE_PLATFORM_BIDDING");
        map.put("1940957084538325905", "VPON");
        map.put("7069338991535737586", "UNITY_ADS_BIDDING");
        map.put("3086513548163922365", "MOBFOX_BIDDING");
        map.put("5506531810221735863", "ZUCKS");
        map.put("3025503711505004547", "LINE_ADS_NETWORK");
        map.put("4873891452523427499", "ONETAG_EXCHANGE_BIDDING");
        map.put("7295217276740746030", "TAPJOY");
        map.put("4193081836471107579", "YIELDMO_BIDDING");
        map.put("7681903010231960328", "INMOBI");
        map.put("3528208921554210682", "ADFALCON");
        map.put("7007906637038700218", "TENCENT_GDT");
        map.put("1215381445328257950", "ADMOB_NETWORK_WATERFALL");
        map.put("3525379893916449117", "PANGLE_BIDDING");
        map.put("8468954295581492586", "INMOBI_BIDDING");
        map.put("1343336733822567166", "MAIO_BIDDING");
        map.put("15586990674969969776", "ADCOLONY");
        map.put("1643326773739866623", "IRONSOURCE_ADS_BIDDING");
        map.put("10568273599589928883", "META_AUDIENCE_NETWORK");
        map.put("9383070032774777750", "NEND");
        map.put("4970775877303683148", "UNITY_ADS");
        map.put("1328079684332308356", "APPLOVIN_BIDDING");
        map.put("4069896914521993236", "PANGLE");
        map.put("5247944089976324188", "SHARETHROUGH_BIDDING");
        map.put("1357746574408896200", "MINTEGRAL");
        map.put("4918705482605678398", "OPENX_BIDDING");
        // From here on, any put or remove on networkNames throws UnsupportedOperationException.
        networkNames = Collections.unmodifiableMap(map);
    }

    /**
     * The argument is used as a lookup key, not as a label. For example, "5450213213286189855"
     * returns "ADMOB_NETWORK", while "" or "123" returns "UNKNOWN".
     */
    public static String getNetworkName(String networkName) {
        if (networkName != null && !networkName.isEmpty()) {
            // The membership test runs before get, so an absent key returns early without the
            // cast.
            if (!networkNames.containsKey(networkName)) {
                return "UNKNOWN";
            }
            String mappedName = (String) networkNames.get(networkName);
            // A present key whose label is null or empty falls back to the same "UNKNOWN" result
            // as an absent key.
            if (mappedName != null && !mappedName.isEmpty()) {
                return mappedName;
            }
            return "UNKNOWN";
        }
        return "UNKNOWN";
    }
}
