/*
 * Holds five string keys for login rewards: an id, a start date, an end date, a reward type and a
 * reward amount.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableLoginReward
{
    public final static String PK_ID = "pk_id";
    public final static String START_DATE = "startDate";
    public final static String END_DATE = "endDate";
    public final static String REWARD_TYPE = "rewardType";
    public final static String REWARD_AMOUNT = "rewardAmount";
}
