package com.alvolor.solitaireandroid.system.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.SystemTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Config fallbacks: absent rows and fields read as the defaults; a downloaded config is cached and
 * read again at the next start; a downloaded config that cannot be indexed gives way to the
 * bundled one.
 */
@RunWith(AppTestRunner.class)
public class ConfigRulesTest {

    @Test
    public void defaultsCacheAndBundledFallback() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        assertEquals(0, config.getIntConfig("GameConfig", "noSuchKey", "value"));
        assertEquals(7, config.getIntConfig("GameConfig", "noSuchKey", "value", 7));
        assertEquals("defaultValue", config.getStringConfig("GameConfig", "noSuchKey", "value"));
        assertFalse(config.getBooleanConfig("NoSuchTable", "x", "value"));
        assertEquals(0f, config.getFloatConfig("GameConfig", "tipSequence", "noSuchField"), 0f);
        assertEquals(0L, config.getTimeConfig("GameConfig", "noSuchKey", "value"));
        assertNull(config.getTable("NoSuchTable"));
        assertFalse(FeatureManager.getInstance().isFeatureEnabled("noSuchFeature"));

        // A download is kept and read again after a restart.
        JSONObject downloaded = SystemTestSupport.set(SystemTestSupport.bundledConfig(), "enableFeatures", "pk_key", "crossPromo", "value", 1);
        SystemTestSupport.install(downloaded);
        assertTrue(FeatureManager.getInstance().isFeatureEnabled("crossPromo"));
        SystemTestSupport.restart(ConfigManager.class);
        assertTrue(FeatureManager.getInstance().isFeatureEnabled("crossPromo"));

        // A download whose table has no pk_ column cannot be indexed: the bundled config is read.
        JSONObject broken = SystemTestSupport.set(SystemTestSupport.bundledConfig(), "enableFeatures", "pk_key", "helpchatter", "value", 0);
        broken.put("Broken", new JSONArray().put(new JSONObject().put("value", 1)));
        SystemTestSupport.install(broken);
        assertTrue(FeatureManager.getInstance().isFeatureEnabled("helpchatter"));
        assertFalse(FeatureManager.getInstance().isFeatureEnabled("crossPromo"));
    }

    @Test
    public void downloadWithAnEmptyTableIsUsed() throws Exception {
        JSONObject downloaded = SystemTestSupport.set(SystemTestSupport.bundledConfig(), "Score", "pk_key", "WasteToTableau", "value", 17);
        downloaded.put("MoreGames", new JSONArray());
        SystemTestSupport.install(downloaded);
        assertEquals(17, ConfigManager.getInstance().getIntConfig("Score", "WasteToTableau", "value"));
    }
}
