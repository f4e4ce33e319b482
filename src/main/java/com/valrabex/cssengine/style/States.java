package com.valrabex.cssengine.style;

/**
 * View states a rule can target; Active is written ":active" and stands for the pressed state.
 */
public enum States {
    Default("default"),
    Active("active");

    public final String stateName;

    States(String stateName) {
        this.stateName = stateName;
    }
}
