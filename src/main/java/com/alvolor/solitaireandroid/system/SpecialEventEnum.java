/*
 * Holds the enums for special events: reward progress, quest stage and challenge kind.
 * RewardProgressEnum and EventChallengeEnum each pair a constant with an int code and offer
 * enumValue to turn a stored code back into a constant. Unknown codes fall back to the first
 * constant.
 */
package com.alvolor.solitaireandroid.system;

public class SpecialEventEnum
{
    public enum RewardProgressEnum
    {
        InProgress(0),
        Success(1),
        Fail(2);

        /**
         * This is the code returned by getValue and mapped back by enumValue, so the two must stay
         * in step when constants change.
         */
        int value;
        RewardProgressEnum(int value)
        {
            this.value = value;
        }

        /**
         * Maps 0, 1 and 2 to their constants; any other number, such as -1 or 3, yields InProgress
         * rather than an error.
         */
        public static RewardProgressEnum enumValue(int n)
        {
            switch (n)
            {
                case 0:
                    return InProgress;
                case 1:
                    return Success;
                case 2:
                    return Fail;

                default:
                    return InProgress;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Has no int codes, so only the constant name or ordinal identifies a stage.
     */
    public enum QuestStage
    {
        Lock,
        OnGoing,
        Complete,
    }

    public enum EventChallengeEnum
    {
        WinGame(0),
        CompleteDaily(1),
        ClearColumnSecond(2),
        WinGameWithoutUndo(3),
        WinGameMove(4),
        WinGameWithoutWaste(5),
        WinGameMoveCardOrder(6),
        WinGameDrawThree(7),
        WinGameSingleSession(8),
        WinGameHints(9),
        WinGameInRow(10),
        WinGameSecond(11),
        CompleteCertainSuitFirst(12),
        WinGameMoveCertainCardFoundationInSecond(13);

        /**
         * Codes run from 0 to 13 in declaration order, matching the cases in enumValue.
         */
        int value;
        EventChallengeEnum(int value)
        {
            this.value = value;
        }

        /**
         * Inverse of getValue for codes 0 to 13; an unknown code such as 14 returns WinGame, so a
         * bad value silently reads as the plain win challenge.
         */
        public static EventChallengeEnum enumValue(int n)
        {
            switch (n)
            {
                case 0:
                    return WinGame;
                case 1:
                    return CompleteDaily;
                case 2:
                    return ClearColumnSecond;
                case 3:
                    return WinGameWithoutUndo;
                case 4:
                    return WinGameMove;
                case 5:
                    return WinGameWithoutWaste;
                case 6:
                    return WinGameMoveCardOrder;
                case 7:
                    return WinGameDrawThree;
                case 8:
                    return WinGameSingleSession;
                case 9:
                    return WinGameHints;
                case 10:
                    return WinGameInRow;
                case 11:
                    return WinGameSecond;
                case 12:
                    return CompleteCertainSuitFirst;
                case 13:
                    return WinGameMoveCertainCardFoundationInSecond;

                default:
                    return WinGame;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

}
