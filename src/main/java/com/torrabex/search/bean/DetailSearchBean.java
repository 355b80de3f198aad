package com.torrabex.search.bean;

/**
 * Result of one detail page; fields not found keep the same defaults as in HeInfoBean.
 */
public class DetailSearchBean {

    public HourseAgeStatus ageStatus = new HourseAgeStatus();
    public String hourseUse ="";
}
