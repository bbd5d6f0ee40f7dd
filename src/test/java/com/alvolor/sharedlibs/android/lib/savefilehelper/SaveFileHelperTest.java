package com.alvolor.sharedlibs.android.lib.savefilehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.utils.KaObjectSerializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveFileHelperTest {

    @Test
    public void jsonFileAndSerializedObjectAreSavedAndLoadedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(SaveFileHelper.loadDataAsJSONObject(app, "save/p.json"));

        assertTrue(SaveFileHelper.save(app, "save/p.json", new JSONObject().put("coins", 5).toString(), null, true));
        assertTrue(SaveFileHelper.save(app, "save/p.json", new JSONObject().put("coins", 7).toString(), null, true));
        assertEquals(7, SaveFileHelper.loadDataAsJSONObject(app, "save/p.json").getInt("coins"));
        assertTrue(SaveFileHelper.save(app, "trackedprovider.sav", "not json", null, false));
        assertEquals("not json", SaveFileHelper.loadDataAsString(app, "trackedprovider.sav"));
        assertNull(SaveFileHelper.loadDataAsJSONObject(app, "trackedprovider.sav"));

        HashMap<String, String> log = new HashMap<>();
        log.put("error", "e1");
        assertTrue(KaObjectSerializer.getSharedInstance().serialize(app, "kaErrorCached.sav", log));
        assertEquals(log, KaObjectSerializer.getSharedInstance().deserialize(app, "kaErrorCached.sav"));
        assertNull(KaObjectSerializer.getSharedInstance().deserialize(app, "missing.sav"));
    }
}
