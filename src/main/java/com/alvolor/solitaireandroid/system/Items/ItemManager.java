/*
 * Tracks which configured items are unlocked and answers unlock, availability and reward queries
 * for them. A lazily created singleton builds itemStates, an id-sorted map from item id to
 * unlocked flag, from the "Items" config table plus the saved "item_<id>" flags. Unlock checks go
 * through evaluateUnlock, which lets a stored true win and otherwise compares the player's level,
 * win count, membership tier or a saved flag with the row's unlockValue. Lookups by type and sub
 * id scan itemStates, so they see only items that were not marked unavailable. Special-event
 * rewards are queued in pendingRewards until getRewardItems collects and clears them.
 */
package com.alvolor.solitaireandroid.system.Items;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.system.membership.MembershipTier;
import com.alvolor.solitaireandroid.tools.CustomizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemManager extends ManagerBase {
	/**
	 * The value string is a display label. ItemData uses it as a fallback name, RewardItemData
	 * appends it to names, and saveToLocal builds the "customize_exclaim_" save key from it.
	 */
	public enum ItemType {
		CardFront("Front"),
		CardBack("Back"),
		Table("Table"),
		ProfileIcon("ProfileIcon"),
		Badge("Badge"),
		Embellishment("Embellishment"),
		GameMode("New Game Mode"),
		FeaturesBonus("Features Bonus");
		
		public final String value;
		
		ItemType(String theValue){
			value = theValue;
		}
		
		/**
		 * Config stores types as ints 0 to 7 in declaration order. Any other int maps to
		 * CardFront.
		 */
		public static ItemType enumValue(int value) {
			ItemType retValue;
			switch (value) {
				case 0:
					retValue = CardFront;
					break;
				case 1:
					retValue = CardBack;
					break;
				case 2:
					retValue = Table;
					break;
				case 3:
					retValue = ProfileIcon;
					break;
				case 4:
					retValue = Badge;
					break;
				case 5:
					retValue = Embellishment;
					break;
				case 6:
					retValue = GameMode;
					break;
				case 7:
					retValue = FeaturesBonus;
					break;
				default:
					retValue = CardFront;
					break;
			}
			return retValue;
		}
	}

	public enum ItemUnlockType {
		Level,
		WinCount,
		SpecialEvent,
		DailyEventCount,
		WinStreak,
		Purchase,
		Membership;

		/**
		 * Config "unlockType" ints 0 to 6 map in declaration order. Any other int maps to Level.
		 */
		public static ItemUnlockType enumValue(int value) {
			ItemUnlockType retValue;
			switch (value) {
				case 0:
					retValue = Level;
					break;
				case 1:
					retValue = WinCount;
					break;
				case 2:
					retValue = SpecialEvent;
					break;
				case 3:
					retValue = DailyEventCount;
					break;
				case 4:
					retValue = WinStreak;
					break;
				case 5:
					retValue = Purchase;
					break;
				case 6:
					retValue = Membership;
					break;
				default:
					retValue = Level;
			}
			return retValue;
		}
	}

	private static ItemManager instance = null;
	
	/**
	 * Read from string resources when the class loads, so the Application instance must already
	 * exist by then.
	 */
	private static final String unlockMessageFormat = Application.getInstance().getString(R.string.customization_unlock_floating_text);
	/**
	 * Holds a TreeMap of Integer to Boolean, so loops over its keys run in ascending item id
	 * order.
	 */
	private  Map itemStates = null;
	/**
	 * Item ids granted by activateSpecialReward and not yet returned by getRewardItems.
	 */
	private Vector pendingRewards = null;

	public static final String KEY_ITEM_TYPE = "itemType";
	public static final String KEY_SUB_ID = "sub_id";
	public static final String KEY_AVAILABLE = "available";
	public static final String KEY_ITEM_NAME = "name";
	public static final String KEY_PREFIX = "prefix";
	public static final String KEY_IMAGE_NAME = "imageName";

	private ItemManager() {
		loadItemStates();
	}

	/**
	 * Returns false for unavailable items, and also for items whose own unlock type differs from
	 * the one asked for.
	 */
	private boolean isUnlockedForType(int itemId, ItemUnlockType type) {
		if (ConfigManager.getInstance().getBooleanConfig(
				"Items",
				String.valueOf(itemId),
				KEY_AVAILABLE)) {

			HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
			JSONObject item = items.get(String.valueOf(itemId));

			return evaluateUnlock(item, type);
		}
		else {
			return false;
		}
	}
	/**
	 * Evaluates the row against its own unlock type, so the type match in evaluateUnlock always
	 * passes here. A row that has no unlockType gives false.
	 */
	private boolean isUnlockedFromConfig(JSONObject itemConfig) {
		try {
			ItemUnlockType type = ItemUnlockType.enumValue(itemConfig.getInt("unlockType"));
			return evaluateUnlock(itemConfig, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The type check comes before the stored-state check, so even an item already marked unlocked
	 * returns false when asked about another type. For example, a row with unlockType 0 and
	 * unlockValue 10 returns true for Level once the player reaches level 10. A stored true is
	 * returned without rechecking, so an unlock stays in effect even if a stat later drops below
	 * the value.
	 */
	private boolean evaluateUnlock(final JSONObject itemConfig, final ItemUnlockType matchUnlockType) {
		try {
			ItemUnlockType type = ItemUnlockType.enumValue(itemConfig.getInt("unlockType"));
			int pk_id = itemConfig.getInt("pk_id");

			if( type != matchUnlockType ) {
				return false;
			}

			//means it is unlocked
			if (itemStates.containsKey(pk_id) && (Boolean) itemStates.get(pk_id))
				return true;

			int unlockValue = itemConfig.getInt("unlockValue");

			switch (matchUnlockType) {
				case Level:
					return hasReachedLevel(unlockValue);
				case WinStreak:
					return isWinStreakMet(unlockValue);
				case WinCount:
					return hasWonGames(unlockValue);
				case Membership:
					return hasMembershipTier(unlockValue);
				case SpecialEvent:
					return isUnlockedInSave(unlockValue);
				//TODO: implement the follow types of items
				case DailyEventCount:
				case Purchase:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean hasReachedLevel(final int targetLevel) {
		// level is evaluating from here
		return UserDataManager.getInstance().getLevel() >= targetLevel;
	}

	/**
	 * Compares the ordinal of the current tier with unlockValue, so tier numbers in config must
	 * follow the MembershipTier declaration order.
	 */
	private boolean hasMembershipTier(final int targetTier) {
		return MembershipManager.getInstance().getCurrentTier().ordinal() >= targetTier;
	}

	/**
	 * For SpecialEvent rows, the unlockValue is used as the id in the "item_<n>" save key.
	 */
	private boolean isUnlockedInSave(final int itemId) {
		return SaveDataManager.getInstance().loadBoolean("item_" + itemId, false);
	}

	private boolean hasWonGames(final int targetWinNum) {
		return UserDataManager.getInstance().getWinGame() >= targetWinNum;
	}

	/**
	 * The first check is outside any lock; createInstance repeats it under synchronization so that
	 * only one instance is built.
	 */
	public static ItemManager getInstance()
	{
		if (instance == null) {
			createInstance();
		}
		
		return instance;
	}

	private boolean isWinStreakMet(final int pointCount) {
		// TODO: evaluate win streak
		return false;
	}

	/**
	 * Only Level, WinCount and WinStreak rows produce text: the row's unlockValue is formatted
	 * into the resource string. Other types give "". A null item throws inside the try block and
	 * also gives "", because every Exception is caught here.
	 */
	private String buildConditionString (ItemData item){
		try {
			int itemId = item.itemId;

			HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
			JSONObject itemConfig = items.get(String.valueOf(itemId));

			ItemUnlockType type = ItemUnlockType.enumValue(itemConfig.getInt("unlockType"));

			int unlockValue = itemConfig.getInt("unlockValue");

			switch (type) {
				case Level:
				case WinCount:
				case WinStreak:
					return String.format(unlockMessageFormat, unlockValue);
			}

		}catch (Exception e){
			CrashlyticsHelper.logException(e);
		}

		return "";
	}

	/**
	 * Scans only the ids in itemStates, and compares both type and sub id through config lookups
	 * for each one. Each match builds a new ItemData, which rereads the config row. Returns null
	 * when nothing matches.
	 */
	private ItemData findItemData(final ItemType type, final int subId) {
		for (final int key : (Set<Integer>) itemStates.keySet()) {
			ItemType curType = ItemType.enumValue(ConfigManager.getInstance().getIntConfig("Items", String.valueOf(key), KEY_ITEM_TYPE));

			if (curType == type &&
					ConfigManager.getInstance().getIntConfig("Items", String.valueOf(key), KEY_SUB_ID) == subId) {
				return new ItemData(key);
			}
		}

		return null;
	}

	/**
	 * Callers pass the item id as a string, which is the row key of the Items table.
	 */
	private int getUnlockValue (String sub_id){
		return ConfigManager.getInstance().getIntConfig("Items", sub_id, "unlockValue");
	}

	/**
	 * Rows with available set to 0 are left out of itemStates. If reading that field fails, the
	 * exception is swallowed and the row is still included. A saved true is kept as it is.
	 * Otherwise the row is evaluated now, and the result is written to the save data and the map
	 * through saveToLocal, so the next launch starts from it.
	 */
	private void loadItemStates() {
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
		itemStates = new TreeMap<Integer, Boolean>();
		pendingRewards = new Vector();

		// restore the last saved item state
		String key;
		JSONObject config;
		boolean saveItemUnlocked;
		for (Iterator it = items.keySet().iterator(); it.hasNext(); ) {
			key = (String) it.next();
			config = items.get(key);
			saveItemUnlocked = false;
			try {
				if (config.getInt(KEY_AVAILABLE) == 0) {
					continue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			saveItemUnlocked = SaveDataManager.getInstance().loadBoolean("item_" + key, false);
			if (!saveItemUnlocked) {
				saveItemUnlocked = isUnlockedFromConfig(items.get(key));
				saveToLocal(Integer.parseInt(key), saveItemUnlocked);
			}

			itemStates.put(Integer.parseInt(key), saveItemUnlocked);
		}
	}
	
	/**
	 * Records the start and end of initialization around the constructor. The constructor already
	 * reads config and save data through loadItemStates.
	 */
	private synchronized static void createInstance() {
		if (instance == null) {
			String catalogName = "ItemManager";
			
			ManagerInstantiateRecorder.startInitialization(catalogName);
			
			instance = new ItemManager();
			
			ManagerInstantiateRecorder.finishInitialization(catalogName);
		}
	}

	/**
	 * Marks the item unlocked and saved, and queues its id so that the next getRewardItems call
	 * reports it. Then it refreshes the customization data so the item shows up there.
	 */
	public void activateSpecialReward(int itemId) {
		saveToLocal(itemId, true);
		pendingRewards.add(itemId);
		CustomizationManager.refreshCustomStruct();

		Log.e("AAA", "Add to quest!" );
	}

	/**
	 * Mirrors the first loop of getRewardItems without consuming anything. It returns true at the
	 * first still-locked item whose Level condition is now met and whose customization is
	 * available; failing that, it returns true only if special rewards are pending. When the JSON
	 * read fails, the availability check is skipped and the Level result alone decides.
	 */
	public boolean checkHasRewardItem() {
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		for (final int keyId : (Set<Integer>) itemStates.keySet()) {
			if ((Boolean) itemStates.get(keyId)) {
				continue;
			}

			boolean canGetReward = isUnlockedForType(keyId, ItemUnlockType.Level);
			try {
				JSONObject itemJSON = items.get(String.valueOf(keyId));

				ItemType type = ItemType.enumValue(itemJSON.getInt(KEY_ITEM_TYPE));
				int subId = itemJSON.getInt(KEY_SUB_ID);

				if (!CustomizationManager.isCustomAvailable(subId, type)) {
					continue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (canGetReward) {
				return true;
			}
		}

		return pendingRewards.size() > 0;
	}

	/**
	 * Needs three things: a non-empty customization prefix for the sub id, a previewable resource
	 * for it, and a matching item in itemStates.
	 */
	public boolean checkItemAvailable(final ItemType itemType, final int itemSubId) {
		String customPrefix = CustomizationManager.getCustomPrefixFromId(itemSubId);
		if (customPrefix.equals("") == false && ResourceManager.getInstance().isPreviewable(customPrefix, itemType)) {
			ItemData item = findItemData(itemType, itemSubId);
			if (item != null) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean checkItemUnlocked(final ItemType itemType, final int itemSubId) {
		ItemData item = findItemData(itemType, itemSubId);
		if (item != null) {
			return checkItemUnlocked(item.getId());
		}
		
		return false;
	}

	/**
	 * The config type int is mapped through ImageType rather than ItemType. A Table item needs its
	 * preview file downloaded before its main image is checked. A ProfileIcon item uses its
	 * PlayerIcon name as the prefix. Other types check an empty prefix. Any exception gives false.
	 */
	public boolean checkRewardItemInBuild(int itemId) {
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		try {
			ImageType imageType = ImageType.enumValue(items.get(String.valueOf(itemId)).getInt(KEY_ITEM_TYPE));
			String prefix = "";
			switch (imageType) {
				case CardBack:
				case CardFront:	{
					prefix = CustomizationManager.getCustomPrefix(items.get(String.valueOf(itemId)).getInt(KEY_SUB_ID));
				} break;
				case Table: {
					prefix = CustomizationManager.getCustomPrefix(items.get(String.valueOf(itemId)).getInt(KEY_SUB_ID));
					if (DownloadCloudPicturesManager.getInstance().isFileCompleted(prefix, ImageType.TablePreview, false) == false) {
						// if preview file is not downloaded, means the reward in this customization is not ready yet
						return false;
					}
				} break;
				case ProfileIcon: {
					prefix = ConfigManager.getInstance().getStringConfig("PlayerIcon",
							items.get(String.valueOf(itemId)).getString(KEY_SUB_ID), KEY_ITEM_NAME);
				} break;
				default:
			}
			return DownloadCloudPicturesManager.getInstance().isFileCompleted(prefix, imageType, false);
		} catch (Exception e) {
			CrashlyticsHelper.logException(e);
		}

		return false;
	}
	
	/**
	 * When the membership feature flag is off, every feature counts as unlocked. Otherwise the
	 * feature needs an unlocked FeaturesBonus item whose sub id equals featureId.
	 */
	public boolean checkUnlockedMembership(final int featureId) {
		if (FeatureManager.getInstance().isFeatureEnabled("useMembership") == false) {
			return true;
		}

		for (final int keyId : (Set<Integer>) itemStates.keySet()) {
			int itemType = ConfigManager.getInstance().getIntConfig("Items", String.valueOf(keyId), KEY_ITEM_TYPE);
			if (ItemType.enumValue(itemType) != ItemType.FeaturesBonus) {
				continue;
			}

			if (checkItemUnlocked(keyId)
					&& ConfigManager.getInstance().getIntConfig("Items", String.valueOf(keyId), KEY_SUB_ID) == featureId) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Each unlocked GameMode item contributes its sub id, mapped through GamePlayMode.enumValue,
	 * in ascending item id order.
	 */
	public List<GamePlayMode> getActivateMode() {
		List<GamePlayMode> activateModes = new ArrayList<GamePlayMode>();

		for (final int keyId : (Set<Integer>) itemStates.keySet()) {
			int itemType = ConfigManager.getInstance().getIntConfig("Items", String.valueOf(keyId), KEY_ITEM_TYPE);

			if (ItemType.enumValue(itemType) == ItemType.GameMode && checkItemUnlocked(keyId)) {
				activateModes.add(GamePlayMode.enumValue(ConfigManager.getInstance().getIntConfig(
						"Items",
						String.valueOf(keyId),
						KEY_SUB_ID)));
			}
		}

		return activateModes;
	}

	/**
	 * Reads the whole config table instead of itemStates, so items marked unavailable are
	 * included. Row iteration follows HashMap order, so the result is unordered.
	 */
	public List<Integer> getAllItemIdsOfType(ItemType type) {

		//this is the itemtype look up table for active store items, don't assume that it contains all of the itens in the membership features
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		Vector<Integer> membershipItems = new Vector<Integer>();

		for (Object key : (Set) items.keySet()) {
			JSONObject item = items.get(String.valueOf(key));
			try {
				if (ItemType.enumValue(item.getInt(KEY_ITEM_TYPE)) == type){
					membershipItems.add(Integer.parseInt((String) key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return membershipItems;
	}
	
	public String getConditionString(final ItemType type, final int subId) {
		return buildConditionString(findItemData(type, subId));
	}

	public String getItemName (final ItemType type, final int subId) {
		ItemData itemData = findItemData(type, subId);
		if (itemData != null) {
			return itemData.getItemName();
		}

		return "";
	}

	/**
	 * Returns sub ids, not item ids, of the rows whose unlock type matches and whose unlockValue
	 * equals unlockLevel exactly. For example, Membership with level 2 lists the items that need
	 * tier 2.
	 */
	public List<Integer> getRewardIdByMembership(ItemUnlockType type, int unlockLevel) {
		List<Integer> rewards = new ArrayList<Integer>();
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		for (final int key : (Set<Integer>) itemStates.keySet()) {
			try {
				if(ItemUnlockType.enumValue(items.get(String.valueOf(key)).getInt("unlockType")) != type){continue;}
				if(items.get(String.valueOf(key)).getInt("unlockValue") != unlockLevel){continue;}
				rewards.add(items.get(String.valueOf(key)).getInt("sub_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rewards;
	}

	/**
	 * Get all the render data of reward items.
	 */
	public Object[] getRewardItems() {
		// The first pass adds still-locked items whose Level condition is met, whose unlockValue
		// is above 0 and whose customization is available. It does not change itemStates, so these
		// items are listed again on later calls until saveToLocal marks them unlocked. Pending
		// special rewards are appended next and then cleared, so each of them is returned once.
		List<RewardItemData> rewards = new ArrayList<RewardItemData>();
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		for (final int keyId : (Set<Integer>) itemStates.keySet()) {
			if ((Boolean) itemStates.get(keyId)) {
				continue;
			}
			
			boolean canGetReward = isUnlockedForType(keyId, ItemUnlockType.Level);
			try {
				JSONObject itemJSON = items.get(String.valueOf(keyId));

				ItemType type = ItemType.enumValue(itemJSON.getInt(KEY_ITEM_TYPE));
				int subId = itemJSON.getInt(KEY_SUB_ID);

				if (CustomizationManager.isCustomAvailable(subId, type) == false) {
					continue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (canGetReward && getUnlockValue(String.valueOf(keyId)) > 0) {
				rewards.add(new RewardItemData(keyId));
			}
		}

		for (final int index : (Vector<Integer>)pendingRewards) {
			rewards.add(new RewardItemData(index));
		}

		pendingRewards.clear();

		return rewards.toArray();
	}

	/**
	 * A type and sub id with no matching item makes item null. The exception is caught, and the
	 * method returns 0.
	 */
	public int getUnlockLevel(ItemType type, int subId) {
		ItemData item = findItemData(type, subId);
		try {
			return ConfigManager.getInstance().getTable("Items").get(String.valueOf(item.itemId)).getInt("unlockValue");
		} catch (Exception e) {
			CrashlyticsHelper.logException(e);
		}

		return 0;
	}

	/**
	 * Uses only the stored states and does not re-evaluate unlock conditions. Returns the sub ids
	 * of the unlocked items of the given type.
	 */
	public List<Integer> getUnlockList(ItemType type){

		List<Integer> list = new ArrayList<Integer>();
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
		int key;

		for(Object keyObject : itemStates.keySet()){

			try {

				key = (Integer) keyObject;

				if ( ! (Boolean) itemStates.get(key)) {
					continue;
				}

				int itemType = ConfigManager.getInstance().getIntConfig(
						"Items",
						String.valueOf(key),
						KEY_ITEM_TYPE);

				if(ItemType.enumValue(itemType) == type){
					list.add(items.get(String.valueOf(key)).getInt("sub_id"));
				}

			}catch (Exception e) {
				e.printStackTrace();
				CrashlyticsHelper.logException(e);
			}
		}

		return list;
	}

	/**
	 * A failed read falls back to Purchase. An unknown int in the row maps to Level through
	 * enumValue instead.
	 */
	public ItemUnlockType getUnlockType(int keyId) {
		try {
			HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
			return ItemUnlockType.enumValue(items.get(String.valueOf(keyId)).getInt("unlockType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ItemUnlockType.Purchase;
	}
	
	/**
	 * Returns the tier from the first FeaturesBonus row with this sub id and a Membership unlock
	 * type, whether or not the player has that tier yet. Returns null when no row matches.
	 */
	public MembershipTier getUnlockedMembership(final int featureId) {
		for (final int keyId : (Set<Integer>) itemStates.keySet()) {

			int itemType = ConfigManager.getInstance().getIntConfig(
					"Items",
					String.valueOf(keyId),
					KEY_ITEM_TYPE);
			if (ItemType.enumValue(itemType) != ItemType.FeaturesBonus) {
				continue;
			}

			int subId = ConfigManager.getInstance().getIntConfig(
					"Items",
					String.valueOf(keyId),
					KEY_SUB_ID);
			if (subId != featureId) {
				continue;
			}

			ItemUnlockType unlockType =  ItemUnlockType.enumValue(ConfigManager.getInstance().getIntConfig(
					"Items",
					String.valueOf(keyId),
					"unlockType"));
			if (unlockType != ItemUnlockType.Membership) {
				continue;
			}

			return MembershipTier.enumValue(ConfigManager.getInstance().getIntConfig(
					"Items",
					String.valueOf(keyId),
					"unlockValue"));
		}

		return null;
	}

	/**
	 * pet_series_id is compared with the row's sub id and feeling_id with its item type. The first
	 * SpecialEvent row that matches returns its saved flag. Because rows come in HashMap order,
	 * which row counts as first is not fixed. With no match, the method returns true.
	 */
	public boolean isShowingSpecialReward(int pet_series_id, int feeling_id) {
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");

		for( String key : items.keySet() ){
			try{
				if (items.get(key).getInt(KEY_SUB_ID) == pet_series_id
						&& items.get(key).getInt(KEY_ITEM_TYPE) == feeling_id
						&& items.get(key).getInt("unlockType") == ItemUnlockType.SpecialEvent.ordinal()) {
					return isUnlockedInSave(Integer.valueOf(key));
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	protected void onConfigUpdated() {
		if (itemStates == null) {
			loadItemStates();
		}
	}

	/**
	 * The saved flag is read before it is overwritten. This lets a first-time unlock reset the
	 * "customize_exclaim_" flag for the item's type label, for example "customize_exclaim_Back". A
	 * repeat unlock does not reset it.
	 */
	public void saveToLocal(int id,boolean value) {
		itemStates.put(id, value);

		if (!SaveDataManager.getInstance().loadBoolean("item_" + id, false) && value) {
			ItemType type = ItemType.enumValue(ConfigManager.getInstance().getIntConfig("Items", String.valueOf(id), KEY_ITEM_TYPE));
			SaveDataManager.getInstance().saveBoolean("customize_exclaim_" + type.value, false);
		}

		SaveDataManager.getInstance().saveBoolean("item_" + id, value);
	}

	/**
	 * Evaluates the row against its own unlock type, so the result is true when the state is
	 * stored as unlocked or the condition is currently met. Items marked unavailable in config
	 * always give false.
	 */
	public boolean checkItemUnlocked(int itemId) {
		if (ConfigManager.getInstance().getBooleanConfig(
				"Items",
				String.valueOf(itemId),
				KEY_AVAILABLE)) {
			HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
			JSONObject item = items.get(String.valueOf(itemId));

			try {
				ItemUnlockType unlockType = ItemUnlockType.enumValue(item.getInt("unlockType"));
				return evaluateUnlock(item, unlockType);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Resolves the row's type and sub id, then applies the prefix, preview and itemStates checks
	 * from the other overload.
	 */
	public boolean checkItemAvailable(int id) {
		try {
			HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
			JSONObject item = items.get(String.valueOf(id));

			int subId = item.getInt(KEY_SUB_ID);
			ItemType itemType = ItemType.enumValue(item.getInt(KEY_ITEM_TYPE));

			return  checkItemAvailable(itemType, subId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Gives "" when the resolved item is not in itemStates.
	 */
	public String getItemName(String itemId) {
		int subId = ConfigManager.getInstance().getIntConfig("Items", String.valueOf(itemId), ItemManager.KEY_SUB_ID );
		ItemType itemType = ItemType.enumValue(ConfigManager.getInstance().getIntConfig(
				"Items",
				String.valueOf(itemId),
				ItemManager.KEY_ITEM_TYPE));

		return getItemName(itemType, subId);
	}
}
