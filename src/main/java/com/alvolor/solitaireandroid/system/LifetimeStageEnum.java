/*
 * Seven ordered stage constants; declaration order fixes each ordinal from zero to six.
 */
package com.alvolor.solitaireandroid.system;

public enum LifetimeStageEnum {
    FirstStage,
    SecondStage,
    ThirdStage,
    ForthStage,
    FifthStage,
    SixthStage,
    SevenStage
};
