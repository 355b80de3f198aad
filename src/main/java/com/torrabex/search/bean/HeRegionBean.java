/*
 * Batches one region's houses; regionName also names the SQLite file they are written to.
 */
package com.torrabex.search.bean;

import java.util.ArrayList;
import java.util.List;

public class HeRegionBean {

    public String regionName;

    public List<HeInfoBean> heInfoBeanList = new ArrayList<>();

}
