/*
 * Builds ItemData with reward-display variants: the image name gets a per-type suffix, and names
 * get their type label appended. InitImageName runs inside the ItemData constructor, so imageName
 * and any thumbnail that reuses it take the suffixed form.
 */
package com.alvolor.solitaireandroid.system.Items;

public class RewardItemData extends ItemData {
	public RewardItemData(int id) {
		super(id);
	}

	@Override
	protected String InitImageName() {
		String retValue = null;
		switch (itemType) {

			case CardFront: {
				retValue = super.InitImageName() + SUFFIX_CARDFRONT;
			}
			break;

			case CardBack: {
				retValue = super.InitImageName() + SUFFIX_CARDBACK;
			}
			break;

			case Table: {
				retValue = super.InitImageName() + SUFFIX_TABLE;
			}
			break;

			case ProfileIcon:
			case FeaturesBonus:
			case Badge:
			case Embellishment: {
				retValue = super.InitImageName();
			}
			break;

			case GameMode: {
				retValue = "thumbnail_" + super.InitImageName() + "_p";
			}
			break;

			default: {
				retValue = super.InitImageName();
			}
			break;
		}

		return retValue;
	}

	@Override
	public String getItemName() {
		if (itemType == ItemManager.ItemType.GameMode || itemType == ItemManager.ItemType.ProfileIcon) {
			return itemName;
		}
		else {
			return itemName + " " + itemType.value;
		}
	}
}
