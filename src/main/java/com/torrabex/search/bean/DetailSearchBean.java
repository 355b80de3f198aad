package com.torrabex.search.bean;

/**
 * Result of one detail page; ageStatus stays null unless set.
 */
public class DetailSearchBean {

    public HourseAgeStatus ageStatus;
    public String hourseUse ="";
}
