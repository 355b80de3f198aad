/*
 * Holds the URL filter codes and region path segments. FilterCreator joins the three price codes
 * into one segment, "P1P2P3", and the three area codes into another, "a1a2a3", in its own order.
 */
package com.torrabex.search.bean.filter;

public class FilterContants {

    //价格过滤
    public final static String CODE_MONEY_20 = "P1";
    public final static String CODE_MONEY_25_30 = "P3";
    public final static String CODE_MONEY_20_25 = "P2";

    //面积过滤
    public static final String CODE_AREA_50_70 = "a2";
    public static final String CODE_AREA_70_90 = "a3";
    public static final String CODE_AREA_50 = "a1";

    //区
    public final static String REGION_NAME_1= "shunyi";
    public final static String REGION_NAME_2 = "changping";
    public final static String REGION_NAME_3 = "tongzhou";
    public final static String REGION_NAME_4 = "shijingshan";
    public final static String REGION_NAME_5 = "fengtai";
}
