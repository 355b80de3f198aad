/*
 * Exercises DbManager and the DataExecSheduler consumer against one SQLite file per region, named
 * region + ".db" under the temporary search.dbPath. Some tests call the insert methods directly
 * and read the rows back. Others hand batches to a scheduler's background thread and poll with
 * waitForRow until rows appear. The last test serves detail pages on BASE_URL's port so that
 * DetailClimbScheduler fetches them before storing. SearchMain.isUpdatePriceTable is static state
 * shared with the consumer thread, so the test that clears it restores it in a finally block.
 */
package com.torrabex.search;

import com.torrabex.search.bean.AddressInfoBean;
import com.torrabex.search.bean.HeInfoBean;
import com.torrabex.search.bean.HeRegionBean;
import com.torrabex.search.bean.HourseAgeStatus;
import com.torrabex.search.bean.PriceInfoBean;
import com.torrabex.search.dao.DataExecSheduler;
import com.torrabex.search.dao.DbManager;
import com.torrabex.search.dao.DetailClimbScheduler;
import com.torrabex.search.spider.ListSearchPageProcessor;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DbManager, and DataExecSheduler storing through it, against SQLite files in a temporary search.dbPath.
 */
public class StoreTest {

    @BeforeClass
    public static void pointDbPathAtTemp() throws Exception {
        // The trailing "/" matters because the tests build file paths as dbPath + "tongzhou.db".
        System.setProperty("search.dbPath", Files.createTempDirectory("search-db").toString() + "/");
        // Starts the consumer once for the whole class; later tests only add batches to it.
        DataExecSheduler.getInstance().run();
    }

    /**
     * The apostrophe in the title makes the createSql comparison below cover quoting in SQL built
     * as text.
     */
    static HeInfoBean listing(String code, String price) {
        HeInfoBean bean = new HeInfoBean();
        bean.code = code;
        bean.title = "It's sunny";
        bean.positionInfo = "Mid ";
        bean.largePosition = " Shunyi";
        bean.followInfo = "3人关注";
        bean.tag = "近地铁";
        bean.address = AddressInfoBean.parseFromText("Garden|2室1厅|60平米|南|精装|有电梯");
        bean.priceInfoBean = PriceInfoBean.parsePriceInfoBean(price);
        // 满五年 is stored as he_age_status 3, as the expected row below shows.
        bean.ageStatus = HourseAgeStatus.parse("满五年");
        bean.hourseUse = "普通住宅";
        return bean;
    }

    /**
     * Joins the cells of each row with "," and ends each row with ";". A null cell appears as
     * "null", and an empty result gives "".
     */
    static String rows(Connection connection, String sql) throws SQLException {
        StringBuilder sb = new StringBuilder();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= columns; i++) {
                    sb.append(rs.getString(i)).append(i < columns ? "," : ";");
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void secondCrawlReplacesInfoAndAddsPrice() throws Exception {
        DbManager db = DbManager.getInstance();
        List<HeInfoBean> first = Collections.singletonList(listing("101", "230万 单价38333元/平米"));
        // The same code is stored twice. The info row is replaced, so only one row remains and it
        // carries 商住两用, while each price insert adds a row.
        db.insertInfoBean("shunyi", first);
        db.insertPrice("shunyi", first);
        List<HeInfoBean> second = Collections.singletonList(listing("101", "220万 单价36666元/平米"));
        second.get(0).hourseUse = "商住两用";
        db.insertInfoBean("shunyi", second);
        db.insertPrice("shunyi", second);

        Connection connection = db.getConnection("shunyi");
        // The column order runs code, title, position, follow, tag, age status, then the six
        // address fields, region, large position and use.
        assertEquals("101,It's sunny,Mid ,3人关注,近地铁,3,Garden,2室1厅,60平米,南,精装,有电梯,shunyi, Shunyi,商住两用;",
                rows(connection, "select * from hourse_info"));
        String prices = rows(connection, "select he_id, he_price_total, he_price_per, he_region_name from hourse_price order by rowid");
        assertEquals("101,230.0,38333.0,shunyi;101,220.0,36666.0,shunyi;", prices);
        // Both price rows carry an eight-digit he_price_time starting with 20.
        assertTrue(rows(connection, "select he_price_time from hourse_price").matches("(20\\d{6};){2}"));
    }

    @Test
    public void createdSqlStoresSameValuesAsPreparedInserts() throws Exception {
        DbManager db = DbManager.getInstance();
        HeInfoBean bean = listing("202", "300万 单价50000元/平米");
        db.insertInfoBean("changping", Collections.singletonList(bean));
        db.insertPrice("changping", Collections.singletonList(bean));
        Connection connection = db.getConnection("changping");
        String info = rows(connection, "select * from hourse_info");
        String price = rows(connection, "select * from hourse_price");
        assertFalse(info.isEmpty());

        try (Statement statement = connection.createStatement()) {
            statement.execute("delete from hourse_info");
            statement.execute("delete from hourse_price");
            // The table is rebuilt from the generated SQL. The fourth stored price column, taken
            // from the first insert, is passed back so the rebuilt row can match it exactly; none
            // of these values contains a comma, so index 3 is that column.
            statement.execute(db.createSql("changping", bean));
            statement.execute(db.createPriceSql("changping", bean, price.split(",")[3]));
        }
        assertEquals(info, rows(connection, "select * from hourse_info"));
        assertEquals(price, rows(connection, "select * from hourse_price"));
    }

    static HeRegionBean batch(String region, HeInfoBean... listings) {
        HeRegionBean bean = new HeRegionBean();
        bean.regionName = region;
        bean.heInfoBeanList.addAll(Arrays.asList(listings));
        return bean;
    }

    // The consumer writes on its own thread; its tables exist only once it has opened the file.
    static void waitForRow(Connection connection, String sql) throws Exception {
        // Up to 300 tries 100 ms apart, about 30 seconds. An SQLException is taken to mean that
        // the consumer has not yet created the tables.
        for (int i = 0; i < 300; i++) {
            try {
                if (!rows(connection, sql).isEmpty()) {
                    return;
                }
            } catch (SQLException tablesNotYetCreated) {
            }
            Thread.sleep(100);
        }
        fail("no row for " + sql);
    }

    @Test
    public void consumerStoresBatchesInOrderWithPricesOnlyWhenAsked() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("search.dbPath") + "tongzhou.db")) {
            DataExecSheduler.getInstance().add(batch("tongzhou", listing("301", "230万 单价38333元/平米")));
            // isUpdatePriceTable is true here, so this first batch writes both the info row and
            // the price row.
            waitForRow(connection, "select * from hourse_price where he_id = '301'");
            assertEquals("3人关注;", rows(connection, "select he_follow from hourse_info where he_id = '301'"));

            // The consumer reads this static flag from its own thread, so the batches added after
            // this line skip price rows.
            SearchMain.isUpdatePriceTable = false;
            HeInfoBean changed = listing("301", "220万 单价36666元/平米");
            changed.followInfo = "9人关注";
            DataExecSheduler.getInstance().add(batch("tongzhou", changed));
            DataExecSheduler.getInstance().add(batch("tongzhou", listing("302", "180万 单价40000元/平米")));
            // Batch 302 was added after the changed 301 batch. Because batches are stored in
            // order, seeing 302 means the update to 301 is also done.
            waitForRow(connection, "select * from hourse_info where he_id = '302'");
            assertEquals("9人关注;", rows(connection, "select he_follow from hourse_info where he_id = '301'"));
            // Only the first price row is there; the 220 price was not written, while follow still
            // changed to 9人关注.
            assertEquals("301,230.0;", rows(connection, "select he_id, he_price_total from hourse_price"));
        } finally {
            // Restored so that the price inserts of other tests still run.
            SearchMain.isUpdatePriceTable = true;
        }
    }

    // Listing 401's detail page is served, 402's is refused with 404 and 403's has no details; all
    // three are stored.
    @Test
    public void detailCrawlStoresWholeBatchWhenDetailPagesFail() throws Exception {
        // BASE_URL must name an explicit port; URI.getPort() returns -1 otherwise, and
        // InetSocketAddress would throw.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ListSearchPageProcessor.BASE_URL).getPort()), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only listing 401 gets the age and use items; these spans have no label class, yet
            // they are still read, as the 401 row shows.
            byte[] body = ("<html><body><div class=\"m-content\"><div class=\"introContent\"><div class=\"content\"><ul>"
                    + (path.endsWith("/401.html") ? "<li><span>房屋年限</span>满两年</li><li><span>房屋用途</span>商住两用</li>" : "")
                    + "</ul></div></div></div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("/402.html") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("search.dbPath") + "fengtai.db")) {
            // Its own scheduler, so CrawlTest's batches stay in the shared one's queue.
            DetailClimbScheduler scheduler = new DetailClimbScheduler();
            // The consumer is started before the batch is added.
            scheduler.run();
            scheduler.add(batch("fengtai", listing("401", "230万 单价38333元/平米"),
                    listing("402", "180万 单价40000元/平米"), listing("403", "220万 单价36666元/平米")));
            // Listing 403 is the last of the batch, so its price row marks the batch as stored.
            waitForRow(connection, "select * from hourse_price where he_id = '403'");
            // listing() set age 3 and 普通住宅, but 402 (404 response) and 403 (empty details) are
            // stored with age 1 and an empty use, while 401 takes 2 and 商住两用 from its page.
            assertEquals("401,2,商住两用;402,1,;403,1,;",
                    rows(connection, "select he_id, he_age_status, he_use from hourse_info order by he_id"));
        } finally {
            // A delay of 0 frees the port at once.
            site.stop(0);
        }
    }
}
