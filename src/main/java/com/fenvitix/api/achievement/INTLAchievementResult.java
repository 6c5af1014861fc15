package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;

/** An achievement call's result, with the platform that answered it. */
public class INTLAchievementResult extends INTLResult {
    public String platform_;

    public INTLAchievementResult() {
        super(0, 0);
    }
}
