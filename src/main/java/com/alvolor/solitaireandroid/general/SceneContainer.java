/*
 * Declares four methods that take or report scenes identified by string names.
 */
package com.alvolor.solitaireandroid.general;

public interface SceneContainer {
    void containScene(String sceneName);

    void releaseScene(String sceneName);

    boolean hasContainScene();

    String getContainedScenes();
}
