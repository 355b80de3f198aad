/*
 * One list-crawl target. The constructor takes price before area, while SearchMain.go puts
 * areaFilter before priceFilter in the URL.
 */
package com.torrabex.search.bean.filter;

public class ListSearchBean {

    public String regionName = "";
    public String priceFilter = "";
    public String areaFilter = "";

    public ListSearchBean(String name, String priceFilter, String areaFilter) {
        this.regionName = name;
        this.priceFilter = priceFilter;
        this.areaFilter = areaFilter;
    }
}
