/*
 * Lets the player choose a card front, card back and table, preloading resized card images in
 * onCreate and releasing that cache in onDestroy. Every onResume rebinds the buttons, reloads the
 * three preview indices from SettingManager, redraws the thumbnails of the current choices,
 * updates the new-item exclamation marks and resumes any tutorial guide. Each button opens a
 * selection fragment in the shared frame layout. A pick is reported back through one of the
 * onClick...Enter methods, which stores its index and opens CustomizationPreviewActivity with all
 * three indices as intent extras. Hidden exclamation marks are recorded as dismissed in
 * SaveDataManager, so they stay hidden on later resumes.
 */
package com.alvolor.solitaireandroid.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager.ItemType;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.ui.DownloadFragment;
import com.alvolor.solitaireandroid.ui.base.ScrollablePageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.CardBackSelectFragment;
import com.alvolor.solitaireandroid.ui.fragment.CardFrontSelectFragment;
import com.alvolor.solitaireandroid.ui.fragment.TableSelectFragment;

import java.util.List;

public class CustomizationActivity extends SolitaireBaseActivity {

    /**
     * Each category's portrait and landscape factors are passed together to ResourceManager's
     * resize calls, and preload and display use the same pair. The card back pair is double the
     * card front pair in both orientations.
     */
    public static final float CARD_FRONT_LANDSCAPE_FACTOR = 0.05f;
    public static final float CARD_FRONT_PORTRAIT_FACTOR = 0.1f;
    public static final float CARD_BACK_LANDSCAPE_FACTOR = 0.1f;
    public static final float CARD_BACK_PORTRAIT_FACTOR = 0.2f;
    /**
     * Resource names are built from a customization prefix held in settings. For a prefix p, the
     * front thumbnail is p + "_card_sa" and the back is p + "_card_back". Table thumbnails instead
     * put TABLE_PREFIX before the table prefix.
     */
    public static final String CARD_FRONT_POSTFIX = "_card_sa";
    public static final String CARD_BACK_POSTFIX = "_card_back";
    public static final String TABLE_POSTFIX = "_table";
    public static final String TABLE_PREFIX = "thumbnail_";
    /**
     * Intent extra keys shared with CustomizationPreviewActivity, which reads them in onStart and
     * falls back to 0 when one is absent.
     */
    public static final String CARD_FRONT_PREVIEW_INDEX = "card_front_index";
    public static final String CARD_BACK_PREVIEW_INDEX = "card_back_index";
    public static final String TABLE_PREVIEW_INDEX = "table_index";

    /**
     * Combined with ItemType.value to form the SaveDataManager key that records a category's
     * exclamation mark as dismissed.
     */
    public final static String EXCLAIM_MARK_CLICK_PREFIX = "customize_exclaim_";

    /**
     * Indices the next preview will show. resetPreviewIndex seeds them from the saved settings on
     * every resume, and a pick overwrites only its own category. That way a preview opened after
     * changing one category still carries the saved choice for the other two.
     */
    private int preViewCardFrontIndex = 0;
    private int preViewCardBackIndex = 0;
    private int preViewTableIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before inflating the layout or preloading anything when the activity is already
        // finishing.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_customization);

        //Preload Card Front and Back
        List<CustomizationManager.CustomizationSet> customizationSetList =
                CustomizationManager.getCustomOrder();
        ResourceManager resourceManager = ResourceManager.getInstance();
        // A set's front and back flags are checked independently, so a set that is both gets two
        // preloads with different factors and item types. All of them go into the Customization
        // category that onDestroy clears.
        for (CustomizationManager.CustomizationSet customizationSet : customizationSetList) {
            if (customizationSet.isCardFront()) {
                resourceManager.preloadResizeDrawable(ResourceManager.Category.Customization,
                        customizationSet.getPrefix(),
                        CARD_FRONT_PORTRAIT_FACTOR, CARD_FRONT_LANDSCAPE_FACTOR,
                        ItemType.CardFront);
            }

            if (customizationSet.isCardBack()) {
                resourceManager.preloadResizeDrawable(ResourceManager.Category.Customization,
                        customizationSet.getPrefix(),
                        CARD_BACK_PORTRAIT_FACTOR, CARD_BACK_LANDSCAPE_FACTOR,
                        ItemType.CardBack);
            }
        }

        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        // A one-time flag: it is written only the first time the screen is entered and never reset
        // here.
        if (!saveDataManager.loadBoolean("hasEnteredCustomizationKey", false)) {
            saveDataManager.saveBoolean("hasEnteredCustomizationKey", true);
        }

        prepareBannerAdView();
    }

    @Override
    public ViewGroup getBaseLayout() {
        return findViewById(R.id.custom_constraintLayout_base);
    }

    @Override
    protected String getScreenName() {
        return "CustomizationScreen";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ResourceManager resourceManager = ResourceManager.getInstance();
        // Drops the drawables cached under the Customization category by onCreate's preloads and
        // by the front and back thumbnails. The table thumbnail uses NoCache and is unaffected.
        resourceManager.clearCache(ResourceManager.Category.Customization);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so changes confirmed in the preview screen
        // show up on return. resetPreviewIndex must run before any pick, and the exclamation marks
        // are set before the tutorial guide is laid over the buttons.
        initButtons();
        resetPreviewIndex();
        replacePreviewIconImage();
        setExclaimMark();
        checkGuidingTutorial();
        setupOnResumeAds();
    }

    @Override
    protected void onHideBannerAd() {
        super.onHideBannerAd();
        // While a tutorial is running, the guide drawing is refreshed whenever the banner is
        // hidden or shown.
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing();
        }
    }

    @Override
    protected  void onShowBanner() {
        super.onShowBanner();
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager.getInstance().refreshTutorialGuideDrawing();
        }
    }

    /**
     * Turns the saved customization prefixes into resource names and fetches resized drawables for
     * the three thumbnails. The front and table calls also pass the prefix itself. The table image
     * uses the NoCache category, pairing CARD_BACK_PORTRAIT_FACTOR with a literal 0.05 landscape
     * factor.
     */
    public void replacePreviewIconImage() {
        //customImageViewCardFront
        SettingManager settingManager = SettingManager.getInstance();
        ResourceManager resourceManager = ResourceManager.getInstance();

        ImageView cardFront = findViewById(R.id.customImageViewCardFront);
        String cardFrontDrawableResourceName = settingManager.getCustomizationCardFrontPrefix() +
                CARD_FRONT_POSTFIX;
        Drawable cardFrontDrawable = resourceManager.getResizeDrawable(
                ResourceManager.Category.Customization, cardFrontDrawableResourceName,
                CARD_FRONT_PORTRAIT_FACTOR, CARD_FRONT_LANDSCAPE_FACTOR, ImageType.CardFront,
                settingManager.getCustomizationCardFrontPrefix());
        cardFront.setImageDrawable(cardFrontDrawable);


        //customImageViewCardBack
        ImageView cardBack = findViewById(R.id.customImageViewCardBack);
        String cardBackDrawableResourceName = settingManager.getCustomizationCardBackPrefix() +
                CARD_BACK_POSTFIX;

        Drawable cardBackDrawable = resourceManager.getResizeDrawable(
                ResourceManager.Category.Customization, cardBackDrawableResourceName,
                CARD_BACK_PORTRAIT_FACTOR, CARD_BACK_LANDSCAPE_FACTOR, ImageType.CardBack);
        cardBack.setImageDrawable(cardBackDrawable);

        //customImageViewTable
        ImageView table = findViewById(R.id.customImageViewTable);
        String tableDrawableResourceName = TABLE_PREFIX +
                settingManager.getCustomizationTablePrefix();

        Drawable tableDrawable = resourceManager.getResizeDrawable(
                ResourceManager.Category.NoCache, tableDrawableResourceName,
                CARD_BACK_PORTRAIT_FACTOR, 0.05f, ImageType.TablePreview,
                settingManager.getCustomizationTablePrefix());
        table.setImageDrawable(tableDrawable);
    }

    /**
     * Discards any unconfirmed pick from an earlier visit and matches the preview state to what is
     * saved.
     */
    public void resetPreviewIndex() {
        //reset index of preview page
        SettingManager settingManager = SettingManager.getInstance();
        preViewCardFrontIndex = settingManager.getCustomizationCardFrontIndex();
        preViewCardBackIndex = settingManager.getCustomizationCardBackIndex();
        preViewTableIndex = settingManager.getCustomizationTableIndex();
    }

    private void setExclaimMark() {
        setExclaimMark(ItemType.CardFront, checkShowExclaimMark(ItemType.CardFront));
        setExclaimMark(ItemType.CardBack, checkShowExclaimMark(ItemType.CardBack));
        setExclaimMark(ItemType.Table, checkShowExclaimMark(ItemType.Table));
    }

    /**
     * An unexpected type falls back to the table mark. Any call with isShow false stores the
     * dismissed key, including the onResume pass when a category has nothing new. After that,
     * checkShowExclaimMark returns false for that category.
     */
    private void setExclaimMark(ItemType itemType, boolean isShow) {
        View mark;
        switch (itemType) {
            case CardFront:
                mark = findViewById(R.id.exclaimMark_cardFront);
                break;
            case CardBack:
                mark = findViewById(R.id.exclaimMark_cardBack);
                break;
            case Table:
                mark = findViewById(R.id.exclaimMark_table);
                break;
            default:
                mark = findViewById(R.id.exclaimMark_table);
                break;
        }

        if (isShow) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
            SaveDataManager.getInstance().saveBoolean(
                    EXCLAIM_MARK_CLICK_PREFIX + itemType.value, true);
        }
    }

    /**
     * Walks the unlock list and stops at the first ID the settings report as new. isNewItem
     * therefore holds either that hit or the result for the last ID. An empty list gives false,
     * and an unexpected type gives true as soon as the list has one ID. Example: unlocks [3, 7]
     * where only 7 is new; the loop breaks at 7 with true, and the method returns true unless the
     * dismissed key is already set.
     */
    private boolean checkShowExclaimMark(ItemType itemType) {
        boolean isNewItem = false;
        List<Integer> newItemIDList = ItemManager.getInstance().getUnlockList(itemType);
        for (int newID : newItemIDList) {
            switch (itemType) {
                case CardFront:
                    isNewItem = SettingManager.getInstance().isNewCardFront(newID);
                    break;
                case CardBack:
                    isNewItem = SettingManager.getInstance().isNewCardBack(newID);
                    break;
                case Table:
                    isNewItem = SettingManager.getInstance().isNewTable(newID);
                    break;
                default:
                    isNewItem = true;
                    break;
            }

            if (isNewItem) {
                break;
            }
        }

        String key = EXCLAIM_MARK_CLICK_PREFIX + itemType.value;
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        boolean isClick = saveDataManager.loadBoolean(key, false);

        return isNewItem && !isClick;
    }

    /**
     * Plays the popup sound and dismisses and persists this category's mark before showing the
     * card front selection fragment, without an overlay, in customFrameLayoutSelectFragment. The
     * card back and table listeners below follow the same steps.
     */
    private View.OnClickListener onClickCardFrontSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playPopup();
            updateExclaimMark(CustomizationActivity.this, ItemType.CardFront, false);

            CardFrontSelectFragment fragment = new CardFrontSelectFragment();
            fragment.setHasOverlay(false);

            TransitionManager.getInstance().fragmentTransition(
                    CustomizationActivity.this, CustomizationActivity.this, R.id.customFrameLayoutSelectFragment,
                    fragment, true, false);
        }
    };

    /**
     * Static entry point that lets other classes in this package hide or show a mark through the
     * private setExclaimMark. Passing false also persists the dismissal.
     */
    static void updateExclaimMark(CustomizationActivity customizationActivity, ItemType itemType,
                                  boolean isShow) {
        customizationActivity.setExclaimMark(itemType, isShow);
    }

    private View.OnClickListener onClickCardBackSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playPopup();
            updateExclaimMark(CustomizationActivity.this, ItemType.CardBack, false);

            CardBackSelectFragment fragment = new CardBackSelectFragment();
            fragment.setHasOverlay(false);

            TransitionManager.getInstance().fragmentTransition(
                    CustomizationActivity.this, CustomizationActivity.this,
                    R.id.customFrameLayoutSelectFragment, fragment, true, false);
        }
    };


    private View.OnClickListener onClickTableSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playPopup();
            updateExclaimMark(CustomizationActivity.this, ItemType.Table, false);

            TableSelectFragment fragment = new TableSelectFragment();
            fragment.setHasOverlay(false);

            TransitionManager.getInstance().fragmentTransition(
                    CustomizationActivity.this, CustomizationActivity.this,
                    R.id.customFrameLayoutSelectFragment, fragment, true, false);
        }
    };

    private View.OnClickListener onClickedCloseButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.playPopup();
            finish();
        }
    };

    /**
     * Looks the views up again on every resume and attaches the same listener instances each time.
     */
    private void initButtons() {
        View cardFrontSelectButton = findViewById(R.id.customButtonCardFront);
        cardFrontSelectButton.setOnClickListener(onClickCardFrontSelect);

        View cardBackSelectButton = findViewById(R.id.customButtonCardBack);
        cardBackSelectButton.setOnClickListener(onClickCardBackSelect);

        View tableSelectButton = findViewById(R.id.customButtonTable);
        tableSelectButton.setOnClickListener(onClickTableSelect);

        View closeButton = findViewById(R.id.customerCloseButton);
        closeButton.setOnClickListener(onClickedCloseButton);
    }

    /**
     * At the tutorial step that points at the close button, back goes straight to the default
     * handling and fragments are not notified. Otherwise every SolitaireBaseFragment in the
     * fragment manager receives onBackEventPressed. A DownloadFragment among them blocks the
     * default back, keeping the activity open. A ScrollablePageFragment makes the tutorial guide
     * set up again before its own back event runs.
     */
    @Override
    public void onBackPressed() {
        if (TutorialGuideManager.getInstance().isGuidingTutorial()
                && TutorialGuideManager.getInstance().getCurrentSectionStep()
                == TutorialGuideEnum.TutorialGuideTableEnum.GuidingCloseButton) {
            super.onBackPressed();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        boolean wantsSuperBackPress = true;
        for(Fragment fragment : fragmentList) {
            if (fragment instanceof SolitaireBaseFragment) {
                if (fragment instanceof DownloadFragment) {
                    wantsSuperBackPress = false;
                }

                if (fragment instanceof ScrollablePageFragment) {
                    checkGuidingTutorial();
                }

                ((SolitaireBaseFragment) fragment).onBackEventPressed();
            }
        }
        if (wantsSuperBackPress) {
            super.onBackPressed();
        }
    }

    /**
     * These three methods set one preview index and open the preview right away. The other two
     * indices keep their values from resetPreviewIndex or an earlier pick.
     */
    public void onClickCardFrontEnter(int selectIndex) {
        preViewCardFrontIndex = selectIndex;
        previewCustomization();
    }

    public void onClickCardBackEntry(int selectIndex) {
        preViewCardBackIndex = selectIndex;
        previewCustomization();
    }

    public void onClickTableEnter(int selectIndex) {
        preViewTableIndex = selectIndex;
        previewCustomization();
    }

    /**
     * All three indices travel as extras, and the preview activity decides nothing about the
     * selection until its confirm button saves them.
     */
    public void previewCustomization() {
        SoundManager.playPopup();
        Intent next_intent = new Intent(CustomizationActivity.this, CustomizationPreviewActivity.class);
        next_intent.putExtra(CARD_FRONT_PREVIEW_INDEX, preViewCardFrontIndex);
        next_intent.putExtra(CARD_BACK_PREVIEW_INDEX, preViewCardBackIndex);
        next_intent.putExtra(TABLE_PREVIEW_INDEX, preViewTableIndex);
        TransitionManager.getInstance().activityTransition(CustomizationActivity.this, next_intent);
    }

    /**
     * First removes the key views registered for the close-button, table-select-fragment and
     * flip-pages steps of the current section. It then starts the activity at the
     * customization-activity step. Only the Customization and Reward tutorial sections then point
     * the guide at a button, chosen by the tutorial's item type. Any other item type gets no
     * target.
     */
    private void checkGuidingTutorial() {
        if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
            TutorialGuideManager tutorialGuideManager = TutorialGuideManager.getInstance();
            if (TutorialGuideManager.getInstance().isGuidingTutorial()) {
                int closeButton = tutorialGuideManager.getCurrentSection()
                        .getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingCloseButton);
                tutorialGuideManager.removeKeyView(closeButton);
                int tableSelect = tutorialGuideManager.getCurrentSection()
                        .getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingTableSelectFragment);
                tutorialGuideManager.removeKeyView(tableSelect);
                int flipPage = tutorialGuideManager.getCurrentSection()
                        .getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingFlipPages);
                tutorialGuideManager.removeKeyView(flipPage);
            }

            final int step = tutorialGuideManager.getCurrentSection()
                    .getGuidingStep(TutorialGuideEnum.TutorialGuideTableEnum.GuidingCustomizationActivity);
            tutorialGuideManager.initActivity(this, step);


            final View decorView = getWindow().getDecorView();
            final View rootView = decorView.getRootView();
            switch(TutorialGuideManager.getInstance().getCurrentSection()) {
                case CustomizationTutorial:
                case RewardTutorial:
                    // The guide waits for a global layout pass so the target button has been
                    // measured before it is highlighted.
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    switch (tutorialGuideManager.getItemType()) {
                                        case CardFront:
                                            tutorialGuideManager.startTutorialGuide(CustomizationActivity.this,
                                                    findViewById(R.id.customButtonCardFront), step);
                                            break;
                                        case CardBack:
                                            tutorialGuideManager.startTutorialGuide(CustomizationActivity.this,
                                                    findViewById(R.id.customButtonCardBack), step);
                                            break;
                                        case Table:
                                            tutorialGuideManager.startTutorialGuide(CustomizationActivity.this,
                                                    findViewById(R.id.customButtonTable), step);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The listener removes itself, so each registration starts the
                                    // guide only once. A later resume or back press registers a
                                    // new one.
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                    );
                    break;
                default:
                    break;
            }

        }
    }
}
