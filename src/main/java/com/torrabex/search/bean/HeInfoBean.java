/*
 * Holds one house listing: the list-page fields plus age status and use, which start at defaults
 * and are replaced by the detail crawl.
 */
package com.torrabex.search.bean;

public class HeInfoBean {

    /**
     * Used as he_id, the primary key of hourse_info, and as the detail page name code + ".html".
     */
    public String code;
    public String title;
    public String positionInfo = "";
    public String largePosition = "";
    public String followInfo;
    public String tag;
    public PriceInfoBean priceInfoBean;
    public AddressInfoBean address;
    public HourseAgeStatus ageStatus = new HourseAgeStatus();
    public String hourseUse = "";

    /**
     * Calls address.toString() and priceInfoBean.toString() directly, so both must be set before
     * printing.
     */
    @Override
    public String toString() {
        String br = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("编号:").append(code).append(br);
        sb.append("title:").append(title).append(br);
        sb.append(address.toString());
        sb.append("positionInfo:").append(positionInfo).append(br);
        sb.append("largPostion:").append(largePosition).append(br);
        sb.append("followInfo:").append(followInfo).append(br);
        sb.append("tag:").append(tag).append(br);
        sb.append(priceInfoBean.toString()).append(br);
        sb.append(ageStatus.toString()).append(br);
        return sb.toString();
    }


}
