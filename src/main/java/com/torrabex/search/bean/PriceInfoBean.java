/*
 * Parses a total price and a unit price from one space-separated text and prints them with their
 * units.
 */
package com.torrabex.search.bean;

public class PriceInfoBean {

    public String priceTotal;
    public String pricePer;


    /**
     * The first token, with "万" removed, becomes the total. Each later token, with "单价" and "元/平米"
     * removed, overwrites pricePer, so the last one wins. For example, "350万 单价50000元/平米" gives
     * "350" and "50000".
     */
    public static PriceInfoBean parsePriceInfoBean(String priceInfo) {
        PriceInfoBean bean = new PriceInfoBean();
        if (priceInfo == null || priceInfo.isEmpty()) {
            return bean;
        }
        String[] pArray = priceInfo.split(" ");
        for (int i = 0; i < pArray.length; i++) {
            if (i == 0) {
                bean.priceTotal = pArray[i].replaceAll("万","");
            } else {
                bean.pricePer = pArray[i].replaceAll("单价","").replaceAll("元/平米","");
            }
        }

        return bean;
    }

    @Override
    public String toString() {
        String br = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("总价:").append(priceTotal).append("万").append(br);
        sb.append("单价:").append(pricePer ).append("元/平米").append(br);

        return sb.toString();

    }

}
