package com.alvolor.solitaireandroid.system.screenRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes a plain-text event log: createFile starts it with a device header, and addEvent appends
 * timestamped lines.
 */
public class EventRecorder {
    public void createFile(String filePath){
        BufferedWriter writer =null;
        try
        {
            File gpxfile = new File(filePath);

            // FileWriter without append truncates any existing file, so each call starts a new
            // log.
            writer = new BufferedWriter(new FileWriter(gpxfile) );
            writer.append("udid: " + RecordManager.getInstance().getUniqueId() + "\n");
            writer.append("start_time: " + RecordManager.getInstance().getCurrentTime() + "\n");
            writer.append("android_version: " + RecordManager.getInstance().getAndroidVersion() + "\n");
            writer.append("build_version: " + RecordManager.getInstance().getBuildVersion() + "\n");
            writer.append("device: " + RecordManager.getInstance().getDeviceModel() + "\n");
            writer.append("isDebug: " + RecordManager.getInstance().getDebugString() + "\n");

            writer.append("----------------------------------------------------\n");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        finally
        {
            // Closing flushes the buffered header. Any failure here, including a writer that never
            // opened, is ignored.
            try {writer.close();} catch (Exception ex) {}
        }
    }

    public void addEvent(String filePath, String eventName){
        FileOutputStream fos=null;
        try
        {
            // Time of day only, in the default time zone, e.g. "tap: 14:05:09".
            final String rawText = eventName + ": " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()) + "\n";

            // Opened in append mode so earlier lines are kept.
            fos = new FileOutputStream(filePath, true);
            fos.write(rawText.getBytes());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            try {fos.close();} catch (Exception ex) {}
        }

    }
}
