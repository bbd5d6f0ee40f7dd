package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.server.AppWithServer;

import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The launcher opened as the program starts it (core.Application, then MainActivity's game screen),
 * with the first-launch popups closed, for the ad and store job tests.
 */
public final class GameScreen {

    private GameScreen() {
    }

    public static MainActivity open() throws Exception {
        return open(start());
    }

    /** The launcher created, started and resumed; nothing posted back yet. */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the start finish and closes the first-launch popups. */
    public static MainActivity open(MainActivity activity) {
        return AppWithServer.finishStart(activity);
    }

    public static GamePlayHandler handler() {
        return GamePlayManager.getInstance().getCurrentGamePlayHandler();
    }

    /** The popup on screen, or null. */
    public static Fragment popup(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.popup_frame);
    }

    public static void click(View button) throws Exception {
        assertNotNull(button);
        button.performClick();
        run(500);
    }

    /** A provider listener that notes the ad types answered "No fill." and ignores the rest. */
    public static SolriNoProvider.SolriNoProviderListenerOptional noFillRecorder(List<KooAdType> noFills) {
        return (SolriNoProvider.SolriNoProviderListenerOptional) Proxy.newProxyInstance(GameScreen.class.getClassLoader(),
                new Class<?>[]{SolriNoProvider.SolriNoProviderListenerOptional.class}, (proxy, method, args) -> {
                    if (method.getName().equals("didFailToPreloadAdWithInformation") && "No fill.".equals(args[1])) {
                        noFills.add(((SolriNoProvider) args[0]).kooAdType());
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "noFillRecorder";
                    }
                    return null;
                });
    }

    /** Runs the main looper for the given time, letting background threads (MobileAds start) post back. */
    public static void run(long millis) {
        AppWithServer.run(millis);
    }
}
