/*
 * Shows the card-back picker as a paged grid of customization sets. The overridden hooks supply
 * the list of sets, unlocked ones first, along with the tile layout, tile images, focus styling
 * and a page factory that depends on orientation. `initData` must capture the pager, arrow, close
 * and page-label views before their getters return anything but null. Clicking an unlocked tile
 * either saves its index in `SettingManager` and moves the focus glow to it, or passes it to the
 * activity's preview flow. Clicking a locked tile shows its unlock condition.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.ResourceManager.Category;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager.CustomizationSet;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.base.PageFragment;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.util.List;
import java.util.Vector;

public class CardBackSelectFragment extends ScrollablePageFragment {

	private ViewPager pager = null;
	private View leftButton = null;
	private View rightButton = null;
	private Button closeButton = null;
	private TextView pageTextView = null;

	/**
	 * Holds `Integer`s despite its name. `initData` creates it empty and `getPageNumber` hands out
	 * this same list; nothing in this class adds to it.
	 */
	private List<Integer> pageNumberTextViews = null;

	/**
	 * The focused tile is drawn 5% larger and every other tile 5% smaller, so the focused tile
	 * appears about 1.05 / 0.95 ≈ 1.105 times the size of its neighbours.
	 */
	private static float FOCUS_SCALE = 1.05f;
	private static float NON_FOCUS_SCALE = 0.95f;

	/**
	 * Only the card-back image inside a tile is faded, not the whole tile, so the lock and
	 * notification badges stay fully opaque.
	 */
	private static float FOCUS_ALPHA = 1.0f;
	private static float NON_FOCUS_ALPHA = 0.3f;

	/**
	 * Passed to `setCapacity` on every page `newPage` builds, in both portrait and landscape.
	 */
	private static int PAGE_CAPACITY = 16;
	/**
	 * Appended to a set's prefix to form the drawable name, so a prefix "classic" loads
	 * "classic_card_back".
	 */
	public static final String CARD_BACK_POSTFIX = "_card_back";

	public CardBackSelectFragment() {
		super();
	}

	@Override
	public String getScreenName() {
		return "CardBackSelectFragment";
	}

	private void showAds() {
		((SolitaireBaseActivity) getActivity()).showBannerAd();
	}

	private void hideAds() {
		((SolitaireBaseActivity) getActivity()).hideBannerAd();
	}

	/**
	 * Splits the custom order into unlocked and locked card backs and puts the unlocked ones
	 * first, keeping the original order inside each group. For example, A(locked), B, C(locked), D
	 * becomes B, D, A, C.
	 */
	@Override
	public List<? extends IdObject> getEntries() {
		List<CustomizationSet> entries = CustomizationManager.getCustomOrder();
		List<CustomizationSet> unlockedEntries = new Vector<CustomizationSet>();
		List<CustomizationSet> lockedEntries = new Vector<CustomizationSet >();

		for(IdObject entry: entries) {
			if(ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.CardBack, entry.getId())) {
				unlockedEntries.add((CustomizationSet) entry);
			}
			else {
				lockedEntries.add((CustomizationSet) entry);
			}
		}
		unlockedEntries.addAll(lockedEntries);
		return unlockedEntries;
	}

	@Override
	public int getEntryLayoutR() {
		return R.layout.fragment_customize_card_back_set;
	}

	/**
	 * Inflated-view lookups used by the getter overrides. Until this runs, `getPager`,
	 * `getLeftButton` and the rest return null.
	 */
	@Override
	public void initData(View view) {
		leftButton = view
				.findViewById(R.id.cardBackSelectImageButtonLeft);
		rightButton = view
				.findViewById(R.id.cardBackSelectImageButtonRight);
		closeButton = (Button) view.findViewById(R.id.closeButton);
		pager = (ViewPager) view.findViewById(R.id.cardBackSelectViewPager);
		pageTextView = (TextView) view
				.findViewById(R.id.cardBackSelectLinearLayoutPageTab);
		pageNumberTextViews = new Vector<>();


		// `pagerBottomLine` is declared by the superclass; it is only assigned here.
		pagerBottomLine = (Guideline) view.findViewById(R.id.customCardBack_guideline_pageTabBottom);

	}

	/**
	 * An entry counts as focused when its index equals the card-back index saved in settings.
	 */
	@Override
	public boolean isFocus(int index) {
		return index == SettingManager.getInstance()
				.getCustomizationCardBackIndex();
	}

	/**
	 * Keeps only customization sets that report a card back as available.
	 */
	@Override
	public boolean hasThisEntry(IdObject entry) {
		return ((CustomizationSet) entry)
				.isAvailable(ItemManager.ItemType.CardBack);
	}

	/**
	 * Here `index` is used directly as the item id for the unlock check and for the settings
	 * calls. The `NullPointerException` catch covers `getActivity()` returning null once the
	 * fragment is detached; the error is logged instead of crashing.
	 */
	@Override
	public void onEntryClick(int index, final View view) {
		try {
			if (ItemManager.getInstance().checkItemUnlocked(
					ItemManager.ItemType.CardBack, index)) {
				// Marks this card back as seen, and the next line hides its "new" dot right away,
				// without waiting for `setEntryImage` to run again.
				SettingManager.getInstance().checkedCardBack(index);


				ImageView checkImageView = (ImageView) view
						.findViewById(R.id.tableSet_imageView_notification);
				checkImageView.setVisibility(View.INVISIBLE);

				// If using preview customization feature, then will enter preview customization page
                if (ConfigManager.getInstance().getBooleanConfig("enableFeatures","usePreviewCustomization","value")) {
					((CustomizationActivity) getActivity()).onClickCardBackEntry(index);
                }
                else {
					// Without the preview flow, the choice is saved at once and the glow moves to
					// the clicked tile.
					SettingManager.getInstance().setCustomizationCardBackIndex(
							index);
					setFocusView(view);
				}
				((CustomizationActivity) getActivity()).replacePreviewIconImage();
			}
			else {
				// Locked entries only show their unlock condition as floating text; settings are
				// left unchanged.
				String condition = ItemManager.getInstance()
						.getConditionString(ItemManager.ItemType.CardBack,
								index);
				FloatingTextTool.showFloatingText(condition,
						(SolitaireBaseActivity) getActivity());
			}
		} catch (NullPointerException e) {
			KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
		}

	}

	/**
	 * Makes the lock badge visible for a locked set and the notification dot visible for an
	 * unlocked set that is still new. This method never hides either badge.
	 */
	@Override
	public void setEntryImage(View view, IdObject entry) {

		CustomizationSet customizationSet = (CustomizationSet) entry;
		String prefix = customizationSet.getPrefix();
		ResourceManager resourceManager = ResourceManager.getInstance();

		ImageView cardBackImageView = (ImageView) view
				.findViewById(R.id.cardBack);
		cardBackImageView.setImageDrawable(resourceManager.getResizeDrawable(
				Category.Customization, prefix + CARD_BACK_POSTFIX,
				CustomizationActivity.CARD_BACK_PORTRAIT_FACTOR, CustomizationActivity.CARD_BACK_LANDSCAPE_FACTOR,
				ImageType.CardBack));

		if (!ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.CardBack,
				entry.getId())) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.tableSet_imageView_lock);
			imageView.setVisibility(View.VISIBLE);
		}
		else {
			if (SettingManager.getInstance().isNewCardBack(entry.getId())) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.tableSet_imageView_notification);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unfocuses every entry view first, so the tile that was focused before loses its scale and
	 * glow before this one gains them.
	 */
	@Override
	public void setFocusView(View view) {
		resetAllViews();
		view.setScaleX(FOCUS_SCALE);
		view.setScaleY(FOCUS_SCALE);

		View cardBackImageView = view
				.findViewById(R.id.cardBack);
		cardBackImageView.setAlpha(FOCUS_ALPHA);

		View selectGlowImageView = view
				.findViewById(R.id.selectGlow);
		selectGlowImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setUnfocusView(View view) {
		view.setScaleX(NON_FOCUS_SCALE);
		view.setScaleY(NON_FOCUS_SCALE);

		View cardBackImageView = view
				.findViewById(R.id.cardBack);
		cardBackImageView.setAlpha(NON_FOCUS_ALPHA);

		View selectGlowImageView = view
				.findViewById(R.id.selectGlow);
		selectGlowImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Goes over every view currently in the base class's entry-view map.
	 */
	private void resetAllViews() {
		for (View view : getEntryViews().values()) {
			setUnfocusView(view);
		}
	}

	/**
	 * Registers with the activity for banner-ad handling only if the fragment is still attached.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SolitaireBaseActivity activity = (SolitaireBaseActivity) getActivity();
		if(activity != null) {
			activity.registerFragmentWithAds(this);
		}
	}

	@Override
	public void onClickCloseButton() {
		super.onClickCloseButton();
	}

	@Override
	public View getLeftButton() {
		return this.leftButton;
	}

	@Override
	public View getRightButton() {
		return this.rightButton;
	}

	@Override
	public View getCloseButton() {
		return closeButton;
	}

	@Override
	public TextView getPageTextView() {
		return pageTextView;
	}

	@Override
	public ViewPager getPager() {
		return pager;
	}

	@Override
	public List<Integer> getPageNumber() {
		return pageNumberTextViews;
	}

	/**
	 * Falls back to portrait when reading resources throws `IllegalStateException`, which happens
	 * when the fragment is not attached. Portrait gives a four-row page and landscape a two-row
	 * page, each holding 16 tiles.
	 */
	@Override
	public PageFragment newPage() {

		PageFragment fragment = null;
		int orientation  = Configuration.ORIENTATION_PORTRAIT;

		try {
			orientation = getResources().getConfiguration().orientation;
		} catch (IllegalStateException e) {
			CrashlyticsHelper.logException(e);
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			fragment = new FourRowPageFragment();
			fragment.setCapacity(PAGE_CAPACITY);

		} else {
			fragment = new TwoRowPageFragment();
			fragment.setCapacity(PAGE_CAPACITY);

		}
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reports the exit using the name of the card back that is saved when the fragment is
	 * destroyed, which may differ from the one saved on entry.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		AnalyticsManager.getInstance().exitCustomizeView(CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardBackIndex()),
				"card_back_customization_screen");

	}

	/**
	 * Logs entry to the screen with the card back saved at that moment, then inflates the fragment
	 * layout without attaching it to `container`.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		int customizationIndex = SettingManager.getInstance().getCustomizationCardBackIndex();

		AnalyticsManager.getInstance().enterCustomizeView("card_back",
				CustomizationManager.getCustomName(customizationIndex));

		View view = inflater.inflate(R.layout.fragment_customize_card_back,
				container, false);

		return view;
	}

}
