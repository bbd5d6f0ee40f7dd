/*
 * Lazily created singleton manager with no state or behavior beyond ManagerBase. getInstance
 * builds the single instance on first use, recording the initialization, and the private
 * constructor keeps other classes from creating more. Config updates are ignored.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

public class VoteManager extends ManagerBase {

    private static VoteManager instance;
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization(VoteManager.class.getSimpleName());
            instance = new VoteManager();
            ManagerInstantiateRecorder.finishInitialization(VoteManager.class.getSimpleName());
        }
    }

    public static VoteManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    @SuppressWarnings("all")
    private VoteManager() {

    }

    @Override
    protected void onConfigUpdated() {
    }
}
