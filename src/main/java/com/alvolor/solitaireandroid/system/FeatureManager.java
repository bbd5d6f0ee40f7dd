/*
 * Answers whether a named feature is switched on by reading an integer from ConfigManager at path
 * enableFeatures, then the feature name, then value. Any non-zero value counts as enabled. The
 * constants are feature names to pass to isFeatureEnabled. Each query reads the config live, so
 * nothing has to be refreshed when the config changes.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;

public class FeatureManager extends ManagerBase {

    public static final String GALDELIA_OPT_IN_OUT_USING_CMP         = "galdeliaOptInOutUsingCMP";
    public static final String GALDELIA_CONSENT_DMA                   = "galdeliaConsentDMA";
    public static final String FIREBASE_ILRD_MANUAL_LOGGING         = "firebaseILRDManualLogging";
    public static final String ENABLE_CMP                           = "enableCMP";
    public static final String GALDELIA_IAP_LOGGING                   = "galdeliaIAPLogging";
    public static final String FIREBASE_IAP_LOGGING                   = "firebaseIAPLogging";
    public static final String CMP_ERROR_LOGGING_ENABLED               = "cmpErrorLoggingEnabled";

    public static final String GALDELIA_IMPRESSION_SHOULD_USE_JSON       = "galdeliaImpressionShouldUseJSON";

    public static final String HELPCHATTER                             = "helpchatter";
    public static final String VERIFY_SUBSCRIPTION_ALVOLOR             = "asd";

    private static FeatureManager instance;
    protected HashMap<String, Boolean> features = new HashMap<>();

    /**
     * Construction is reported to ManagerInstantiateRecorder as a start and finish pair around the
     * constructor.
     */
    private static synchronized void initInstance(){
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("FeatureManager");

            instance = new FeatureManager();

            ManagerInstantiateRecorder.finishInitialization("FeatureManager");
        }
    }

    public static FeatureManager getInstance(){
        if (instance == null){
            initInstance();
        }
        return instance;
    }

    @Override
    protected void onConfigUpdated() {

    }

    public boolean isFeatureEnabled(String featureName){
        // A config value of 1, or any other non-zero number, gives true. Only 0 gives false.
        return ConfigManager.getInstance().getIntConfig("enableFeatures",featureName, "value") != 0;
    }
}
