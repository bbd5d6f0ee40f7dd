/*
 * Lazily creates one KaVoteManager on the first getInstance call, recording the start and finish
 * of that creation with ManagerInstantiateRecorder. addVote builds a fresh KaVoteAddService on
 * each call and runs it with executeOnBackground.
 */
package com.alvolor.solitaireandroid.KaService.KaVote;

import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

public class KaVoteManager {
    private static KaVoteManager instance;

    private KaVoteManager() {
    }

    /**
     * The null check is repeated inside the synchronized method, so two threads that both pass
     * getInstance's unlocked check still create only one instance.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("KaVoteManager");
            instance = new KaVoteManager();
            ManagerInstantiateRecorder.finishInitialization("KaVoteManager");
        }
    }

    public static KaVoteManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * A new service per call means each vote uses the local player as of this call.
     */
    public void addVote() {
        KaVoteAddService service = new KaVoteAddService();
        service.executeOnBackground();
    }

}
