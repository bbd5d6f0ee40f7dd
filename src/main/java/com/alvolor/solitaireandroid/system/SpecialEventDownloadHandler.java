/*
 * Gathers the images that special events need from the config tables and downloads them one after
 * another. startDownloadAssets first fills three queues (reward items, table previews and asset
 * pack names), then calls downloadNext, which takes one entry and asks
 * DownloadCloudPicturesManager to fetch it. Each silent-download success event triggers the next
 * entry, and a download that fails to start moves on at once. When every queue is empty a
 * SpecialEventDownloadSuccessEvent is sent, while a silent-download fail event ends the run with
 * SpecialEventDownloadFailEvent; both paths unregister the listener.
 */
package com.alvolor.solitaireandroid.system;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.SpecialEventDownloadFailEvent;
import com.alvolor.solitaireandroid.events.SpecialEventDownloadSuccessEvent;
import com.alvolor.solitaireandroid.flightTableStruct.TableCustomization;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.TimeTool;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class SpecialEventDownloadHandler implements EventListener
{
    /**
     * Reward rows from the Items table, drained first; the contains check in collectEventAssets
     * keeps each row in here once.
     */
    private Vector pendingItems = new Vector();
    /**
     * Table items found while pendingItems is drained; their previews are fetched only after every
     * item image has been handled.
     */
    private Vector pendingTables = new Vector();
    /**
     * Asset pack names of active events, fetched last as ImageType.Other images.
     */
    private Vector pendingPackNames = new Vector();

    public SpecialEventDownloadHandler()
    {
        // Listening starts at construction; stopListening removes both ids again once the queues
        // run empty or a download fails.
        EagerEventDispatcher.addUniqueListener(R.string.event_silence_download_success,this);
        EagerEventDispatcher.addUniqueListener(R.string.event_silence_download_fail,this);
    }

    private void stopListening()
    {
        pendingItems.clear();
        EagerEventDispatcher.removeListener(R.string.event_silence_download_success,this);
        EagerEventDispatcher.removeListener(R.string.event_silence_download_fail,this);
    }

    /**
     * For each SpecialEvent row, scans every EventRewardItem row with a matching event_id. It
     * queues that reward's Items row when the event counts as active or the reward was already
     * collected, and the item has available == 1. Active events also queue their assetPackName. An
     * exception from any row is logged and skips the rest of that event, and the outer loop
     * continues with the next event.
     */
    private void collectEventAssets()
    {
        HashMap<String, JSONObject> table_event_reward = ConfigManager.getInstance().getTable("EventRewardItem");
        HashMap<String, JSONObject> table_item = ConfigManager.getInstance().getTable("Items");
        HashMap<String, JSONObject> table_event = ConfigManager.getInstance().getTable("SpecialEvent");

        Iterator iterator = table_event.keySet().iterator();
        while(iterator.hasNext())
        {
            try
            {
                String eventName = (String) iterator.next();
                // pk_id links the event to the event_id column of EventRewardItem.
                int eventId = table_event.get(eventName).getInt("pk_id");

                Iterator iterator_r = table_event_reward.keySet().iterator();

                while(iterator_r.hasNext())
                {
                    // Get Item Id of Reward
                    String rewardName = (String) iterator_r.next();
                    if(table_event_reward.get(rewardName).getInt("event_id") != eventId )
                        continue;
                    int itemId = table_event_reward.get(rewardName).getInt("reward_id");

                    boolean canDownload = false;
                    if( isEventActive(eventName) || SpecialEventManager.getInstance().isRewardCollected(itemId) )
                    {
                        canDownload = true;
                    }
                    if( !canDownload )
                        continue;
                    // A reward_id with no Items row throws here, which ends the reward scan for
                    // this event.
                    boolean downloadFile = (table_item.get(String.valueOf(itemId)).getInt("available") == 1);

                    // Download item that is not in queue
                    if( !pendingItems.contains(table_item.get(String.valueOf(itemId))) && downloadFile && canDownload )
                    {
                        pendingItems.add(table_item.get(String.valueOf(itemId)) );
                    }
                }

                // Download preview of event
                if( isEventActive(eventName) )
                {
                    pendingPackNames.add(table_event.get(eventName).getString("assetPackName"));
                }

            } catch (Exception e)
            {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    /**
     * Returns true if the event's pk_id is in SpecialEventManager's active list, or if now falls
     * after startDate minus 7 days and before endDate. For example, a startDate of the 10th and an
     * endDate of the 20th gives a window from the 3rd to the 20th, with both ends exclusive. Any
     * lookup or parse failure is logged and yields false.
     */
    private boolean isEventActive(String eventName)
    {
        HashMap<String, JSONObject> table_event = ConfigManager.getInstance().getTable("SpecialEvent");

        try
        {
            // Still Active
            int eventId = table_event.get(eventName).getInt("pk_id");
            if( SpecialEventManager.getInstance().getActiveEventList().contains(eventId))
            {
                return true;
            }

            // Starts within a week or is still running
            Calendar date_now = new GregorianCalendar();
            Calendar date_start = TimeTool.parseDate(table_event.get(eventName).getString("startDate"));
            Calendar date_end = TimeTool.parseDate(table_event.get(eventName).getString("endDate"));
            // Moves the start back a week so that assets are fetched before the event opens.
            date_start.add(Calendar.DATE, -7);
            if( date_now.after(date_start) && date_now.before(date_end) )
            {
                return true;
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }

        return false;
    }

    /**
     * If the download cannot start, the queue advances right away; otherwise the next step waits
     * for a silent-download event.
     */
    private void downloadPackImage(String name)
    {
        // Download Image Failed
        if( !DownloadCloudPicturesManager.getInstance().onStartDownloadImage(name, ImageType.Other))
        {
            downloadNext();
        }
    }

    private void downloadTablePreview(JSONObject item)
    {
        HashMap<String, JSONObject> table_customization = ConfigManager.getInstance().getTable("Customization");

        try
        {
            // The preview name is the Customization row's TableCustomization.PREFIX field, looked
            // up by the item's sub_id.
            String name = table_customization.get(item.getString("sub_id")).getString(TableCustomization.PREFIX);

            // Download Image Failed
            if( !DownloadCloudPicturesManager.getInstance().onStartDownloadImage(name, ImageType.TablePreview))
            {
                downloadNext();
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
            downloadNext();
        }
    }

    private void downloadItemImage(JSONObject item)
    {
        HashMap<String, JSONObject> table_customization = ConfigManager.getInstance().getTable("Customization");

        try
        {
            String name = "";
            // itemType picks both the image kind passed to the downloader and the way the name is
            // found.
            ImageType type = ImageType.enumValue(item.getInt("itemType"));

            switch (type)
            {
                case ProfileIcon:
                {
                    name = ConfigManager.getInstance().getStringConfig("PlayerIcon",item.getString("sub_id"),"name");
                    break;
                }
                // With no break here, a Table item is queued for its preview and then falls
                // through to take its name from Customization, as card fronts and backs do.
                case Table:
                {
                    pendingTables.add(item);
                }
                case CardFront:
                case CardBack:
                {
                    name = table_customization.get(item.getString("sub_id")).getString(TableCustomization.PREFIX);
                    break;
                }
                // Other item types have no image to fetch here, so the queue simply advances.
                default:
                {
                    downloadNext();
                    return;
                }
            }

            // Download Image Failed
            if( !DownloadCloudPicturesManager.getInstance().onStartDownloadImage(name,type))
            {
                downloadNext();
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
            downloadNext();
        }
    }

    /**
     * Drains the queues in a fixed order: items, then table previews, then pack images. Tables are
     * only added while items are processed, so this order queues every table preview before its
     * turn comes. When all three are empty, success is announced and listening stops.
     */
    private void downloadNext()
    {
        if(pendingItems.size() != 0)
        {
            JSONObject item = (JSONObject) pendingItems.get(0);
            pendingItems.remove(0);
            downloadItemImage(item);
        }
        else if(pendingTables.size() != 0)
        {
            JSONObject item = (JSONObject) pendingTables.get(0);
            pendingTables.remove(0);
            downloadTablePreview(item);
        }
        else if(pendingPackNames.size() != 0)
        {
            String pack = (String) pendingPackNames.get(0);
            pendingPackNames.remove(0);
            downloadPackImage(pack);
        }
        else
        {
            Log.d("Download_File", "Finish Download Event Asset");
            EagerEventDispatcher.dispatch(new SpecialEventDownloadSuccessEvent());
            stopListening();
        }
    }

    @Override
    public void onEvent(@NonNull Event event)
    {
        // A success advances the queue, while a fail ends the whole run and reports
        // SpecialEventDownloadFailEvent instead of advancing.
        switch (event.getId())
        {
            case R.string.event_silence_download_success:
            {
                downloadNext();
                break;
            }
            case R.string.event_silence_download_fail:
            {
                Log.d("Download_File", "Fail To Download Event Asset");
                stopListening();
                EagerEventDispatcher.dispatch(new SpecialEventDownloadFailEvent());
                break;
            }
        }
    }

    /**
     * Collecting first means downloadNext sees filled queues; if nothing was collected, success is
     * dispatched at once.
     */
    public void startDownloadAssets()
    {
        collectEventAssets();
        downloadNext();
    }

}
