package com.alvolor.solitaireandroid.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvolor.solitaireandroid.general.ContainableScene;
import com.alvolor.solitaireandroid.general.SceneContainer;
import com.alvolor.solitaireandroid.system.TransitionManager;

import java.util.Vector;

/**
 * Base of every screen fragment. It is a scene for TransitionManager (released when the fragment
 * is destroyed, so its container can open the next scene) and a container for the scenes it
 * opens itself. It also receives the banner guideline heights from its activity.
 */
public abstract class SolitaireBaseFragment extends Fragment implements SceneContainer, ContainableScene {

    /**
     * False unless set, so a fragment that never calls setHasOverlay gets no background.
     */
    private boolean hasOverlay = false;

    private final Vector<String> containedScenes = new Vector<>();

    /**
     * Made once per instance, so two fragments of the same class never share a scene name.
     */
    private final String sceneString = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));

    private boolean sceneReleased = false;

    /**
     * May return null; TransitionManager only logs it.
     */
    public abstract String getScreenName();

    /**
     * Chainable, e.g. new RateMeFragment().setHasOverlay(true).
     */
    public SolitaireBaseFragment setHasOverlay(boolean hasOverlay) {
        this.hasOverlay = hasOverlay;
        return this;
    }

    public boolean isHavingOverlay() {
        return hasOverlay;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSceneOnce();
    }

    /**
     * Called by the activities on every back press, for every fragment on screen. Does nothing
     * here.
     */
    public void onBackEventPressed() {

    }

    /**
     * Hides the system bars again, e.g. after the soft keyboard brought them back.
     */
    protected void initNavigationHidden() {
        if (getActivity() instanceof SolitaireBaseActivity) {
            ((SolitaireBaseActivity) getActivity()).hideNavigation();
        }
    }

    // region Banner guidelines
    /**
     * Height in pixels of the banner above this fragment's content (0 when no top banner).
     */
    public void setTopAdsBottomLineBeginHeight(int heightPixel) {
        onSetTopAdsBottomLineEndHeight(heightPixel);
    }

    /**
     * Height in pixels of the banner below this fragment's content (0 when no bottom banner).
     */
    public void setBottomAdsTopLineEndHeight(int heightPixel) {
        onSetBottomAdsTopLineEndHeight(heightPixel);
    }

    protected void onSetTopAdsBottomLineEndHeight(int heightPixel) {

    }

    protected void onSetBottomAdsTopLineEndHeight(int heightPixel) {

    }
    // endregion

    // region Scenes
    private void releaseSceneOnce() {
        if (!sceneReleased) {
            sceneReleased = true;
            TransitionManager.getInstance().sceneReleased(this);
        }
    }

    @Override
    public String getSceneString() {
        return sceneString;
    }

    @Override
    public void containScene(String sceneName) {
        if (!containedScenes.contains(sceneName)) {
            containedScenes.add(sceneName);
        }
    }

    @Override
    public void releaseScene(String sceneName) {
        containedScenes.remove(sceneName);
    }

    @Override
    public boolean hasContainScene() {
        return !containedScenes.isEmpty();
    }

    @Override
    public String getContainedScenes() {
        return String.join(",", containedScenes);
    }
    // endregion
}
