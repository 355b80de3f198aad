/*
 * Builds a new list of list-crawl targets on each call: five regions, each with the same combined
 * price and area filters.
 */
package com.torrabex.search.creator;

import com.torrabex.search.bean.filter.FilterContants;
import com.torrabex.search.bean.filter.ListSearchBean;

import java.util.ArrayList;
import java.util.List;

public class FilterCreator {

    public String[] locationArray = new String[]{};


    public static List<ListSearchBean> create() {

        // Gives "P1P2P3"; the codes are concatenated with no separator into one URL segment.
        String priceFilter = FilterContants.CODE_MONEY_20
                + FilterContants.CODE_MONEY_20_25
                + FilterContants.CODE_MONEY_25_30;

        // Gives "a1a2a3", which SearchMain.go places before the price segment.
        String areaFilter = FilterContants.CODE_AREA_50
                + FilterContants.CODE_AREA_50_70
                + FilterContants.CODE_AREA_70_90;


        ListSearchBean listSearchBean1 = new ListSearchBean(FilterContants.REGION_NAME_1, priceFilter, areaFilter);
        ListSearchBean listSearchBean2 = new ListSearchBean(FilterContants.REGION_NAME_2, priceFilter, areaFilter);
        ListSearchBean listSearchBean3 = new ListSearchBean(FilterContants.REGION_NAME_3, priceFilter, areaFilter);
        ListSearchBean listSearchBean4 = new ListSearchBean(FilterContants.REGION_NAME_4, priceFilter, areaFilter);
        ListSearchBean listSearchBean5 = new ListSearchBean(FilterContants.REGION_NAME_5, priceFilter, areaFilter);

        // List order is crawl order, since SearchMain.go finishes each region's spider before
        // starting the next: shunyi, changping, tongzhou, shijingshan, then fengtai.
        List<ListSearchBean> dataList = new ArrayList<>();

        dataList.add(listSearchBean1);
        dataList.add(listSearchBean2);
        dataList.add(listSearchBean3);
        dataList.add(listSearchBean4);
        dataList.add(listSearchBean5);
        return dataList;
    }
}
