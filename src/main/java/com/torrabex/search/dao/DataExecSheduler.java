/*
 * Runs one writer thread that takes region batches from a blocking queue and stores them through
 * DbManager. It writes hourse_info rows for each batch and adds hourse_price rows when
 * SearchMain.isUpdatePriceTable is true. add() is the producer side, and run() must be called once
 * to start the consumer.
 */
package com.torrabex.search.dao;

import com.torrabex.search.SearchMain;
import com.torrabex.search.bean.HeRegionBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataExecSheduler {

    public LinkedBlockingQueue<HeRegionBean> queue = new LinkedBlockingQueue<>();

    public static DataExecSheduler instance;

    public static DataExecSheduler getInstance() {
        if (instance == null) {
            instance = new DataExecSheduler();
        }
        return instance;
    }

    private volatile int count = 0;
    private static int maxCount = 6;

    public DataExecSheduler() {

    }

    public void run() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Any exception from the poll or from the inserts is dropped, and the loop
                    // goes on to the next poll.
                    try {
                        // Waits up to 600 seconds. count is not reset when data arrives, so the
                        // eighth timeout overall ends the thread: count 7 is greater than maxCount
                        // 6.
                        HeRegionBean datas = queue.poll(600, TimeUnit.SECONDS);
                        if (datas == null) {
                            System.out.println("阻塞超时,没有数据");
                            if (count > maxCount) {
                                break;
                            }
                            count++;
                        } else {
                            DbManager.getInstance().insertInfoBean(datas.regionName, datas.heInfoBeanList);
                            if (SearchMain.isUpdatePriceTable) {
                                DbManager.getInstance().insertPrice(datas.regionName, datas.heInfoBeanList);
                            }
                        }
                    } catch (Exception e) {
                    }

                }
                count = 0;
            }
        }).start();
    }

    public void add(HeRegionBean data) {
        System.out.println("DataExecSheduler:add one data ");

        try {
            queue.offer(data);
        } catch (Exception e) {
        }
    }


}
