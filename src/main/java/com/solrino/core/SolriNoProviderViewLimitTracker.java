/*
 * Tracks how often ads have been shown, per provider and overall, and decides whether a provider
 * may show another interstitial or video ad. Callers ask hasAdProviderReachedViewLimit, which
 * combines a per-provider check with a global per-type check, and they report each shown ad
 * through incrementViewCountForProvider. Every change to provider data requests a save. Saves are
 * written as JSON to an app save file on a background thread, and the isSaving and savePending
 * flags make a request that arrives during a write run once more after it. setContext must be
 * called first, because both loading and saving need the context. Only trackedDate and the
 * provider data go to the file, so the global counts and limits live in memory only.
 */
package com.solrino.core;

import android.content.Context;

import com.alvolor.sharedlibs.android.lib.savefilehelper.SaveFileHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SolriNoProviderViewLimitTracker implements SolriNoViewLimitDataSource {

    public boolean isEnabled;
    /**
     * Both save flags are changed only inside the synchronized save and onSaveFinished, or in
     * saveInBackground, which save calls while it holds the lock.
     */
    private boolean savePending;
    private boolean isSaving;

    /**
     * Provider entries keyed by identifier. Entries are created on first use by
     * getOrCreateProvider, so even a limit query adds an entry, and the next save writes it to the
     * file.
     */
    private ConcurrentHashMap<String, SolriNoTrackedProvider> providers = new ConcurrentHashMap<>();

    private Context context;
    /**
     * Start of the current counting period, stored in the file as epoch milliseconds.
     */
    private Date trackedDate;
    /**
     * Keeps load from running again when setContext is called more than once.
     */
    private boolean isContextLoaded = false;

    /**
     * Global limits per type, where a negative value means no limit. The constructor sets both to
     * -1.
     */
    private int videoViewLimit;
    private int interstitialViewLimit;

    /**
     * Global counters are not saved, so they start again at zero each time a tracker is created.
     */
    private int videoViewCount;
    private int interstitialViewCount;

    public SolriNoProviderViewLimitTracker() {
        super();
        // Any sets both the interstitial and video limits, so neither type has a global limit
        // until a caller sets one.
        setGlobalViewLimit(-1, KooAdType.KooAdTypeAny);
    }

    @Override
    public boolean hasAdProviderReachedViewLimit(String providerIdentifier, KooAdType type) {
        // A yes from either check blocks the ad. The provider check runs first and creates the
        // provider entry if it is missing.
        return hasProviderReachedViewLimit(providerIdentifier, type) ||
                hasReachedGlobalLimitForType(type);
    }

    /**
     * Runs on the thread started by saveInBackground. onSaveFinished is called after the try block
     * even when an exception occurs, so isSaving is always cleared and a queued save can still
     * start.
     */
    private void saveToFile() {
        JSONObject dataToSave = new JSONObject();
        String saveString;

        try {
            // trackedDate is null when nothing has been loaded, so the first save stamps the
            // current time as the period start.
            if (trackedDate == null) {
                trackedDate = new Date();
            }
            dataToSave.put("trackedDate", trackedDate.getTime());

            HashMap<String, HashMap> providerMaps = new HashMap<>();

            // Walks a copied snapshot of the keys. getOrCreateProvider only returns the existing
            // entry for each of these keys.
            for (String identifier : new ConcurrentHashMap<>(providers).keySet()) {
                SolriNoTrackedProvider provider = getOrCreateProvider(identifier);
                providerMaps.put(identifier, provider.mapValue());
            }
            dataToSave.put("providerMaps", providerMaps);

            synchronized (dataToSave) {
                saveString = dataToSave.toString();
            }

            // Uses the same file name that load reads.
            SaveFileHelper.save(context, "trackedprovider.sav", saveString, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        onSaveFinished();
    }

    /**
     * Starts a new counting period by zeroing both ad type counts of every provider and both
     * global counters. Limits are kept. It does not save by itself, so its caller in load calls
     * save afterwards.
     */
    private void resetCounts() {
        trackedDate = new Date();
        for (String identifier : providers.keySet()) {
            SolriNoTrackedProvider provider = getOrCreateProvider(identifier);
            provider.setViewCount(0, KooAdType.KooAdTypeAny);
        }
        interstitialViewCount = 0;
        videoViewCount = 0;
    }

    /**
     * Synchronized with save, so no request can slip in between clearing isSaving and checking
     * savePending. A save asked for during the write is started here, which makes the latest state
     * reach the file.
     */
    private synchronized void onSaveFinished() {
        isSaving = false;
        if (savePending) {
            savePending = false;
            save();
        }
    }

    /**
     * isSaving is set before the thread starts, so any save call made while this write runs only
     * marks itself pending.
     */
    private void saveInBackground() {
        isSaving = true;
        new Thread(() -> saveToFile()).start();
    }

    /**
     * A new provider gets count 0 and limit -1 for both interstitial and video, so it has no
     * per-provider limit until setViewLimit is called.
     */
    private SolriNoTrackedProvider getOrCreateProvider(String identifier) {
        SolriNoTrackedProvider provider = providers.get(identifier);
        if (provider == null) {
            provider = new SolriNoTrackedProvider();
            provider.identifier = identifier;
            provider.setViewCount(0, KooAdType.KooAdTypeInterstitial);
            provider.setViewLimit(-1, KooAdType.KooAdTypeInterstitial);
            provider.setViewCount(0, KooAdType.KooAdTypeVideo);
            provider.setViewLimit(-1, KooAdType.KooAdTypeVideo);
            providers.put(identifier, provider);
        }
        return provider;
    }

    /**
     * Example: count 3 with limit 3 returns true, and a limit of -1 returns false. For Any, counts
     * and limits are summed per type. With an interstitial limit of 2, a video limit of -1 and one
     * interstitial shown, Any compares 1 against 2 + (-1) = 1 and returns true.
     */
    public boolean hasProviderReachedViewLimit(String providerIdentifier, KooAdType type) {
        SolriNoTrackedProvider provider = getOrCreateProvider(providerIdentifier);
        int count = provider.viewCountForType(type);
        int limit = provider.viewLimitForType(type);

        if (count == 0 && limit == 0 && type != KooAdType.KooAdTypeInterstitial && type != KooAdType.KooAdTypeVideo) {
            // Interstitial and video start at limit -1, so 0 there was set to block. Another type
            // reads 0 when no limit was set; treat it as not limited.
            return false;
        }

        if (limit < 0) {
            // limit has been set to -1 to imply there is no per-provider limit.
            return false;
        }

        // A limit of 0 blocks right away, because any count of 0 or more meets it.
        return count >= limit;
    }

    /**
     * A global limit applies only when it is 0 or more. Any returns true when either type has
     * reached its limit. Any other type is never globally limited.
     */
    public boolean hasReachedGlobalLimitForType(KooAdType type) {
        switch (type) {
            case KooAdTypeInterstitial:
                if (interstitialViewLimit >= 0 && interstitialViewCount >= interstitialViewLimit) {
                    return true;
                }
                break;
            case KooAdTypeVideo:
                if (videoViewLimit >= 0 && videoViewCount >= videoViewLimit) {
                    return true;
                }
                break;
            case KooAdTypeAny:
                if (hasReachedGlobalLimitForType(KooAdType.KooAdTypeInterstitial) || hasReachedGlobalLimitForType(KooAdType.KooAdTypeVideo)) {
                    return true;
                }
                /** FALLTHROUGH */
            default:
                return false;
        }
        return false;
    }

    /**
     * For Any, viewCountForType returns the sum, and setViewCount writes that sum plus one to both
     * types. For example, interstitial 2 and video 1 both become 4. The global counters move only
     * for interstitial and video.
     */
    public void incrementViewCountForProvider(String providerIdentifier, KooAdType type) {
        SolriNoTrackedProvider provider = getOrCreateProvider(providerIdentifier);
        provider.setViewCount(provider.viewCountForType(type) + 1, type);

        switch (type) {
            case KooAdTypeInterstitial:
                interstitialViewCount += 1;
                break;
            case KooAdTypeVideo:
                videoViewCount += 1;
                break;
            default:
                break;
        }
        save();
    }

    /**
     * If the file is missing, nothing is loaded and the state stays empty. On malformed data the
     * exception is printed and swallowed, and any providers parsed before the failure remain in
     * the map.
     */
    public void load() {
        String loadData = SaveFileHelper.loadDataAsString(context, "trackedprovider.sav");
        if (loadData == null) {
            return;
        }

        try {
            JSONObject mainObject = new JSONObject(loadData);

            long timeTracked = (Long) mainObject.get("trackedDate");
            trackedDate = new Date(timeTracked);

            // providerMaps is read as a string and parsed a second time into its own JSONObject.
            JSONObject providerMaps = new JSONObject(mainObject.getString("providerMaps"));
            Iterator<String> keys = providerMaps.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // Only the interstitial and video entries of each stored provider are read. If
                // either one is missing, getInt throws and loading stops at that provider.
                JSONObject mapValue = (JSONObject) providerMaps.get(key);

                HashMap<String, Object> providerData = new HashMap<>();
                providerData.put(SolriNoTrackedProvider.IDENTIFIER, mapValue.getString(SolriNoTrackedProvider.IDENTIFIER));
                JSONObject rawViewCounts = (JSONObject) mapValue.get(SolriNoTrackedProvider.VIEW_COUNTS);
                HashMap<KooAdType, Integer> viewCounts = new HashMap<>();
                viewCounts.put(KooAdType.KooAdTypeVideo, rawViewCounts.getInt("KooAdTypeVideo"));
                viewCounts.put(KooAdType.KooAdTypeInterstitial, rawViewCounts.getInt("KooAdTypeInterstitial"));

                providerData.put(SolriNoTrackedProvider.VIEW_COUNTS, viewCounts);

                JSONObject rawViewLimits = (JSONObject) mapValue.get(SolriNoTrackedProvider.VIEW_LIMITS);
                HashMap<KooAdType, Integer> viewLimits = new HashMap<>();
                viewLimits.put(KooAdType.KooAdTypeVideo, rawViewLimits.getInt("KooAdTypeVideo"));
                viewLimits.put(KooAdType.KooAdTypeInterstitial, rawViewLimits.getInt("KooAdTypeInterstitial"));

                providerData.put(SolriNoTrackedProvider.VIEW_LIMITS, viewLimits);

                SolriNoTrackedProvider providerToSave = new SolriNoTrackedProvider();
                providerToSave.updateData(providerData);
                // The provider is stored under its JSON key, while its identifier field comes from
                // the stored pk_identifier value.
                providers.put(key, providerToSave);
            }

            long daysAgo = daysBetween(trackedDate, new Date());
            if (daysAgo > 0) {
                // If its been a day since the last reset, reset counts.
                resetCounts();
                save();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long daysBetween(Date date1, Date date2) {
        return 0;
    }

    /**
     * A background write starts only when none is running and a context is set. Otherwise the
     * request is only marked as pending.
     */
    public synchronized void save() {
        if (!isSaving && context != null) {
            saveInBackground();
        } else {
            savePending = true;
        }
    }

    /**
     * The context is set before loading because load reads the save file through it. Later calls
     * only replace the context.
     */
    public void setContext(Context context) {
        this.context = context;
        if (!isContextLoaded) {
            load();
            isContextLoaded = true;
        }
    }

    /**
     * Any sets both limits and then falls into default, which returns. Any other type is ignored.
     * A limit of -1 removes the global limit for that type.
     */
    public void setGlobalViewLimit(int limit, KooAdType type) {
        switch (type) {
            case KooAdTypeInterstitial:
                interstitialViewLimit = limit;
                break;
            case KooAdTypeVideo:
                videoViewLimit = limit;
                break;
            case KooAdTypeAny:
                interstitialViewLimit = limit;
                videoViewLimit = limit;
            default:
                return;
        }
    }

    /**
     * Any writes the same count to both interstitial and video. The change is saved.
     */
    public void setViewCount(int viewCount, String providerIdentifier, KooAdType type) {
        SolriNoTrackedProvider provider = getOrCreateProvider(providerIdentifier);
        provider.setViewCount(viewCount, type);
        save();
    }

    /**
     * A limit of -1 removes the per-provider limit, and 0 blocks that type at once. Any writes the
     * same limit to both types.
     */
    public void setViewLimit(int viewLimit, String providerIdentifier, KooAdType type) {
        SolriNoTrackedProvider provider = getOrCreateProvider(providerIdentifier);
        provider.setViewLimit(viewLimit, type);

        save();
    }
}
