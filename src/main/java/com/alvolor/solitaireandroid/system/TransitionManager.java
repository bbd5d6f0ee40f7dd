/*
 * Coordinates moving between screens: starting activities and replacing, showing and removing
 * fragments, while tracking which scene each SceneContainer holds so a container is not given a
 * second scene. Fragment work is wrapped in runnables queued on DelayRunnableManager, and most
 * methods then call tryExcuteOnTransitionRunnable so the work runs when that manager allows.
 * sceneMap maps a scene string to its container; registerScene fills it when a transition goes
 * ahead and sceneReleased clears it. A BackgroundFragment is put into R.id.overlay_fragment for
 * fragments that want an overlay and is removed once no other overlay-wanting fragment remains.
 * force() sets a one-shot flag that lets the next fragmentTransition skip the duplicate-scene
 * check.
 */
package com.alvolor.solitaireandroid.system;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.general.ContainableScene;
import com.alvolor.solitaireandroid.general.SceneContainer;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.BackgroundFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.DebugFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TransitionManager extends ManagerBase {

    /**
     * One-shot flag set by force() and read and cleared at the start of fragmentTransition.
     */
    private boolean forceNext = false;

    private static TransitionManager instance;

    //map contain all scene transition information
    private HashMap sceneMap = new HashMap();

    private TransitionManager() {

    }

    /**
     * Records the container under the scene key and tells the container it now holds that scene;
     * registering the same scene string again replaces the earlier container in the map.
     */
    private void registerScene(SceneContainer sceneContainer, String scene) {
        sceneMap.put(scene, sceneContainer);
        sceneContainer.containScene(scene);
    }

    /**
     * The null check runs only when the queued runnable executes; every BackgroundFragment found
     * is removed in its own committed transaction, always with the fade animations, whatever
     * shouldAnimate says.
     */
    private void scheduleBackgroundRemoval(final FragmentManager fragmentManager) {
        DelayRunnableManager.getInstance().addOnTransitionRunnable(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof BackgroundFragment) {
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out)
                                    .remove(fragment)
                                    .commit();
                        }
                    }
                }
            }
        });
        DelayRunnableManager.getInstance().tryExcuteOnTransitionRunnable();
    }

    /**
     * Releases the scene on its container when one is recorded, then drops the key; an unknown
     * scene does nothing.
     */
    private void unregisterScene(String scene) {
        SceneContainer sceneContainer = (SceneContainer) sceneMap.get(scene);
        if (sceneContainer != null) {
            sceneContainer.releaseScene(scene);
        }

        sceneMap.remove(scene);
    }

    /**
     * Uses replace, so at most one background occupies the overlay container; the background is
     * marked as having no overlay of its own so the overlay checks do not keep it alive for its
     * own sake.
     */
    private void showOverlay(FragmentManager fragmentManager, SolitaireBaseFragment defaultFragment) {
        if (defaultFragment.isHavingOverlay()) {
            SolitaireBaseFragment backgroundFragment = new BackgroundFragment();
            backgroundFragment.setHasOverlay(false);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (FeatureAvailabilityHelper.shouldAnimate()) {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
            }
            fragmentTransaction.replace(R.id.overlay_fragment, backgroundFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Called after a fragment is disposed; if any other SolitaireBaseFragment still wants an
     * overlay, it returns at once and removes nothing, not even backgrounds already collected.
     */
    private void removeBackgroundFragments(FragmentManager fragmentManager, Fragment currentFragment) {
        Vector backgroundFragments = new Vector();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof SolitaireBaseFragment && fragment != currentFragment && ((SolitaireBaseFragment)fragment).isHavingOverlay()){
                return;
            } else if (fragment instanceof BackgroundFragment) {
                backgroundFragments.add(fragment);
            }
        }
        for (Object obj: backgroundFragments){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (FeatureAvailabilityHelper.shouldAnimate()) {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
            }
            fragmentTransaction.remove((Fragment) obj).commit();
        }
    }

    /**
     * Unsynchronized fast path; createInstance re-checks under its lock so only one instance is
     * ever built.
     */
    public static TransitionManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization(TransitionManager.class.getSimpleName());
            instance = new TransitionManager();
            ManagerInstantiateRecorder.finishInitialization(TransitionManager.class.getSimpleName());
        }
    }

    /**
     * Proceeds only when the container holds no scene: the scene is registered before the activity
     * starts, and otherwise the intent is silently dropped.
     */
    public void activityTransition(SolitaireBaseActivity fromActivity, SceneContainer sceneContainer, String toScene, Intent intent) {
        if (!sceneContainer.hasContainScene()) {
            registerScene(sceneContainer, toScene);
            activityTransition(fromActivity, intent);
        }
    }

    /**
     * Only the animated path goes through the scene check and registration; with animation off the
     * activity starts directly with FLAG_ACTIVITY_NO_ANIMATION and sceneMap is not touched.
     */
    public void activityTransition(SolitaireBaseActivity fromActivity, SceneContainer sceneContainer, Class<?> toActivity, String toScene) {
        Intent intent = new Intent(fromActivity, toActivity);
        if (FeatureAvailabilityHelper.shouldAnimate()) {
            activityTransition(fromActivity, sceneContainer, toScene, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            fromActivity.startActivity(intent);
        }

    }

    /**
     * The activity acts as its own scene container.
     */
    public void activityTransition(SolitaireBaseActivity activity, Class<?> toActivity, String toScene) {
        activityTransition(activity, activity, toActivity, toScene);
    }

    /**
     * start new activty
     *
     * @param from
     * @param intent
     */
    public void activityTransition(Activity from, Intent intent) {
        //check nullpointer. prevent from activity is destroyed and call load
        if (from != null) {
            from.startActivity(intent);
        } else {
            // The current call stack is logged so the caller that used a missing activity can be
            // traced.
            KaErrorLog.getSharedInstance().logError("NullPointerInTransition", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * If any non-background SolitaireBaseFragment still wants an overlay the backgrounds stay;
     * otherwise removal of every BackgroundFragment is scheduled.
     */
    public void checkDestroyOverlay(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof SolitaireBaseFragment && !(fragment instanceof BackgroundFragment)) {
                    if (((SolitaireBaseFragment)fragment).isHavingOverlay()) {
                        return;
                    }
                }
            }
            scheduleBackgroundRemoval(fragmentManager);
        }
    }

    /**
     * fragment transition
     *
     * @param fragmentActivity
     * @param scene
     * @param containerId
     * @param fragment
     * @param addToBackStack
     */
    public void fragmentTransition(@NonNull final FragmentActivity fragmentActivity, @NonNull final SceneContainer scene, @IdRes final int containerId, @NonNull final SolitaireBaseFragment fragment, final boolean addToBackStack, final boolean animated) {
        // The flag is captured and cleared at call time rather than when the runnable runs, so
        // only this call is forced even if execution is delayed.
        final boolean force = forceNext;
        forceNext = false;
        DelayRunnableManager.getInstance().addOnTransitionRunnable(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

                //no 2 same fragments
                if (!force && scene.hasContainScene() || fragmentActivity.isFinishing()) {
                    return;
                }

                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (animated && FeatureAvailabilityHelper.shouldAnimate()) {
                    // The four animations cover enter, exit, pop-enter and pop-exit.
                    ft.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                }
                ft.replace(containerId, fragment);

                if (addToBackStack) {
                    // The back-stack entry is named by the fragment's class name, which
                    // fragmentDispose uses to pop it.
                    ft.addToBackStack(fragment.getClass().getName());
                }

                ft.commit();
                //register scene before create the render and view, then release it when render/view dispose.
                if (!(fragment instanceof DebugFragment)) {
                    registerScene(scene, fragment.getSceneString());
                }

                showOverlay(fragmentManager, fragment);
                AnalyticsManager.getInstance().logPopupEvent(fragment.getScreenName());
            }
        });
        DelayRunnableManager.getInstance().tryExcuteOnTransitionRunnable();
    }

    /**
     * Only queues the runnable and does not call tryExcuteOnTransitionRunnable, so the dialog
     * appears when the queue is next drained; methodName becomes the fragment tag.
     */
    public void dialogFragmentShow(final FragmentActivity fragmentActivity, final DialogFragment dialogFragment, final String methodName){
        DelayRunnableManager.getInstance().addOnTransitionRunnable(new Runnable() {
            @Override
            public void run() {
                if (fragmentActivity.isFinishing()) {
                    return;
                }
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                dialogFragment.show(fragmentTransaction, methodName);
            }
        });
    }

    /**
     * Pops the back stack up to and including the entry named by the fragment's class, removes the
     * fragment with state loss allowed, then clears backgrounds while ignoring the disposed
     * fragment in the overlay check.
     */
    public void fragmentDispose(final FragmentManager fragmentManager, final Fragment fragment) {
        DelayRunnableManager.getInstance().addOnTransitionRunnable(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    removeBackgroundFragments(fragmentManager, fragment);
                }
            }
        });
        DelayRunnableManager.getInstance().tryExcuteOnTransitionRunnable();
    }

    /**
     * scene released
     *
     * @param releaser
     */
    public void sceneReleased(ContainableScene releaser) {
        unregisterScene(releaser.getSceneString());
    }

    /**
     * Returns this so calls can chain, as in force().fragmentTransition(...).
     */
    public TransitionManager force(){
        this.forceNext = true;
        return this;
    }

    @Override
    protected void onConfigUpdated() {

    }

}
