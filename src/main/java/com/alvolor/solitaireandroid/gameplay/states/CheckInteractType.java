/*
 * Kinds of interaction that each game state's canDoThis allows or refuses.
 */
package com.alvolor.solitaireandroid.gameplay.states;

public enum  CheckInteractType {
    AutoHint,
    Hint,
    Undo,
    AutoComplete,
    GameUiButtons,
    TempSave,
    PlayMenuSettingButton,
    DoNextHowToWin,
    SpeedUpAnimation,
    LevelCompleteHideCards
}
