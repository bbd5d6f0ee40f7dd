/*
 * Defines tutorial steps and groups them into ordered sections, each GuideSection holding an array
 * of step values that getGuidingStep searches for a step's position. None holds a single None
 * step, while CustomizationTutorial and RewardTutorial hold the same six steps in the same order.
 */
package com.alvolor.solitaireandroid.system;

public class TutorialGuideEnum {

    public enum TutorialGuideTableEnum{
        None,//empty steps
        GuidingMainActivity,
        GuidingSettingActivity,
        GuidingCustomizationActivity,
        GuidingFlipPages,
        GuidingTableSelectFragment,
        GuidingCloseButton,
    }

    public enum GuideSection{
        None (new TutorialGuideTableEnum[]{TutorialGuideTableEnum.None}),
        CustomizationTutorial (new TutorialGuideTableEnum[]{
                TutorialGuideTableEnum.GuidingMainActivity,
                TutorialGuideTableEnum.GuidingSettingActivity,
                TutorialGuideTableEnum.GuidingCustomizationActivity,
                TutorialGuideTableEnum.GuidingFlipPages,
                TutorialGuideTableEnum.GuidingTableSelectFragment,
                TutorialGuideTableEnum.GuidingCloseButton,
        }),
        RewardTutorial (new TutorialGuideTableEnum[]{
                TutorialGuideTableEnum.GuidingMainActivity,
                TutorialGuideTableEnum.GuidingSettingActivity,
                TutorialGuideTableEnum.GuidingCustomizationActivity,
                TutorialGuideTableEnum.GuidingFlipPages,
                TutorialGuideTableEnum.GuidingTableSelectFragment,
                TutorialGuideTableEnum.GuidingCloseButton,
        });
        /**
         * Stores the given array as is, and getEnum hands back that same array, so a caller
         * writing into it changes the section for every user.
         */
        GuideSection(TutorialGuideTableEnum[] data) {
            this.steps = data;
        }
        TutorialGuideTableEnum[] steps;
        int getStepCount(){
            return steps.length;
        }

        public TutorialGuideTableEnum[] getEnum() {
            return steps;
        }

        /**
         * Linear search that returns the first matching index or -1: GuidingFlipPages gives 3 in
         * CustomizationTutorial and -1 in None.
         */
        public int getGuidingStep(TutorialGuideTableEnum targetStep)
        {
            for (int i = 0; i < getStepCount(); i++) {
                if (targetStep == this.getEnum()[i])
                    return i;
            }
            return -1;
        }
    }
}
