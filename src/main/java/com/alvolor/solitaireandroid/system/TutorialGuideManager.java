/*
 * Runs a step-by-step tutorial overlay over an activity's base layout. For each step key it keeps
 * a set of views: a full-window dimmed background with a lighter hole over the target view, a
 * transparent clickable overlay on that target, and a bouncing arrow pointing at it.
 * initTutorialGuide must run first to set the section and turn guiding on. startTutorialGuide then
 * builds one key's overlay, forwards overlay taps to the target, and ends the guide after the
 * section's last step. Sets live in one SparseArray shared across activities; sets of destroyed
 * activities are pruned before new ones are made, and finishTutorialGuide releases them all.
 */
package com.alvolor.solitaireandroid.system;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Constraints;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.GameTipPopupCloseEvent;
import com.alvolor.solitaireandroid.events.ShowConsentFormEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.util.Random;
import java.util.Vector;

public class TutorialGuideManager extends ManagerBase {
    public static final String HAS_ENTERED_CUSTOMIZATION_KEY = "hasEnteredCustomizationKey";
    public static final String USING_REWARD_TUTORIAL_KEY = "usingRewardTutorialKey";

    /**
     * Holds one step's views for one activity: the target being highlighted and three ImageViews
     * created up front. initActivity adds only the background to the layout, and buildGuideOverlay
     * adds the overlay and the arrow.
     */
    class TutorialGuideActivitySet {
        private View targetView;
        private SolitaireBaseActivity activity;
        private ImageView backgroundView;
        private ImageView overlayView;
        private ImageView arrowView;

        TutorialGuideActivitySet(SolitaireBaseActivity activity) {
            this.activity = activity;
            backgroundView = new ImageView(activity);
            overlayView = new ImageView(activity);
            arrowView = new ImageView(activity);
        }

        void setTargetView(View viewToSet) {
            targetView = viewToSet;
        }

        ImageView getArrowView() {
            return arrowView;
        }

        ImageView getBackgroundView() {
            return backgroundView;
        }

        View getTargetView() {
            return targetView;
        }

        SolitaireBaseActivity getActivity() {
            return activity;
        }

        ImageView getOverlayView() {
            return overlayView;
        }

        /**
         * Views are set to GONE rather than removed, so showViews can bring the same set back
         * without rebuilding its bitmaps.
         */
        void hideViews() {
            backgroundView.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }

        boolean hasTargetView() {
            return targetView != null;
        }

        /**
         * Removing a view that was never added, such as the arrow before buildGuideOverlay ran,
         * does nothing.
         */
        void removeViewsFromLayout() {
            activity.getBaseLayout().removeView(backgroundView);
            activity.getBaseLayout().removeView(overlayView);
            activity.getBaseLayout().removeView(arrowView);
        }

        /**
         * After this call the view getters return null, so the set must also be dropped from
         * activitySets, as every caller here does. Taking the arrow out of its parent is also what
         * ends its looping animation.
         */
        void releaseViews() {
            removeViewsFromLayout();
            backgroundView.setImageBitmap(null);
            overlayView.setImageBitmap(null);
            arrowView.setImageBitmap(null);
            backgroundView = null;
            overlayView = null;
            arrowView = null;
        }

        /**
         * Swaps in fresh overlay and arrow views and clears the target, so hasTargetView becomes
         * false and the next buildGuideOverlay redraws this key instead of only showing it again.
         * The background view stays in the layout.
         */
        void resetOverlayViews() {
            activity.getBaseLayout().removeView(overlayView);
            activity.getBaseLayout().removeView(arrowView);
            overlayView.setImageBitmap(null);
            arrowView.setImageBitmap(null);
            overlayView = null;
            arrowView = null;
            overlayView = new ImageView(activity);
            arrowView = new ImageView(activity);
            targetView = null;
        }

        void showViews() {
            backgroundView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Customization item chosen by setItem; itemIndex is -1 when setItem(type) found nothing to
     * feature.
     */
    private ItemManager.ItemType itemType = ItemManager.ItemType.Table;
    private int itemIndex = 0;
    /**
     * One set per step key, where a key is the index of the step in the current section's enum
     * array.
     */
    private SparseArray<TutorialGuideActivitySet> activitySets = new SparseArray<>();
    private TutorialGuideEnum.GuideSection currentSection = TutorialGuideEnum.GuideSection.None;
    private TutorialGuideEnum.TutorialGuideTableEnum currentSectionStep = TutorialGuideEnum.TutorialGuideTableEnum.None;
    /**
     * Gates startTutorialGuide and refreshTutorialGuideDrawing; initTutorialGuide sets it and
     * finishTutorialGuide clears it.
     */
    private boolean guidingTutorial = false;

    private static TutorialGuideManager instance;
    /**
     * Rechecks instance under the class lock, so two callers that both saw null in getInstance do
     * not each build a manager. The recorder calls bracket the construction.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization(TutorialGuideManager.class.getSimpleName());
            instance = new TutorialGuideManager();
            ManagerInstantiateRecorder.finishInitialization(TutorialGuideManager.class.getSimpleName());
        }
    }
    public static TutorialGuideManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    // Shows the views of the given key and hides the other sets that belong to the same activity.
    private void showActivitySet(int key) {
        activitySets.get(key).showViews();
        for (int index = 0; index < activitySets.size(); index++) {
            int otherKey = activitySets.keyAt(index);
            // Activities are compared by identity, so sets shown in other activities keep their
            // visibility.
            if (otherKey != key && activitySets.get(otherKey).getActivity() == activitySets.get(key).getActivity()) {
                activitySets.get(otherKey).hideViews();
            }
        }
    }

    // Moves the arrow back and forth between startY and endY, restarting whenever it ends.
    private void startArrowAnimation(float x, float startY, float endY, int key) {
        AnimatorSet animatorSet = new AnimatorSet();
        TutorialGuideActivitySet activitySet = activitySets.get(key);
        // The arrow is captured here, so the listener keeps checking this view even after
        // resetOverlayViews swaps a new one into the set.
        ImageView arrowView = activitySet.getArrowView();
        AnimatorSet moveOut = AnimatorTool.createMoveAnimation(activitySet.getArrowView(), x, startY, x, endY, 600L);
        animatorSet.play(moveOut);
        // The return leg is chained after moveOut, giving one cycle from startY to endY and back.
        animatorSet.play(AnimatorTool.createMoveAnimation(activitySet.getArrowView(), x, endY, x, startY, 600L)).after(moveOut);
        // Cancel restarts the animation just as end does, so cancel() alone does not stop the
        // loop. The loop stops once the arrow view has been removed from its layout.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (arrowView.getParent() != null) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (arrowView.getParent() != null) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        // With animations turned off the set is never started, and the arrow stays at startY,
        // where addArrowView placed it.
        if (FeatureAvailabilityHelper.shouldAnimate()) {
            animatorSet.start();
        }
    }

    // Places the hint arrow below the target, or above it (flipped) when the target is in the lower half.
    private void addArrowView(SolitaireBaseActivity activity, float targetWidth, float targetHeight, int key) {
        int[] windowSize = {activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight()};
        // The arrow is a square one seventh of the window's shorter side. For example, a 1080×1920
        // window gives 1080/7 = 154 px by integer division.
        int arrowSize = Math.min(windowSize[0], windowSize[1]) / 7;
        Constraints.LayoutParams params = new Constraints.LayoutParams(arrowSize, arrowSize);
        TutorialGuideActivitySet activitySet = activitySets.get(key);
        activitySet.getArrowView().setImageDrawable(ResourceManager.getInstance()
                .getDrawable(ResourceManager.Category.Others, R.drawable.hint_arrow));
        activitySet.getArrowView().setLayoutParams(params);
        float arrowSizeFloat = arrowSize;
        // Centers the arrow on the target horizontally: an overlay at x=300 with a 200-wide target
        // and a 154 arrow gives 300 + 100 − 77 = 323.
        float arrowX = activitySet.getOverlayView().getTranslationX() + targetWidth / 2.0F - arrowSizeFloat / 2.0F;
        float halfHeight = targetHeight / 2.0F;
        float targetCenterY = activitySet.getOverlayView().getTranslationY() + halfHeight;
        float startY;
        float endY;
        // If the target's center is above mid-window, the arrow starts at the target's bottom edge
        // and bounces down by a third of its size. Otherwise its bottom touches the target's top
        // and it bounces up, flipped. For example, with a window 1920 high and a target at y=1200
        // with height 200, the center is 1300, startY = 1300 − 254 = 1046 and endY ≈ 994.67.
        if (targetCenterY < windowSize[1] / 2.0F) {
            startY = targetCenterY + halfHeight;
            endY = arrowSizeFloat / 3.0F + startY;
        } else {
            startY = targetCenterY - (halfHeight + arrowSizeFloat);
            endY = startY - arrowSizeFloat / 3.0F;
            activitySet.getArrowView().setScaleY(-1.0F);
        }
        activitySet.getArrowView().setTranslationX(arrowX);
        activitySet.getArrowView().setTranslationY(startY);
        // Added after the overlay, so the arrow draws above it.
        activity.getBaseLayout().addView(activitySet.getArrowView());
        startArrowAnimation(arrowX, startY, endY, key);
    }

    // Draws the dimmed background with a highlighted hole over the target view and a clickable overlay on top of it.
    private void buildGuideOverlay(SolitaireBaseActivity activity, View view, int key) {
        // With no activity nothing is built for this key; the log records the call stack.
        if (activity == null) {
            KaErrorLog.getSharedInstance()
                    .logError("TutorialGuideManager_NullActivity", DebugTool.getCurrentCallStackString());
            return;
        }
        // On first use of a key this creates the set and adds the full-window background.
        initActivity(activity, key);
        // A set that already has a target was built before and is only shown again;
        // rebuiltTutorialGuide clears the target to force a redraw.
        if (activitySets.get(key).hasTargetView()) {
            showActivitySet(key);
            return;
        }
        TutorialGuideActivitySet activitySet = activitySets.get(key);
        activitySet.setTargetView(view);
        // The size includes the view's scale, so the hole matches the drawn size: a width of 100
        // at scale 1.5 gives 150. The int cast truncates.
        int targetWidth = (int) (view.getWidth() * view.getScaleX());
        int targetHeight = (int) (view.getHeight() * view.getScaleY());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(targetWidth, targetHeight);
        int[] windowSize = {activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight()};
        int[] location = new int[2];
        // The window location both places the overlay and positions the hole, so the two line up
        // with the target only while the base layout's origin matches the window's.
        view.getLocationInWindow(location);
        activitySet.getOverlayView().setLayoutParams(params);
        activitySet.getOverlayView().setTranslationX(location[0]);
        activitySet.getOverlayView().setTranslationY(location[1]);
        // Alpha 0 hides the overlay but leaves it clickable, so it catches the tap meant for the
        // target; startTutorialGuide forwards that tap.
        activitySet.getOverlayView().setAlpha(0.0F);
        activitySet.getOverlayView().setClickable(true);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Bitmap.createBitmap throws IllegalArgumentException if the window or the target has zero
        // width or height.
        Bitmap backgroundBitmap = Bitmap.createBitmap(windowSize[0], windowSize[1], config);
        new Canvas(backgroundBitmap).drawColor(Application.getInstance().getResources().getColor(R.color.tutorialGuideBackground));
        Bitmap maskBitmap = Bitmap.createBitmap(targetWidth, targetHeight, config);
        new Canvas(maskBitmap).drawColor(Application.getInstance().getResources().getColor(R.color.tutorialGuideMask));
        Bitmap resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), config);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
        // MULTIPLY blends the mask color into the dimmed background inside the target rectangle
        // only, which produces the highlighted hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setShadowLayer(100.0F, 0.0F, 0.0F, Application.getInstance().getResources().getColor(R.color.transparent));
        canvas.drawBitmap(maskBitmap, location[0], location[1], paint);
        paint.setXfermode(null);
        // Replaces the solid color that initActivity gave the background view, so only the
        // composited bitmap's dimming shows.
        activitySet.getBackgroundView().setBackgroundColor(Application.getInstance().getResources().getColor(R.color.transparent));
        activitySet.getBackgroundView().setImageBitmap(resultBitmap);
        // Added after the background, so the overlay sits above it in the layout.
        activity.getBaseLayout().addView(activitySet.getOverlayView());
        activity.bringBannerFragmentsToFront();
        addArrowView(activity, targetWidth, targetHeight, key);
        showActivitySet(key);
    }

    /**
     * Collects, in CustomizationManager's order, the ids that are unlocked, available for the
     * type, and whose image is either bundled as a drawable or fully downloaded.
     */
    private Vector<Integer> getUnlockedCustomizationIds(ItemManager.ItemType type) {
        Vector<Integer> ids = new Vector<>();
        for (CustomizationManager.CustomizationSet customizationSet : CustomizationManager.getCustomOrder()) {
            if (ItemManager.getInstance().checkItemUnlocked(type, customizationSet.getId()) && customizationSet.isAvailable(type)
                    && (ResourceManager.getInstance().isInDrawable(customizationSet.getPrefix(), type)
                    || DownloadCloudPicturesManager.getInstance().isFileCompleted(customizationSet.getPrefix(), type, false))) {
                ids.add(customizationSet.getId());
            }
        }
        return ids;
    }

    private int getGuideStepCount() {
        return currentSection.getStepCount();
    }

    /**
     * Each set's views are released before clearing, because releasing is what takes them out of
     * their layouts.
     */
    private void clearAllActivitySets() {
        for (int index = 0; index < activitySets.size(); index++) {
            int key = activitySets.keyAt(index);
            activitySets.get(key).releaseViews();
        }
        activitySets.clear();
    }

    private void removeDestroyedActivitySets() {
        // Keys are collected first and removed in a second loop, because removing from the
        // SparseArray while indexing through it would shift later entries and skip some.
        Vector<Integer> destroyedKeys = new Vector<>();
        for (int index = 0; index < activitySets.size(); index++) {
            int key = activitySets.keyAt(index);
            if (activitySets.get(key) != null && activitySets.get(key).getActivity().hasDestroyed()) {
                destroyedKeys.add(key);
            }
        }
        for (Integer destroyedKey : destroyedKeys) {
            int key = destroyedKey;
            activitySets.get(key).releaseViews();
            activitySets.remove(key);
        }
    }

    public void finishTutorialGuide() {
        // For the customization tutorial, the close and consent events are deferred until the main
        // activity resumes.
        if (currentSection == TutorialGuideEnum.GuideSection.CustomizationTutorial) {
            DelayRunnableManager.getInstance().addOnMainActivityResumeRunnable(() -> {
                EagerEventDispatcher.dispatch(new GameTipPopupCloseEvent());
                EagerEventDispatcher.dispatch(new ShowConsentFormEvent());
            });
        }
        guidingTutorial = false;
        currentSection = TutorialGuideEnum.GuideSection.None;
        clearAllActivitySets();
        // Restarts the auto-hint timer that initTutorialGuide stopped.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().startAutoHintTimer();
    }

    public TutorialGuideEnum.GuideSection getCurrentSection() {
        return currentSection;
    }

    public TutorialGuideEnum.TutorialGuideTableEnum getCurrentSectionStep() {
        return currentSectionStep;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public ItemManager.ItemType getItemType() {
        return itemType;
    }

    public void initActivity(SolitaireBaseActivity activity, int key) {
        // Pruning first means a key left by a destroyed activity gets a new set for this activity.
        // A key whose set belongs to a live activity is reused as it is, even if that activity
        // differs from the one passed.
        removeDestroyedActivitySets();

        if (activitySets.get(key) == null) {
            TutorialGuideActivitySet activitySet = new TutorialGuideActivitySet(activity);
            activitySets.put(key, activitySet);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activitySet.getBackgroundView().setLayoutParams(params);
            activitySet.getBackgroundView().setBackgroundColor(Application.getInstance().getResources().getColor(R.color.tutorialGuideBackground));

            // The background is added before the overlay and the arrow, so both later draw above
            // it.
            activity.getBaseLayout().addView(activitySet.getBackgroundView());
        }
    }

    /**
     * Must be called before startTutorialGuide, which returns early while guiding is off.
     */
    public void initTutorialGuide(TutorialGuideEnum.GuideSection section) {
        guidingTutorial = true;
        currentSection = section;
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().stopAutoHintTimer();
    }

    public boolean isGuidingTutorial() {
        return guidingTutorial;
    }

    /**
     * Does nothing for an unknown key. Otherwise it drops the overlay, the arrow and the composite
     * bitmap, restores the plain dim color, and rebuilds with the set's own activity and the given
     * view as the new target.
     */
    public void rebuiltTutorialGuide(View view, int key) {
        if (activitySets.get(key) != null) {
            TutorialGuideActivitySet activitySet = activitySets.get(key);
            activitySet.resetOverlayViews();
            activitySet.getBackgroundView().setBackgroundColor(Application.getInstance().getResources().getColor(R.color.tutorialGuideBackground));
            activitySet.getBackgroundView().setImageBitmap(null);
            startTutorialGuide(activitySet.getActivity(), view, key);
        }
    }

    public void refreshTutorialGuideDrawing() {
        if (guidingTutorial) {
            // The key is found from the current section and step; the rebuild waits for the next
            // global layout so sizes and positions are final.
            int key = getCurrentSection().getGuidingStep(getCurrentSectionStep());
            TutorialGuideActivitySet activitySet = activitySets.get(key);
            if (activitySet != null) {
                View rootView = activitySet.getActivity().getWindow().getDecorView().getRootView();
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rebuiltTutorialGuide(activitySet.getTargetView(), key);
                        // The listener removes itself, so the rebuild runs once per refresh.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Does nothing for an unknown key.
     */
    public void removeKeyView(int key) {
        if (activitySets.get(key) != null) {
            activitySets.get(key).releaseViews();
            activitySets.remove(key);
        }
    }

    public void setItem(int index, ItemManager.ItemType type) {
        itemIndex = index;
        itemType = type;
    }

    public void startTutorialGuide(SolitaireBaseActivity activity, View view, int key) {
        if (!guidingTutorial) {
            return;
        }

        // The key indexes the section's enum array; a key out of range throws
        // ArrayIndexOutOfBoundsException before anything is built.
        currentSectionStep = getCurrentSection().getEnum()[key];
        buildGuideOverlay(activity, view, key);
        try {
            activitySets.get(key).getOverlayView().setOnClickListener(view1 -> {
                try {
                    activitySets.get(key).getTargetView().callOnClick();

                    // guidingTutorial is read again after the target's click has run. Apart from
                    // GuidingFlipPages steps, only the last key ends the guide: in a 3-step
                    // section, keys 0 and 1 don't finish it and key 2 does.
                    if (guidingTutorial && getCurrentSection().getEnum()[key] != TutorialGuideEnum.TutorialGuideTableEnum.GuidingFlipPages) {
                        if (key + 1 >= getGuideStepCount()) {
                            finishTutorialGuide();
                        }
                    }
                }
                catch (NullPointerException nullPointerException) {
                    finishTutorialGuide();
                    CrashlyticsHelper.logException(nullPointerException);
                }
            });

            // An empty listener makes the background clickable, so it consumes taps and nothing
            // beneath it receives them.
            activitySets.get(key).getBackgroundView().setOnClickListener(view1 -> {

            });
        }
        catch (NullPointerException nullPointerException) {
            finishTutorialGuide();
            CrashlyticsHelper.logException(nullPointerException);
        }
    }

    /**
     * Picks an item to feature. It prefers the last unlocked id, other than 0, that SettingManager
     * marks as new. Failing that, it picks a random unlocked id other than the current selection,
     * but only when that selection is unlocked and at least two ids are unlocked. Otherwise the
     * result is -1.
     */
    public void setItem(ItemManager.ItemType type) {
        Vector<Integer> unlockedIndex = getUnlockedCustomizationIds(type);

        int customizationIndex = -1;
        // Item types other than these three leave customizationIndex at -1.
        switch (type) {
            case Table:
                customizationIndex = SettingManager.getInstance().getCustomizationTableIndex();
                break;
            case CardBack:
                customizationIndex = SettingManager.getInstance().getCustomizationCardBackIndex();
                break;
            case CardFront:
                customizationIndex = SettingManager.getInstance().getCustomizationCardFrontIndex();
                break;
            default:
                break;
        }


        int result = -1;
        for (Integer customizationId: unlockedIndex) {
            if (SettingManager.getInstance().isNewTable(customizationId) && customizationId != 0) {
                result = customizationId;
            }
        }
        if (result == -1 && unlockedIndex.size() > 1 && unlockedIndex.contains(customizationIndex)) {
            // The int is boxed, so this removes by value, not by position. For example, unlocked
            // [0, 3, 5] with current 3 leaves [0, 5], and one of those is picked at random.
            unlockedIndex.removeElement(customizationIndex);
            Random random = new Random();
            result = unlockedIndex.get(random.nextInt(unlockedIndex.size()));
        }
        itemIndex = result;
        itemType = type;
    }

    /**
     * Config updates cause no change here.
     */
    @Override
    protected void onConfigUpdated() {
    }
}
