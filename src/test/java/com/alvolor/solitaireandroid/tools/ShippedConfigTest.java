package com.alvolor.solitaireandroid.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The bundled config: every table can be indexed (non-empty, one pk_ column), and the dates of
 * SpecialEvent and LoginReward are read by TimeTool.parseDate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShippedConfigTest {

    @Test
    public void bundledConfigTablesAreIndexableAndDatesReadable() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("json/solitaireAndroidConfig.json");
        JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());

        Iterator<String> names = config.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (!(config.get(name) instanceof JSONArray)) {
                continue;
            }
            JSONArray table = config.getJSONArray(name);
            assertTrue(name + " is empty", table.length() > 0);
            int primaryKeys = 0;
            for (Iterator<String> columns = table.getJSONObject(0).keys(); columns.hasNext(); ) {
                if (columns.next().startsWith("pk_")) {
                    primaryKeys++;
                }
            }
            assertEquals(name + " primary keys", 1, primaryKeys);
        }

        for (String name : new String[]{"SpecialEvent", "LoginReward"}) {
            JSONObject row = config.getJSONArray(name).getJSONObject(0);
            Calendar start = TimeTool.parseDate(row.getString("startDate"));
            Calendar end = TimeTool.parseDate(row.getString("endDate"));
            assertTrue(name, start.getTimeInMillis() > 0 && end.after(start));
        }
        assertEquals(0L, TimeTool.parseDate("not a date").getTimeInMillis());
        assertEquals(2020, TimeTool.parseDate("2020-01-31").get(Calendar.YEAR));
    }
}
