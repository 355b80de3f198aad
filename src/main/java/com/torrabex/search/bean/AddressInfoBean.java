/*
 * Holds the summary fields of one listing, taken from a pipe-separated text, and prints them as
 * labelled lines.
 */
package com.torrabex.search.bean;

public class AddressInfoBean {

    public String hourseName;
    public String hourseType;
    public String hourseArea;
    public String hourseDirection;
    public String hourseWrapStatus;
    public String hourseLift = "";

    /**
     * Splits on a literal '|', escaped because split takes a regex, and assigns parts by position
     * 0 to 5. Parts are not trimmed, parts past the sixth are ignored, and split drops trailing
     * empty parts. For example, "n|t|a|d|w" fills five fields and leaves hourseLift as "". Null or
     * empty input returns a bean whose fields are all null except hourseLift.
     */
    public static AddressInfoBean parseFromText(String addressInfo) {
        AddressInfoBean infoBean = new AddressInfoBean();
        if (addressInfo == null || addressInfo.isEmpty()) {
            return infoBean;
        }
        String[] array = addressInfo.split("\\|");
        if (array.length > 0) {
            infoBean.hourseName = array[0];
        }
        if (array.length > 1) {
            infoBean.hourseType = array[1];
        }
        if (array.length > 2) {
            infoBean.hourseArea = array[2];
        }
        if (array.length > 3) {
            infoBean.hourseDirection = array[3];
        }
        if (array.length > 4) {
            infoBean.hourseWrapStatus = array[4];
        }
        if (array.length > 5) {
            infoBean.hourseLift = array[5];
        }
        return infoBean;


    }

    @Override
    public String toString() {
        String br = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("小区:").append(hourseName).append(br);
        sb.append("户型:").append(hourseType).append(br);
        sb.append("面积:").append(hourseArea).append(br);
        sb.append("朝向:").append(hourseDirection).append(br);
        sb.append("装修:").append(hourseWrapStatus).append(br);
        sb.append("电梯:").append(hourseLift).append(br);
        return sb.toString();
    }


}
