/*
 * Loads, scales and caches the game's Drawables, taking each image either from the app's bundled
 * drawable resources or from a downloaded picture Uri supplied by DownloadCloudPicturesManager.
 * Every name-based entry point first looks the name up with Resources.getIdentifier; a non-zero id
 * goes through the id path, and otherwise a Uri is built from a folder chosen by image type. All
 * of these reach the synchronized load methods, which fill one of two per-Category caches, one
 * keyed by resource id and one by Uri. NoCache skips both caches and decodes a fresh image on each
 * call. Card-front preloading runs on a background handler thread and shares the same locked
 * caches, so callers on other threads wait while each image is decoded.
 */
package com.alvolor.solitaireandroid.system;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.PreloadCardFrontFinishedEvent;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.tools.ImageTool;

import java.util.HashMap;
import java.util.Iterator;

public class ResourceManager extends ManagerBase {

	/**
	 * Created lazily by getInstance and initInstance.
	 */
	private static ResourceManager instance;

	/**
	 * Longer screen side in pixels, whatever the current orientation; set by setDisplayMetrics and
	 * used, with widthPixels, to work out decode widths.
	 */
	private int heightPixels;
	public int getHeightPixels() {
		return heightPixels;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	private int widthPixels;

	/**
	 * Reverse lookup from a Drawable to its Category, filled by getCategory and pruned by
	 * clearCache.
	 */
	private HashMap drawableCategories;
	/**
	 * Background thread that runs the preload tasks, so decoding does not happen on the calling
	 * thread.
	 */
	private KaHandlerThread handlerThread;
	/**
	 * Category to SparseArray of resource id to Drawable; each SparseArray is created the first
	 * time something in that category is loaded.
	 */
	private HashMap resourceIdCache;
	/**
	 * Category to HashMap of Uri to Drawable, created lazily in the same way as resourceIdCache.
	 */
	private HashMap uriCache;

	/**
	 * Every value except NoCache gets its own cache containers. NoCache always decodes again, and
	 * CardFrontGray images get the gray color filter when they are loaded.
	 */
	public enum Category {
		NoCache, CardFront, CardFrontGray, Customization, ClearOnOrientationChange, Others
	}

	/**
	 * Returns early when the card back set in settings is bundled with the app; otherwise it only
	 * asks the download manager about that file and ignores the answer.
	 */
	public void checkCardBackDrawable() {
		String cardBackName = SettingManager.getInstance()
				.getCustomizationCardBackPrefix();
		if (ResourceManager.getInstance().isInDrawable(cardBackName,
				ImageType.CardBack)) {
			return;
		}

		DownloadCloudPicturesManager.getInstance().isFileCompleted(cardBackName, ImageType.CardBack);
	}

	/**
	 * Empties one category's caches and drops its drawables from the reverse lookup. The
	 * containers stay in the maps, so later loads reuse them. A category that was never loaded is
	 * a no-op.
	 */
	public synchronized void clearCache(Category resourceCategory) {
		if (resourceIdCache.containsKey(resourceCategory)) {
			SparseArray sparseArray = (SparseArray) resourceIdCache
					.get(resourceCategory);
			for (int i = 0; i < sparseArray.size(); i++) {
				drawableCategories.remove(sparseArray.valueAt(i));
			}
			sparseArray.clear();
		}

		if (uriCache.containsKey(resourceCategory)) {
			HashMap resourceHash = (HashMap) uriCache.get(resourceCategory);
			Iterator iterator = resourceHash.values().iterator();
			while (iterator.hasNext()) {
				drawableCategories.remove((Drawable) iterator.next());
			}
			resourceHash.clear();
		}
	}

	public Drawable getCardSizeDrawable(Category resourceCategory,
			String drawableName) {
		return getCardSizeDrawable(resourceCategory, drawableName,
				ImageType.CardFront);
	}

	/**
	 * Returns the remembered answer when there is one. Otherwise it scans each category's id cache
	 * and then its Uri cache, and records the first match. A drawable found in neither cache is
	 * recorded as NoCache, so later calls return NoCache without scanning again.
	 */
	public Category getCategory(Drawable drawable) {
		if (drawableCategories.containsKey(drawable)) {
			return (Category) drawableCategories.get(drawable);
		}
		Category[] resourceCategories = Category.values();
		for (Category currentResourceCategory : resourceCategories) {
			SparseArray cache = (SparseArray) resourceIdCache
					.get(currentResourceCategory);
			if (cache != null && cache.indexOfValue(drawable) != -1) {
				Log
						.d("ResourceCategory: ", "return: "
								+ currentResourceCategory);
				drawableCategories.put(drawable, currentResourceCategory);
				return currentResourceCategory;
			}

			HashMap uCache = (HashMap) uriCache
					.get(currentResourceCategory);
			if (uCache != null && uCache.values().contains(drawable)) {
				Log.d("ResourceCategory: ", "return uri: "
						+ currentResourceCategory);
				drawableCategories.put(drawable, currentResourceCategory);
				return currentResourceCategory;
			}
		}

		drawableCategories.put(drawable, Category.NoCache);
		return Category.NoCache;
	}

	/**
	 * Builds the table background from the table prefix in settings. Uncached options are tried in
	 * this order: the bundled "<prefix>_table", then a completed download, then one of the bundled
	 * classic tables.
	 */
	public Drawable getCurrentBackgroundImageView() {
		Resources resources = Application.getInstance().getResources();

		String custTablePrefix = SettingManager.getInstance()
				.getCustomizationTablePrefix();
		String tableName = custTablePrefix + "_table";
		int tableId = resources
				.getIdentifier(tableName, "drawable",
						Application.getInstance().getPackageName());
		// getIdentifier returns 0 when no bundled drawable has this name.
		if (tableId == 0) {
			// Table ID cannot be found

			if (DownloadCloudPicturesManager.getInstance().isFileCompleted(custTablePrefix, ImageType.Table)) {
				Drawable loadedDrawable = null;

				// The downloaded table has one image per orientation: tableFolder[1] is read in
				// landscape and tableFolder[0] otherwise. It is decoded directly, without any
				// cache.
				if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					loadedDrawable = ImageTool
							.getUriDrawable(
									resources,
									DownloadCloudPicturesManager.getInstance()
											.getDownloadPictures(
													DownloadCloudPicturesManager.tableFolder[1],
													tableName));
				} else {
					loadedDrawable = ImageTool
							.getUriDrawable(
									resources,
									DownloadCloudPicturesManager.getInstance()
											.getDownloadPictures(
													DownloadCloudPicturesManager.tableFolder[0],
													tableName));
				}
				return loadedDrawable;
			} else {
				// The feature flag only chooses which bundled classic table to use as the
				// fallback.
				int geFeatureKey;
				if (FeatureManager.getInstance().isFeatureEnabled("newClassicTableBackground")) {
					geFeatureKey = resources.getIdentifier("classic_new_table", "drawable", Application.getInstance().getPackageName());
				} else {
					geFeatureKey = resources.getIdentifier("classic_table", "drawable", Application.getInstance().getPackageName());
				}

				return getInstance().getDrawable(Category.NoCache, geFeatureKey);
			}
		}

		return getDrawable(Category.NoCache, tableId);
	}

	/**
	 * A null item type sends the name straight to the id path, even when the id is 0.
	 */
	public Drawable getDrawable(Category resourceCategory, String drawableName) {
		return getDrawable(resourceCategory, drawableName, null);
	}

	public Drawable getResizeDrawable(Category resourceCategory,
			String drawableName, float height, float width, ImageType type) {
		return getResizeDrawable(resourceCategory, drawableName, height, width,
				type, "");
	}

	/**
	 * Reads the prefix now, on the caller's thread, so a settings change made while the task is
	 * queued does not affect this run.
	 */
	public void preloadCardFrontDrawables() {
		final String cardFrontPrefix = SettingManager.getInstance()
				.getCustomizationCardFrontPrefix();
		handlerThread.doRunnable(new Runnable() {

			@Override
			public void run() {
				// Checks whether the set is bundled by looking for its clubs ace. Each of the 13
				// ranks of each suit is then loaded at the default card width of 20% of
				// widthPixels. A card that is missing resolves to id 0; its load fails inside
				// loadDrawableById, is recorded, and leaves nothing in the cache.
				if (isInDrawable(cardFrontPrefix, ImageType.CardFront)) {
					for (Card.Suit suit : Card.Suit.values()) {
						for (int rank = 1; rank <= 13; rank++) {
							int drawableId = Application
									.getInstance()
									.getResources()
									.getIdentifier(
											buildCardName(suit, rank,
													cardFrontPrefix),
											"drawable",
											Application.getInstance()
													.getPackageName());
							loadDrawableById(Category.CardFront, drawableId,
									true, null);
						}
					}
				} else {
					// A finished download is read from a folder named after the prefix, one file
					// per card name.
					if (DownloadCloudPicturesManager.getInstance()
							.isFileCompleted(cardFrontPrefix, ImageType.CardFront)) {
						for (Card.Suit suit : Card.Suit.values()) {
							for (int rank = 1; rank <= 13; rank++) {
								// The file name and the folder both come from the prefix captured
								// when the task was scheduled.
								final String cardName = buildCardName(suit,
										rank, cardFrontPrefix);
								Uri path = DownloadCloudPicturesManager
										.getInstance().getDownloadPictures(
												cardFrontPrefix, cardName);
								loadCardSizeDrawableByUri(Category.CardFront,
										path);
							}
						}
					} else {
						// When the set is neither bundled nor downloaded, the bundled "classic"
						// faces are cached under CardFront in its place.
						for (Card.Suit suit : Card.Suit.values()) {
							for (int rank = 1; rank <= 13; rank++) {
								final String cardName = buildCardName(
										suit, rank, "classic");

								int drawableId = Application
										.getInstance()
										.getResources()
										.getIdentifier(
												cardName,
												"drawable",
												Application.getInstance()
														.getPackageName());
								loadDrawableById(Category.CardFront, drawableId,
										true, null);
							}
						}
					}

				}

				// Sent after whichever branch ran, once its loads have returned.
				EagerEventDispatcher.dispatch(new PreloadCardFrontFinishedEvent());
			}
		});
	}

	/**
	 * Warms a cache in the background with sized images for the item shop. height and width are
	 * screen fractions that loadDrawableById and loadResizedDrawableByUri turn into a pixel width.
	 * Only CardFront and CardBack items load anything.
	 */
	public void preloadResizeDrawable(final Category resourceCategory,
			final String drawableName, final float height, final float width, final ItemManager.ItemType itemType) {
		handlerThread.doRunnable(new Runnable() {

			@Override
			public void run() {
				Resources resources = Application.getInstance().getResources();
				int clubJackId, diamondQueenId, heartKingId, spadesAceId;

				// For card fronts, only four sample cards are loaded: jack of clubs, queen of
				// diamonds, king of hearts and ace of spades. A card that is bundled is decoded by
				// id. Any other card is read from the download folder named after drawableName.
				switch(itemType) {
				case CardFront:
					clubJackId = resources
							.getIdentifier(drawableName + "_card_cj",
									"drawable", Application
											.getInstance().getPackageName());
					// The uncached check looks up drawableName's own id, not the card's.
					// loadDrawableById also skips ids that are already cached.
					if (clubJackId != 0) {
						if (isUncachedName(resourceCategory, drawableName)) {
							loadDrawableById(resourceCategory, clubJackId, true,
									new float[] { height, width });
						}
					} else {
						loadResizedDrawableByUri(
								resourceCategory,
								DownloadCloudPicturesManager
										.getInstance()
										.getDownloadPictures(
												drawableName,
												drawableName + "_card_cj"),
								new float[] { height, width });
					}

					// Diamond queen
					diamondQueenId = resources
							.getIdentifier(drawableName + "_card_dq",
									"drawable", Application
											.getInstance().getPackageName());
					if (diamondQueenId != 0) {
						if (isUncachedName(resourceCategory, drawableName)) {
							loadDrawableById(resourceCategory,
									diamondQueenId, true, new float[] { height, width });
						}
					} else {
						loadResizedDrawableByUri(
								resourceCategory,
								DownloadCloudPicturesManager
										.getInstance()
										.getDownloadPictures(
												drawableName,
												drawableName + "_card_dq"),
								new float[] { height, width });
					}

					// Heart king
					heartKingId = resources
							.getIdentifier(drawableName + "_card_hk",
									"drawable", Application
											.getInstance().getPackageName());
					if (heartKingId != 0) {
						if (isUncachedName(resourceCategory, drawableName)) {
							loadDrawableById(resourceCategory, heartKingId,
									true, new float[] { height, width });
						}
					} else {
						loadResizedDrawableByUri(
								resourceCategory,
								DownloadCloudPicturesManager
										.getInstance()
										.getDownloadPictures(
												drawableName,
												drawableName + "_card_hk"),
								new float[] { height, width });
					}

					// Spades ace
					spadesAceId = resources
							.getIdentifier(drawableName + "_card_sa",
									"drawable", Application
											.getInstance().getPackageName());
					if (spadesAceId != 0) {
						if (isUncachedName(resourceCategory, drawableName)) {
							loadDrawableById(resourceCategory, spadesAceId,
									true, new float[] { height, width });
						}
					} else {
						loadResizedDrawableByUri(
								resourceCategory,
								DownloadCloudPicturesManager
										.getInstance()
										.getDownloadPictures(
												drawableName,
												drawableName + "_card_sa"),
								new float[] { height, width });
					}
					break;
				// For card backs, the bundled image is loaded when one exists, and the downloaded
				// copy in "cardBack" is always tried too.
				case CardBack:
					int drawableId = resources.getIdentifier(
							drawableName + "_card_back",
							"drawable", Application.getInstance()
									.getPackageName());
					if (drawableId != 0) {
						if (isUncachedName(resourceCategory, drawableName)) {
							loadDrawableById(resourceCategory, drawableId,
									true, new float[] { height, width });
						}
					}

					// To check uri drawable on background
					loadResizedDrawableByUri(
							resourceCategory,
							DownloadCloudPicturesManager
									.getInstance()
									.getDownloadPictures(
											"cardBack",
											drawableName + "_card_back"),
							new float[] { height, width });
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The clear has to come first. The loaders skip entries that are already cached, so without it
	 * the old card faces would stay in place.
	 */
	public void reloadCardFrontDrawables() {
		clearCache(Category.CardFront);
		preloadCardFrontDrawables();
	}

	/**
	 * Stores the sizes in portrait terms, whatever the current rotation. For example, a 1920x1080
	 * landscape report gives heightPixels 1920 and widthPixels 1080. Equal sides end up the same
	 * either way.
	 */
	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		int heightPixels, widthPixels;

		heightPixels = displayMetrics.heightPixels;
		widthPixels = displayMetrics.widthPixels;
		if (heightPixels > widthPixels) {
			this.heightPixels = heightPixels;
			this.widthPixels = widthPixels;
		} else {
			this.widthPixels = heightPixels;
			this.heightPixels = widthPixels;
		}
	}

	/**
	 * Resolves a name to a card-sized image. A bundled name uses the id path. Otherwise the name
	 * is treated as a downloaded file: card backs come from "cardBack", and anything else comes
	 * from the folder of the card-front prefix currently set in settings.
	 */
	public Drawable getCardSizeDrawable(Category resourceCategory,
			String drawableName, ImageType type) {
		Log.d("ResourceGetDrawable", "CardSize - Category: "
				+ resourceCategory.name() + "Drawable: " + drawableName);

		int drawableId = Application.getInstance().getResources()
				.getIdentifier(drawableName, "drawable",
						Application.getInstance().getPackageName());
		if (drawableId != 0) {
			return getCardSizeDrawable(resourceCategory, drawableId);
		} else {
			if (type == ImageType.CardBack) {
				Uri picturePath = DownloadCloudPicturesManager
						.getInstance().getDownloadPictures(
								"cardBack",
								drawableName);
				return getCardSizeDrawable(resourceCategory,
						picturePath);
			} else {
				// The folder is the card front currently chosen in settings, not one passed in, so
				// a name from another set is looked up in the current set's folder.
				String cardFrontPrefix = SettingManager.getInstance()
						.getCustomizationCardFrontPrefix();
				Uri picturePath = DownloadCloudPicturesManager
						.getInstance().getDownloadPictures(cardFrontPrefix,
								drawableName);
				return getCardSizeDrawable(resourceCategory, picturePath);
			}
		}
	}

	/**
	 * Uses an empty prefix path, so downloaded card fronts are looked up with "" as the folder.
	 */
	public Drawable getDrawable(Category resourceCategory,
			String drawableName, ItemManager.ItemType itemType) {
		return getDrawable(resourceCategory, drawableName, itemType, "");
	}

	/**
	 * Same resolution as the name-based getDrawable, but the result is decoded to a width derived
	 * from height and width. Downloaded tables are read from the folder for the current
	 * orientation.
	 */
	public Drawable getResizeDrawable(Category resourceCategory,
			String drawableName, float height, float width, ImageType type,
			String prefixPath) {
		Log.d("ResourceGetDrawable", "Resize - Category: "
				+ resourceCategory.name() + "Drawable: " + drawableName);

		Resources resources = Application.getInstance().getResources();
		Uri picturePath;

		int drawableId = resources.getIdentifier(drawableName,
				"drawable", Application.getInstance()
						.getPackageName());
		if (drawableId != 0) {
			return getResizeDrawable(resourceCategory, drawableId, height,
					width);
		} else {
			switch (type) {
			case CardFront:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(prefixPath, drawableName);
				break;
			case Table:
				if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					picturePath = DownloadCloudPicturesManager.getInstance()
							.getDownloadPictures(
									DownloadCloudPicturesManager.tableFolder[1],
									drawableName);
				} else {
					picturePath = DownloadCloudPicturesManager.getInstance()
							.getDownloadPictures(
									DownloadCloudPicturesManager.tableFolder[0],
									drawableName);
				}

				break;
			case CardBack:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(
								"cardBack",
								drawableName);
				break;
			// Types not listed use the ImageType overload of getDownloadPictures with prefixPath
			// and ImageType.Table.
			default:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(prefixPath, ImageType.Table);
				break;
			}

			return getResizeDrawable(resourceCategory, picturePath, height,
					width);
		}
	}

	/**
	 * Bundled names, and every call with a null item type, use the id path. Otherwise the download
	 * folder depends on the type: prefixPath for card fronts, "preview" for tables, "cardBack" for
	 * card backs and "profile" for profile icons.
	 */
	public Drawable getDrawable(Category resourceCategory,
			String drawableName, ItemManager.ItemType itemType, String prefixPath) {
		Log.d("ResourceGetDrawable", "Drawable - Category: "
				+ resourceCategory.name() + "Drawable: " + drawableName);

		int drawableId = Application.getInstance().getResources()
				.getIdentifier(drawableName, "drawable",
						Application.getInstance().getPackageName());
		if (drawableId != 0 || itemType == null) {
			return getDrawable(resourceCategory, drawableId);
		} else {
			Uri picturePath;
			switch (itemType) {
			case CardFront:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(prefixPath, drawableName);
				return getDrawable(resourceCategory, picturePath);
			case Table:
				picturePath = DownloadCloudPicturesManager
						.getInstance()
						.getDownloadPictures(
								"preview",
								drawableName);
				return getDrawable(resourceCategory, picturePath);
			case CardBack:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(
								"cardBack",
								drawableName);
				return getDrawable(resourceCategory, picturePath);
			case ProfileIcon:
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(
								"profile",
								drawableName);
				return getDrawable(resourceCategory, picturePath);
			// Other item types fall back to the id path even though the id is 0 here.
			default:
				return getDrawable(resourceCategory, drawableId);
			}
		}
	}

	/**
	 * Converts the item type to the matching ImageType. Types without one report false.
	 */
	public boolean isInDrawable(String drawableName, ItemManager.ItemType itemType) {
		switch (itemType) {
		case CardFront:
			return isInDrawable(drawableName, ImageType.CardFront);
		case Table:
			return isInDrawable(drawableName, ImageType.Table);
		case CardBack:
			return isInDrawable(drawableName, ImageType.CardBack);
		case ProfileIcon:
			return isInDrawable(drawableName, ImageType.ProfileIcon);
		default:
			return false;
		}
	}

	/**
	 * Tests only whether a bundled drawable exists, using one representative name per type. For
	 * example, "classic" as a CardFront is checked as "classic_card_ca", and as a CardBack as
	 * "classic_card_back".
	 */
	public boolean isInDrawable(String drawableName, ImageType type) {
		Resources resources = Application.getInstance().getResources();
		switch (type) {
		case CardFront:
			return resources.getIdentifier(buildCardName(Card.Suit.Clubs, 1, drawableName),
					"drawable", Application.getInstance().getPackageName()) != 0;
		case Table:
			return resources.getIdentifier(drawableName + "_table",
					"drawable", Application.getInstance().getPackageName()) != 0;
		case CardBack:
			return resources.getIdentifier(drawableName + "_card_back",
					"drawable", Application.getInstance().getPackageName()) != 0;
		case ProfileIcon:
			return resources.getIdentifier(drawableName,
					"drawable", Application.getInstance().getPackageName()) != 0;
		default:
			return false;
		}
	}

	/**
	 * Reports whether an item can be shown in a preview. Each required image must be bundled, or
	 * its downloaded file must actually decode. Decoding is the test itself, so this can be slow.
	 */
	public boolean isPreviewable(String drawableName, ItemManager.ItemType itemType) {
		Resources resources = Application.getInstance().getResources();
		String name;
		Uri picturePath;
		int drawableId;

		switch (itemType) {
		case CardFront:
			// Card fronts need four sample cards: ace of spades, jack of clubs, queen of diamonds
			// and king of hearts. The first one that is missing returns false.
			name = buildCardName(Card.Suit.Spades, 1, drawableName);
			drawableId = resources
					.getIdentifier(name, "drawable", Application
							.getInstance().getPackageName());
			if (drawableId == 0) {
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(drawableName, name);
				if (ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), picturePath) == null) {
					return false;
				}
			}

			name = buildCardName(Card.Suit.Clubs, 11, drawableName);
			drawableId = resources
					.getIdentifier(name, "drawable", Application
							.getInstance().getPackageName());
			if (drawableId == 0) {
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(drawableName, name);
				if (ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), picturePath) == null) {
					return false;
				}
			}

			name = buildCardName(Card.Suit.Diamond, 12, drawableName);
			drawableId = resources
					.getIdentifier(name, "drawable", Application
							.getInstance().getPackageName());
			if (drawableId == 0) {
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(drawableName, name);
				if (ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), picturePath) == null) {
					return false;
				}
			}

			name = buildCardName(Card.Suit.Heart, 13, drawableName);
			drawableId = resources
					.getIdentifier(name, "drawable", Application
							.getInstance().getPackageName());
			if (drawableId == 0) {
				picturePath = DownloadCloudPicturesManager.getInstance()
						.getDownloadPictures(drawableName, name);
				if (ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), picturePath) == null) {
					return false;
				}
			}

			return true;
		// A bundled "<name>_preview_table" is enough. Otherwise the downloaded "<name>_table" must
		// decode in both the portrait and the landscape folder.
		case Table:
			drawableId = resources.getIdentifier(drawableName + "_preview_table",
					"drawable", Application.getInstance().getPackageName());

			if (drawableId == 0) {
				name = drawableName + "_table";
				picturePath = DownloadCloudPicturesManager
						.getInstance()
						.getDownloadPictures(
								DownloadCloudPicturesManager.tableFolder[0],
								name);
				if (ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), picturePath) != null) {
					picturePath = DownloadCloudPicturesManager
							.getInstance()
							.getDownloadPictures(
									DownloadCloudPicturesManager.tableFolder[1],
									name);
					if (ImageTool.getUriDrawable(Application.getInstance()
							.getResources(), picturePath) == null) {
						return false;
					}

					return true;
				}

				return false;
			}

			return true;
		// Card backs and profile icons pass if they are bundled or if their downloaded file
		// decodes.
		case CardBack:
			return isInDrawable(drawableName, ImageType.CardBack) || ImageTool.getUriDrawable(Application.getInstance()
					.getResources(), DownloadCloudPicturesManager.getInstance()
					.getDownloadPictures("cardBack", drawableName + "_card_back")) != null;
		case ProfileIcon:
			return isInDrawable(drawableName, ImageType.ProfileIcon) || ImageTool.getUriDrawable(Application.getInstance()
					.getResources(), DownloadCloudPicturesManager.getInstance()
					.getDownloadPictures("profile", drawableName)) != null;
		default:
			return false;
		}
	}

	/**
	 * For a caching category, this loads on a miss and then reads the cache. If the decode gave
	 * null, nothing is stored, so the call returns null and the next call tries again. NoCache
	 * decodes on every call.
	 */
	public synchronized Drawable getCardSizeDrawable(Category resourceCategory, Uri path) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedUri(resourceCategory, path)) {
				loadCardSizeDrawableByUri(resourceCategory, path);
			}
			return (Drawable) ((HashMap) uriCache.get(resourceCategory))
					.get(path);
		} else {
			return loadCardSizeDrawableByUri(resourceCategory, path);
		}
	}

	/**
	 * Loads at the image's own size, since the resize flag is false. Otherwise it follows the same
	 * miss-then-read pattern as the other cached getters.
	 */
	public synchronized Drawable getDrawable(Category resourceCategory, int drawableId) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedId(resourceCategory, drawableId)) {
				loadDrawableById(resourceCategory, drawableId, false, null);
			}
			return (Drawable) ((SparseArray) resourceIdCache
					.get(resourceCategory)).get(drawableId, null);
		} else {
			return loadDrawableById(resourceCategory, drawableId, false, null);
		}
	}

	/**
	 * Card-sized: resized to the default width of 20% of widthPixels.
	 */
	public synchronized Drawable getCardSizeDrawable(Category resourceCategory, int drawableId) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedId(resourceCategory, drawableId)) {
				loadDrawableById(resourceCategory, drawableId, true, null);
			}
			return (Drawable) ((SparseArray) resourceIdCache
					.get(resourceCategory)).get(drawableId, null);
		} else {
			return loadDrawableById(resourceCategory, drawableId, true, null);
		}
	}

	/**
	 * Decodes the Uri at its own size through loadDrawableByUri.
	 */
	public synchronized Drawable getDrawable(Category resourceCategory, Uri path) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedUri(resourceCategory, path)) {
				loadDrawableByUri(resourceCategory, path);
			}
			return (Drawable) ((HashMap) uriCache.get(resourceCategory))
					.get(path);
		} else {
			return loadDrawableByUri(resourceCategory, path);
		}
	}

	/**
	 * The size passed in only matters on the first load for an id. Later calls return the cached
	 * image even if a different size is asked for.
	 */
	public synchronized Drawable getResizeDrawable(Category resourceCategory,
			int drawableId, float height, float width) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedId(resourceCategory, drawableId)) {
				loadDrawableById(resourceCategory, drawableId, true,
						new float[] { height, width });
			}
			return (Drawable) ((SparseArray) resourceIdCache
					.get(resourceCategory)).get(drawableId, null);
		} else {
			return loadDrawableById(resourceCategory, drawableId, true,
					new float[] { height, width });
		}
	}

	/**
	 * As with the id version, the first size loaded for a Uri is the one that stays in the cache.
	 */
	public synchronized Drawable getResizeDrawable(Category resourceCategory, Uri path,
			float height, float width) {
		if (resourceCategory != Category.NoCache) {
			if (isUncachedUri(resourceCategory, path)) {
				loadResizedDrawableByUri(resourceCategory, path,
						new float[] { height, width });
			}
			return (Drawable) ((HashMap) uriCache.get(resourceCategory))
					.get(path);
		} else {
			return loadResizedDrawableByUri(resourceCategory, path,
					new float[] { height, width });
		}
	}

	/**
	 * Nothing happens here; the caches keep their entries through configuration updates unless
	 * clearCache is called.
	 */
	@Override
	protected void onConfigUpdated() {

	}

	/**
	 * Starts from a 1440x750 portrait screen until setDisplayMetrics supplies the real size.
	 */
	private ResourceManager() {
		heightPixels = 1440;
		widthPixels = 750;
		drawableCategories = new HashMap();
		handlerThread = new KaHandlerThread("ResourceManager");
		resourceIdCache = new HashMap();
		uriCache = new HashMap();
	}

	/**
	 * Creation goes through initInstance, which locks and checks again, so threads that pass the
	 * null check here together still get a single instance.
	 */
	public static ResourceManager getInstance() {
		if (instance == null) {
			initInstance();
		}

		return instance;
	}

	/**
	 * Builds "<fileName>_card_<suit><rank>". Rank 1 is "a", 2 to 10 are digits, and 11, 12 and 13
	 * are "j", "q" and "k". For example, (Heart, 13, "classic") gives "classic_card_hk". Any other
	 * rank becomes "4".
	 */
	private String buildCardName(Card.Suit cardSuit, int cardRank, String fileName) {
		String cardSuitChar = suitCode(cardSuit);
		String cardRankString = null;

		if (cardRank >= 2 && cardRank < 11) {
			cardRankString = Integer.toString(cardRank);
		} else if (cardRank == 1) {
			cardRankString = "a";
		} else if (cardRank == 11) {
			cardRankString = "j";
		} else if (cardRank == 12) {
			cardRankString = "q";
		} else if (cardRank == 13) {
			cardRankString = "k";
		} else {
			cardRankString = "4";
		}

		return fileName + "_card_" + cardSuitChar
				+ cardRankString;
	}

	/**
	 * Clubs, and any suit not listed, map to "c".
	 */
	private String suitCode(Card.Suit cardSuit) {
		switch (cardSuit) {
		case Spades:
			return "s";
		case Diamond:
			return "d";
		case Heart:
			return "h";
		default:
			return "c";
		}
	}

	/**
	 * True when the category has no id cache yet, or when the id has no entry in it.
	 */
	private boolean isUncachedId(Category category, int drawableId) {
		return !resourceIdCache.containsKey(category)
				|| (resourceIdCache.containsKey(category) && ((SparseArray) resourceIdCache
						.get(category)).get(drawableId) == null);
	}

	private boolean isUncachedUri(Category category, Uri uri) {
		return !uriCache.containsKey(category)
				|| (uriCache.containsKey(category) && ((HashMap) uriCache
						.get(category)).get(uri) == null);
	}

	/**
	 * An unknown name has id 0, which is checked like any other id.
	 */
	private boolean isUncachedName(Category category, String drawableName) {
		int drawableId = Application.getInstance().getResources()
				.getIdentifier(drawableName, "drawable",
						Application.getInstance().getPackageName());
		return isUncachedId(category, drawableId);
	}

	/**
	 * Decodes a Uri at its own size. For a caching category, the result is stored only when it is
	 * non-null, and the gray filter is applied before storing for CardFrontGray.
	 */
	private synchronized Drawable loadDrawableByUri(Category resourceCategory,
			Uri path) {
		Drawable drawable;
		if (resourceCategory != Category.NoCache) {
			if (!uriCache.containsKey(resourceCategory)) {
				uriCache.put(resourceCategory, new HashMap());
			}

			if (((HashMap) uriCache.get(resourceCategory)).get(path) == null) {
				drawable = ImageTool.getUriDrawable(Application.getInstance()
						.getResources(), path);
				if (drawable != null) {
					if (resourceCategory == Category.CardFrontGray) {
						drawable
								.setColorFilter(GrayOutTool.getGrayFilter());
					}
					((HashMap) uriCache.get(resourceCategory)).put(path,
							drawable);
				}
			}

			return (Drawable) ((HashMap) uriCache.get(resourceCategory))
					.get(path);
		} else {
			return ImageTool.getUriDrawable(Application.getInstance()
					.getResources(), path);
		}
	}

	/**
	 * Loads a bundled drawable, resized when resize is true and at its own size otherwise. The
	 * target width is computed either way, even when resizing is off.
	 */
	private synchronized Drawable loadDrawableById(Category resourceCategory,
			int drawableId, boolean resize, float[] dimension) {
		int drawableWidth;
		// dimension holds {height fraction, width fraction}, and the larger of the two pixel
		// widths wins. For example, with 1440x750 and {0.1, 0.15}: max(144, 112) = 144. Without
		// dimension the width is 20% of widthPixels, which is 150 here.
		if (dimension != null) {
			drawableWidth = Math.max((int) (heightPixels * dimension[0]),
					(int) (widthPixels * dimension[1]));
		} else {
			drawableWidth = (int) (widthPixels * 0.2F);
		}

		// A width that truncates to 0 would give an empty bitmap, so it is logged and replaced
		// with the 20% default.
		if (drawableWidth == 0) {
			KaErrorLog.getSharedInstance().logError(
					"Resources$NotFoundException: ", "width = 0");

			drawableWidth = (int) (widthPixels * 0.2F);
		}

		if (resourceCategory != Category.NoCache) {
			if (!resourceIdCache.containsKey(resourceCategory)) {
				resourceIdCache.put(resourceCategory, new SparseArray());
			}

			if (((SparseArray) resourceIdCache.get(resourceCategory))
					.get(drawableId) == null) {
				Drawable drawable;
				// Load failures, such as id 0 from an unknown name, are reported to Crashlytics
				// and return null, leaving no cache entry.
				try {
					if (resize) {
						drawable = ImageTool
								.getResizeDrawable(Application.getInstance()
										.getResources(), drawableId,
										drawableWidth);
					} else {
						drawable = Application.getInstance().getResources()
								.getDrawable(drawableId);
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					return null;
				}

				if (drawable != null) {
					if (resourceCategory == Category.CardFrontGray) {
						drawable
								.setColorFilter(GrayOutTool.getGrayFilter());
					}
					((SparseArray) resourceIdCache.get(resourceCategory)).put(
							drawableId, drawable);
				}
			}

			return (Drawable) ((SparseArray) resourceIdCache
					.get(resourceCategory)).get(drawableId);
		} else {
			// The NoCache path has no try/catch, so a failed lookup reaches the caller.
			return resize ? ImageTool.getResizeDrawable(Application
					.getInstance().getResources(), drawableId, drawableWidth)
					: Application.getInstance().getResources().getDrawable(
							drawableId);
		}
	}

	/**
	 * The Uri version of the resized load, with the same width rule and the same handling of a
	 * zero width. Decode exceptions are reported and return null only for caching categories.
	 */
	private synchronized Drawable loadResizedDrawableByUri(Category category,
			Uri path, float[] dimension) {
		Drawable drawable;
		int drawableWidth;
		if (dimension != null) {
			drawableWidth = Math.max((int) (heightPixels * dimension[0]), (int) (widthPixels * dimension[1]));
		} else {
			drawableWidth = (int) (widthPixels * 0.2F);
		}

		if (drawableWidth == 0) {
			KaErrorLog.getSharedInstance().logError(
					"Resources$NotFoundException: ", "width = 0");
			drawableWidth = (int) (widthPixels * 0.2F);
		}

		if (category != Category.NoCache) {
			if (!uriCache.containsKey(category)) {
				uriCache.put(category, new HashMap());
			}
			if (((HashMap) uriCache.get(category)).get(path) == null) {
				try {
					drawable = ImageTool.getResizeDrawable(Application
							.getInstance().getResources(), path, drawableWidth);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					return null;
				}

				if (drawable != null) {
					if (category == Category.CardFrontGray) {
						drawable
								.setColorFilter(GrayOutTool.getGrayFilter());
					}
					((HashMap) uriCache.get(category)).put(path, drawable);
				}
			}

			return (Drawable) ((HashMap) uriCache.get(category)).get(path);
		} else {
			return ImageTool.getResizeDrawable(Application.getInstance()
					.getResources(), path, drawableWidth);
		}
	}

	/**
	 * Decodes a Uri at the fixed card width of 20% of widthPixels, for example 150 pixels with the
	 * default 750.
	 */
	private synchronized Drawable loadCardSizeDrawableByUri(Category category, Uri path) {
		if (category != Category.NoCache) {
			if (!uriCache.containsKey(category)) {
				uriCache.put(category, new HashMap());
			}

			if (((HashMap) uriCache.get(category)).get(path) == null) {
				Drawable drawable;
				drawable = ImageTool.getResizeDrawable(
						Application.getInstance().getResources(), path,
						(int) (widthPixels * 0.2F));

				if (drawable != null) {
					if (category == Category.CardFrontGray) {
						drawable.setColorFilter(GrayOutTool.getGrayFilter());
					}
					((HashMap) uriCache.get(category)).put(path, drawable);
				}
			}

			return (Drawable) ((HashMap) uriCache.get(category)).get(path);
		} else {
			return ImageTool.getResizeDrawable(Application.getInstance()
					.getResources(), path, (int) (widthPixels * 0.2F));
		}
	}

	/**
	 * Synchronized and checked again, so the constructor runs only once.
	 * ManagerInstantiateRecorder is notified before and after the instance is built.
	 */
	private static synchronized void initInstance() {
		if (instance == null) {
			String className = "ResourceManager";
			ManagerInstantiateRecorder.startInitialization(className);
			instance = new ResourceManager();
			ManagerInstantiateRecorder.finishInitialization(className);
		}
	}
}
