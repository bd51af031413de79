package com.fendabex.adiscope.reward;

/**
 * A reward given for a watched video: its unit (type) and amount.
 */
public interface RewardItem {

    String getType();

    long getAmount();
}
