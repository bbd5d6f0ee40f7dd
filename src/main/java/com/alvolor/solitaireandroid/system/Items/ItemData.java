/*
 * Loads one row of the "Items" config table, keyed by the item id as a string, and derives display
 * data from it. The constructor sets sub id and type first, then the name, then the image name,
 * then the thumbnail, because each later step reads fields set by the earlier ones. A
 * JSONException from the sub id or type read stops the chain and leaves the remaining fields at
 * their defaults. Subclasses can override InitImageName, which runs during construction.
 */
package com.alvolor.solitaireandroid.system.Items;

import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemData implements IdObject {
	protected int			itemId		= 0;				// pk id
	protected String		subId		= null;				// id in each types
	protected String		itemName	= null;				// the name show in ShopEntry
	/**
	 * Default used when the type cannot be read from the row.
	 */
	protected ItemManager.ItemType		itemType	= ItemManager.ItemType.CardBack;
	protected String		imageName	= null;				// the prefix of the image
	protected String		thumbnailName = null;            // the image name use for UI

	protected static final String THUMBNAIL = "thumbnail_";
	protected static final String SUFFIX_CARDFRONT = "_card_sa";
	protected static final String SUFFIX_CARDBACK = "_card_back";
	protected static final String SUFFIX_TABLE = "_preview_table";

	public ItemData(int itemId) {
		this.itemId = itemId;
		loadItemConfig();
	}

	private void loadItemConfig() {
		HashMap<String, JSONObject> items = ConfigManager.getInstance().getTable("Items");
		JSONObject item = items.get(String.valueOf(itemId));

		try {
			this.subId = item.getString(ItemManager.KEY_SUB_ID);
			this.itemType = ItemManager.ItemType.enumValue(item.getInt(ItemManager.KEY_ITEM_TYPE));
			this.itemName = resolveItemName(item);
			this.imageName = InitImageName();
			this.thumbnailName = buildThumbnailName();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the listed types take the row's "name" entry. Badge, Embellishment and FeaturesBonus
	 * keep the type label, and so does a row with no name entry; for example, a Badge item is
	 * named "Badge".
	 */
	private String resolveItemName(JSONObject item) {
		String itemName = itemType.value;
		try {
			switch(itemType) {
				case CardFront:
				case CardBack:
				case GameMode:
				case Table:
				case ProfileIcon:
				{
					itemName = item.getString(ItemManager.KEY_ITEM_NAME);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return itemName;
	}

	/**
	 * Card thumbnails append a suffix to the Customization prefix, so prefix "classic" gives
	 * "classic_card_back". Tables prepend a marker instead, giving "thumbnail_classic". Other
	 * types reuse imageName, so this must run after InitImageName.
	 */
	private String buildThumbnailName() {
		String ret = ConfigManager.getInstance().getStringConfig("Customization", subId, ItemManager.KEY_PREFIX);
		switch (itemType) {
			case CardBack: {
				ret += SUFFIX_CARDBACK;
				break;
			}
			case CardFront: {
				ret += SUFFIX_CARDFRONT;
				break;
			}
			case Table: {
				ret = THUMBNAIL + ret;
				break;
			}
			default:
				return imageName;
		}

		return ret;
	}

	/**
	 * Each type reads its name from a different config table. Badge, Embellishment and
	 * FeaturesBonus match no case and get an empty string. This runs inside the constructor, so an
	 * override sees itemType and subId already set.
	 */
	protected String InitImageName() {
		String imageName = "";
		switch(itemType) {
			case CardFront:
			case CardBack:
			case Table: {
				imageName = ConfigManager.getInstance().getStringConfig("Customization", subId, ItemManager.KEY_PREFIX);
				break;
			}
			case ProfileIcon:{
				imageName = ConfigManager.getInstance().getStringConfig("PlayerIcon", subId, ItemManager.KEY_ITEM_NAME);
				break;
			}
			case GameMode:{
				imageName = ConfigManager.getInstance().getStringConfig("GameMode", subId, ItemManager.KEY_IMAGE_NAME);
			}
			break;
		}

		return imageName;
	}

	@Override
	public int getId() {
		return itemId;
	}

	public String getImageName() {
		return imageName;
	}

	public String getItemName() {
		return itemName;
	}

	public ItemManager.ItemType getItemType() {
		return itemType;
	}

	public String getSubId() {
		return subId;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

}
