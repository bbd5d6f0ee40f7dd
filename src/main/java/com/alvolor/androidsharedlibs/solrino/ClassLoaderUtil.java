/*
 * Loads classes by package and simple name through Class.forName and creates no-argument instances
 * of them, caching each instance by its simple name. Failures come back as null rather than
 * exceptions.
 */
package com.alvolor.androidsharedlibs.solrino;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ClassLoaderUtil<T> {
    public static String KA_INTERSTITIAL_AD_ADAPTERS_PACKAGE_NAME = "com.alvolor.sharedlibs.interstitialad" + ".KaInterstitialAdAdapters";
    public static String KA_DATA_NETWORK_PROVIDERS_PACKAGE_NAME = "com.alvolor.sharedlibs.kaDataNetworks" + ".providers";
    public static String KA_SOCIAL_NETWORK_PROVIDERS_PACKAGE_NAME = "com.alvolor.sharedlibs.socialnetwork" + ".Providers";
    public static String SOLRINO_VIDEOAD_PROVIDERS_PACKAGENAME = "com.solrino" + ".providers";

    /**
     * Keyed by className alone, so the same simple name under two packages shares one cached
     * instance.
     */
    private HashMap instances = new HashMap();

    public Class<? extends T> loadClass(String packagename, String className, Class<T> castType) {
        String allPkgAndClassName = packagename + "." + className;
        try {
            // asSubclass throws ClassCastException when the class is not a T; only loadInstance
            // catches that.
            return Class.forName(allPkgAndClassName).asSubclass(castType);
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    public T loadInstance(String packagename, String className, Class<T> castType) {
        T instance = null;
        try {
            Class<? extends T> subClass = loadClass(packagename, className, castType);
            if (subClass != null) {
                // The constructor lookup runs before the cache check, so even a cached name needs
                // the class to load and have a no-argument constructor.
                Constructor<? extends T> constructor = subClass.getDeclaredConstructor();
                // Lets private constructors be called.
                constructor.setAccessible(true);

                if (instances.containsKey(className)) {
                    return (T)instances.get(className);
                }

                instance = constructor.newInstance();
                instances.put(className, instance);
            }
        }
        catch (Exception e) {
        }

        // Any failure, including a missing constructor or an exception thrown inside it, leaves
        // null.
        return instance;
    }
}
