/*
 * Builds and caches, from the "Customization" config table, one CustomizationSet per row in
 * customSets, keyed by id, plus customOrder: the sets available as at least one of card front,
 * card back or table, sorted by unlock level and then id. The public lookups load this cache
 * lazily on first use, and refreshCustomStruct or a config update rebuilds it. Each set takes its
 * name, unlock level and availability from ItemManager, checking card front first, then card back,
 * then table.
 */
package com.alvolor.solitaireandroid.tools;

import android.util.SparseArray;

import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.flightTableStruct.TableCustomization;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager.ItemType;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for customization related managing
 *
 */
public final class CustomizationManager extends ManagerBase
{
	//Private static variable
	private static SparseArray customSets;
	/**
	 * Holds only the sets that pass isAvailable for some item type, in unlock order; customSets,
	 * filled in the same pass, holds every parsed row by id.
	 */
	private static Vector customOrder;

	/**
	 * Private method for loading customization structure | 
	 */
	private static void loadCustomization()
	{
		HashMap<String, JSONObject> map = ConfigManager.getInstance().getTable("Customization");
		
		customOrder = new Vector();
		customSets = new SparseArray();
		
		for (JSONObject customObj : map.values())
		{
			CustomizationSet set = new CustomizationSet();
			
			// A row with a missing or wrongly typed field throws before either add or put runs, so
			// it lands in neither collection and loading goes on with the next row.
			try
			{
				set.setId(customObj.getInt(TableCustomization.ID));
				set.setPrefix(customObj.getString(TableCustomization.PREFIX));
				// Flags are stored as integers and only 1 counts as true, so 0, 2 or -1 all give
				// false.
				set.setCardFront((customObj.getInt(TableCustomization.CARD_FRONT) == 1));
				set.setCardBack((customObj.getInt(TableCustomization.CARD_BACK) == 1));
				set.setTable((customObj.getInt(TableCustomization.TABLE) == 1));
				
				// This test also asks ItemManager about item state, so the order list reflects
				// that state as it was when loading ran.
				if(set.isAvailable(ItemManager.ItemType.CardFront) || set.isAvailable(ItemManager.ItemType.CardBack) || set.isAvailable(ItemManager.ItemType.Table))
					customOrder.add(set);
				customSets.put(set.getId(), set);
				
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// get sorted by unlock level
		Collections.sort(customOrder, new Comparator<CustomizationSet>()
				{
					 @Override
					 public int compare(CustomizationSet set1, CustomizationSet set2)
					 {
						 // Ascending unlock level, with ties broken by ascending id: sets with
						 // (level, id) of (5,3), (5,1) and (2,2) sort as (2,2), (5,1), (5,3).
						 int unlock = set1.getUnlockLevel() - set2.getUnlockLevel();
						 if (unlock == 0)
						 	unlock = set1.id - set2.id;
						 
						 return unlock;
					 }
				}
				);
	}
	
	/**
	 * static method for get the name of customization item by id | id
	 * @param id
	 * @return String : name of the customization item
	 */
	public static String getCustomName(int id)
	{
		// The lazy load here is keyed on customSets, while getCustomOrder checks customOrder
		// instead.
		if(customSets == null)
			loadCustomization();
		
		CustomizationSet set = (CustomizationSet)customSets.get(id);
		
		return set.getName();
	}
	
	/**
	 * static method for get list of customization set by order | 
	 * @return List<CustomizationSet> : List of customization set by order
	 */
	public static List<CustomizationSet> getCustomOrder()
	{
		if(customOrder != null)
			return customOrder;
		
		loadCustomization();
		
		return customOrder;
	}
	
	/**
	 * static method for get prefix of customization | id
	 * @param id
	 * @return String : prefix of the customization
	 */
	public static String getCustomPrefix(int id)
	{
		if(customSets == null)
			loadCustomization();
		
		// Any failure, such as an id with no set, is logged with the id and the cache size (-1
		// when the cache is null) and yields an empty prefix instead of propagating.
		try{
		CustomizationSet set = (CustomizationSet)customSets.get(id);
		
		return set.getPrefix();
		}catch(Exception e){
			
			CrashlyticsHelper.log("getCustomPrefix: index = " + id + ", map size = "
			+ ((customSets != null) ? customSets.size() : -1));
			CrashlyticsHelper.logException(e);
			return "";
		}
	}
	
	/**
	 * static method for get prefix of customization by id | 
	 * @return String : prefix of the customization from id
	 */
	public static String getCustomPrefixFromId(int id)
	{
		// Reads the prefix straight from the config table, keyed by the id's decimal string,
		// without using the cache; a JSONException gives "".
		HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("Customization");
		
		try
		{
			return table.get(String.valueOf(id)).getString(TableCustomization.PREFIX);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * static method for check customization availability | id, type
	 * @param id
	 * @param type
	 * @return  boolean : is customization available
	 */
	public static boolean isCustomAvailable(int id, ItemType type)
	{
		if(customSets == null)
			loadCustomization();
		
		// Types other than the three customizable ones are always available; for those three only
		// the raw config flag decides, without the ItemManager checks that isAvailable adds.
		if(type != ItemType.CardFront && type != ItemType.CardBack && type != ItemType.Table)
			return true;
		
		switch(type)
		{
			case CardFront:
				return ((CustomizationSet)customSets.get(id)).isCardFront();
			case CardBack:
				return ((CustomizationSet)customSets.get(id)).isCardBack();
			case Table:
				return ((CustomizationSet)customSets.get(id)).isTable();
			default:
				return true;
		}		
	}
	
	/**
	 * static method for clear the current customStructure and regenerate it |
	 */
	public static void refreshCustomStruct()
	{
		customOrder = null;
		loadCustomization();
	}
	
	@Override
	protected void onConfigUpdated()
	{
		// Rebuilds the cache whenever the config is updated, so later lookups see the new table.
		customOrder = null;
		loadCustomization();
	}
	
	/**
	 * class of customizetion set for unify the customization item
	 *
	 */
	public static class CustomizationSet implements IdObject
	{
		/**
		 * Set by the setters from one config row; the three flags say which item types this set
		 * can appear as.
		 */
		private int id;
		private String prefix;
		private boolean cardFront;
		private boolean cardBack;
		private boolean table;
		
		@Override
		public int getId()
		{
			return id;
		}
		
		/**
		 * The name comes from the first flag that is set, checked in the order card front, card
		 * back, table; a set with no flag gives an empty name.
		 */
		public String getName()
		{
			if(isCardFront())
				return ItemManager.getInstance().getItemName(ItemType.CardFront, id);
			else if(isCardBack())
				return ItemManager.getInstance().getItemName(ItemType.CardBack, id);
			else if(isTable())
				return ItemManager.getInstance().getItemName(ItemType.Table, id);
			
			return "";
		}
		
		public String getPrefix()
		{
			return prefix;
		}
		
		/**
		 * Uses the same flag priority as getName and returns 0 when no flag is set.
		 */
		public int getUnlockLevel()
		{
			if(isCardFront())
				return ItemManager.getInstance().getUnlockLevel(ItemType.CardFront, id);
			else if(isCardBack())
				return ItemManager.getInstance().getUnlockLevel(ItemType.CardBack, id);
			else if(isTable())
				return ItemManager.getInstance().getUnlockLevel(ItemType.Table, id);
			
			return 0;
		}
		
		/**
		 * A type counts as available only when its flag is set, ItemManager reports the item
		 * available, and isShowingSpecialReward for this id returns true; the index passed is 0
		 * for card front, 1 for card back and 2 for table.
		 */
		public boolean isAvailable(ItemType type)
		{
			switch(type)
			{
				case CardFront:
				{
					if (isCardFront() &&
							ItemManager.getInstance().checkItemAvailable(ItemType.CardFront, id)) {
						return ItemManager.getInstance().isShowingSpecialReward(this.getId(), 0);
					} else {
						return false;
					}
				}
				case CardBack:
				{
					if (isCardBack() &&
							ItemManager.getInstance().checkItemAvailable(ItemType.CardBack, id)) {
						return ItemManager.getInstance().isShowingSpecialReward(this.getId(), 1);
					} else {
						return false;
					}
				}
				case Table:
				{
					if (isTable() &&
							ItemManager.getInstance().checkItemAvailable(ItemType.Table, id)) {

						return ItemManager.getInstance().isShowingSpecialReward(this.getId(), 2);
					} else {
						return false;
					}
				}
				default:
				{
					return false;
				}
			}
		}
		
		public boolean isCardBack()
		{
			return cardBack;
		}
		
		public boolean isCardFront()
		{
			return cardFront;
		}
		
		public boolean isTable()
		{
			return table;
		}
		
		public void setCardBack(boolean cardBack)
		{
			this.cardBack = cardBack;
		}
		
		public void setCardFront(boolean cardFront)
		{
			this.cardFront = cardFront;
		}
		
		public void setId(int id)
		{
			this.id = id;
		}
		
		public void setPrefix(String prefix)
		{
			this.prefix = prefix;
		}
		
		public void setTable(boolean table)
		{
			this.table = table;
		}
	}
}
