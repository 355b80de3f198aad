/*
 * Runs one dispatcher thread that takes region batches from a blocking queue and hands each batch
 * to a five-thread pool. Each pool task crawls the detail page of every house in its batch and
 * copies age status and use onto the house. Only then does it pass the whole batch to
 * DataExecSheduler, so a region is stored after all its detail pages are done.
 */
package com.torrabex.search.dao;

import com.torrabex.search.bean.DetailSearchBean;
import com.torrabex.search.bean.HeInfoBean;
import com.torrabex.search.bean.HeRegionBean;
import com.torrabex.search.spider.DetailSearchPageProcessor;
import com.torrabex.search.spider.ListSearchPageProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import us.codecraft.webmagic.Spider;

public class DetailClimbScheduler {

    public LinkedBlockingQueue<HeRegionBean> queue = new LinkedBlockingQueue<>();

    public static DetailClimbScheduler instance;

    /**
     * Up to five region batches are detailed at once; the houses within one batch are crawled one
     * by one.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(5);

    public static DetailClimbScheduler getInstance() {
        if (instance == null) {
            instance = new DetailClimbScheduler();
        }
        return instance;
    }

    private volatile int count = 0;
    private static int maxCount = 6;

    public DetailClimbScheduler() {
      count = 0;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {

                        // Same idle rule as DataExecSheduler: count is not reset on data, so the
                        // eighth 600-second timeout ends the dispatcher. Tasks already submitted
                        // keep running in the pool.
                        final HeRegionBean regionBean = queue.poll(600, TimeUnit.SECONDS);
                        if (regionBean == null) {
                            System.out.println("阻塞超时,没有数据");
                            if (count > maxCount) {
                                break;
                            }
                            count++;
                        } else {

                            System.out.println("DetailClimbScheduler:get a data");
                            executors.submit(new Runnable() {
                                @Override
                                public void run() {
                                    for (HeInfoBean heInfo : regionBean.heInfoBeanList) {
                                        DetailSearchPageProcessor detailPageProcessor = new DetailSearchPageProcessor();
                                        // Spider.run() blocks until the page is processed, so
                                        // getDetailSearchBean is read after the crawl. The URL is
                                        // BASE_URL + "ershoufang/" + code + ".html".
                                        Spider.create(detailPageProcessor).addUrl(ListSearchPageProcessor.BASE_URL + "ershoufang/" + heInfo.code + ".html").run();
                                        DetailSearchBean detailSearchBean = detailPageProcessor.getDetailSearchBean();
                                        heInfo.ageStatus = detailSearchBean.ageStatus;
                                        heInfo.hourseUse = detailSearchBean.hourseUse;
                                    }
                                    // SearchMain.main creates DataExecSheduler before any crawl
                                    // starts, so this call from a pool thread gets that existing
                                    // instance.
                                    DataExecSheduler.getInstance().add(regionBean);
                                }
                            });

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                count = 0;

            }
        }).start();

    }

    public void add(HeRegionBean regionBean) {
        try{
        System.out.println("DetailClimbScheduler:add a data");

        queue.offer(regionBean);
        } catch (Exception e) {

        }
    }

}
