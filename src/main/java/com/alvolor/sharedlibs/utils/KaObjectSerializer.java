/*
 * Java-serializes a single object to and from a private file in the app's internal storage,
 * through a lazily created shared instance. serialize deletes the file first, so a new object
 * never mixes with old bytes. deserialize returns null on any error, which callers cannot tell
 * apart from a stored null.
 */
package com.alvolor.sharedlibs.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class KaObjectSerializer implements ObjectSerializer {

    private static KaObjectSerializer sharedInstance;

    public static KaObjectSerializer getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaObjectSerializer();
        }
        return sharedInstance;
    }

    @Override
    public Object deserialize(Context context, String fileName) {
        try (FileInputStream fileInputStream = context.openFileInput(fileName);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            Object object = objectInputStream.readObject();
            objectInputStream.close();
            return object;
        } catch (Exception e) {
            Log.e("KaObjectSerializer", "Error deserialize : " + e.getMessage());
        }
        
        return null;
    }

    @Override
    public boolean serialize(Context context, String fileName, Object object) {
        context.deleteFile(fileName);
        try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e("KaObjectSerializer", "Error serialize : " + e.getMessage());
            // Removes a partly written file so that a later deserialize fails outright instead of
            // reading a truncated object.
            context.deleteFile(fileName);
            return false;
        }

        return true;
    }

}
