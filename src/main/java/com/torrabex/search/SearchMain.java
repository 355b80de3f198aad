/*
 * Starts the detail-crawl and database-writer threads, then crawls the second-hand list pages for
 * each region filter from FilterCreator.create(). Each list crawl runs a ListSearchPageProcessor
 * built from its ListSearchBean.
 */
package com.torrabex.search;

import com.torrabex.search.bean.filter.ListSearchBean;
import com.torrabex.search.creator.FilterCreator;
import com.torrabex.search.dao.DataExecSheduler;
import com.torrabex.search.dao.DetailClimbScheduler;
import com.torrabex.search.spider.ListSearchPageProcessor;

import java.util.List;

import us.codecraft.webmagic.Spider;

public class SearchMain {

    //某些时候只用来更新房子基本信息 不需要更新数据动态
    public static boolean isUpdatePriceTable = true;

    public void go() {
        List<ListSearchBean> listSearchBeanList = FilterCreator.create();
        for (ListSearchBean listSearchBean : listSearchBeanList) {
            String regionName = listSearchBean.regionName;
            ListSearchPageProcessor processor = new ListSearchPageProcessor(listSearchBean);
            // Spider.run() blocks, so regions are crawled one after another. For shunyi the URL is
            // BASE_URL + "ershoufang/shunyi/a1a2a3P1P2P3/", with the area codes before the price
            // codes.
            Spider.create(processor)
                    .addUrl(ListSearchPageProcessor.BASE_URL + "ershoufang/" + regionName + "/" + listSearchBean.areaFilter + listSearchBean.priceFilter + "/")
                    .run();
        }
    }

    public static void main(String[] args) {

        //开启两个线程来处理抓取的详情抓取和数据库存储 同时进行
        DetailClimbScheduler.getInstance().run();
        DataExecSheduler.getInstance().run();

        //准备就绪之后 调度简单页面抓取进程
        new SearchMain().go();
    }
}
