/*
 * Stores crawled houses in one SQLite file per region and keeps one connection per region in a
 * map. Opening a region's file also creates hourse_info and hourse_price if they are absent.
 * insertInfoBean upserts house rows keyed by he_id, and insertPrice appends one dated price row
 * per house; each method writes its list in one transaction. createSql and createPriceSql build
 * the same rows as literal SQL, using escape.
 */
package com.torrabex.search.dao;

import com.torrabex.search.bean.HeInfoBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbManager {


    /**
     * Holder class: the JVM creates instance when getInstance first touches InnerSqliteDao, and
     * class initialization runs once even across threads.
     */
    private static final class InnerSqliteDao {
        public static DbManager instance = new DbManager();
    }

    private DbManager() {

    }

    public static DbManager getInstance() {
        return InnerSqliteDao.instance;
    }

    /**
     * Keyed by region name. HashMap has no locking, and DataExecSheduler calls the insert methods
     * from its one worker thread.
     */
    private HashMap<String, Connection> connMap = new HashMap<>();

    /**
     * If build returns null, null is cached, but get returns null again on the next call, so that
     * call retries build.
     */
    public Connection getConnection(String regionName) {
        Connection connection = connMap.get(regionName);
        if (connection == null) {
            connection = build(regionName);
            connMap.put(regionName, connection);
        }
        return connection;

    }

    private String dbPath = System.getProperty("search.dbPath", "/root/project/node_project/nodedemo/nodep/blog/public/databases/");

    private Connection build(String dbName) {
        Connection con = null;
        try {
            Class.forName("org.sqlite.JDBC");
            // dbPath comes from the search.dbPath property or a fixed default and is joined with
            // no separator. For example, "/data/" plus region "shunyi" opens
            // jdbc:sqlite:/data/shunyi.db, which SQLite creates if it is absent.
            con = DriverManager
                    .getConnection("jdbc:sqlite:" + dbPath + dbName + ".db");
            // Runs on every new connection so that a new region file has both tables before its
            // first insert.
            Statement statement = con.createStatement();
            statement.execute(CREATE_INFO_SQL);
            statement.execute(CREATE_PRICE_SQL);
            statement.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return con;

    }

    // doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        // String.valueOf turns null into the text "null"; for example, it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Fifteen placeholders in the column order of CREATE_INFO_SQL. replace into deletes any row
     * with the same he_id before inserting, so re-crawling a house overwrites its row instead of
     * duplicating it.
     */
    private static final String INFO_SQL = "replace into hourse_info values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * A plain insert, so each run adds new rows and hourse_price keeps a price history per house.
     */
    private static final String PRICE_SQL = "insert into hourse_price(he_id,he_price_total,he_price_per,he_price_time,he_region_name) values (?,?,?,?,?)";

    /**
     * Run on every new connection; he_id is the key that replace into overwrites.
     */
    private static final String CREATE_INFO_SQL = "create table if not exists hourse_info (he_id text primary key, he_title text,"
            + " he_position text, he_follow text, he_tag text, he_age_status integer, he_name text, he_type text, he_area text,"
            + " he_direction text, he_wrap_status text, he_lift text, he_region_name text, he_large_position text, he_use text)";

    private static final String CREATE_PRICE_SQL = "create table if not exists hourse_price (he_id text, he_price_total real,"
            + " he_price_per real, he_price_time integer, he_region_name text)";

    /**
     * Builds one hourse_info row as literal SQL, in the same column order as INFO_SQL. code goes
     * in unquoted; every text value is quoted and passed through escape, so a null field becomes
     * 'null'. Needs data.address and data.ageStatus to be non-null.
     */
    public String createSql(String region, HeInfoBean data) {

        StringBuilder sb = new StringBuilder();
        sb.append("replace into hourse_info values (")
                .append(data.code).append(",")
                .append("'").append(escape(data.title)).append("'").append(",")
                .append("'").append(escape(data.positionInfo)).append("'").append(",")
                .append("'").append(escape(data.followInfo)).append("'").append(",")
                .append("'").append(escape(data.tag)).append("'").append(",")
                .append(data.ageStatus.code).append(",")
                .append("'").append(escape(data.address.hourseName)).append("'").append(",")
                .append("'").append(escape(data.address.hourseType)).append("'").append(",")
                .append("'").append(escape(data.address.hourseArea)).append("'").append(",")
                .append("'").append(escape(data.address.hourseDirection)).append("'").append(",")
                .append("'").append(escape(data.address.hourseWrapStatus)).append("'").append(",")
                .append("'").append(escape(data.address.hourseLift)).append("'").append(",")
                .append("'").append(escape(region)).append("'").append(",")
                .append("'").append(escape(data.largePosition)).append("'").append(",")
                .append("'").append(escape(data.hourseUse)).append("'")
                .append(")");
        return sb.toString();

    }

    /**
     * Writes all rows of one region in one transaction: auto-commit is turned off, each row is
     * bound and executed, and the whole list is committed. On SQLException the batch is rolled
     * back. finally sets auto-commit back to true for the next user of this shared connection.
     */
    public void insertInfoBean(String regionName, List<HeInfoBean> dataList) {
        Connection connection = getConnection(regionName);
        // Prepared once and reused for every row of the batch, and closed on every path.
        try (PreparedStatement statement = connection.prepareStatement(INFO_SQL)) {
            connection.setAutoCommit(false);
            for (HeInfoBean data : dataList) {
                // Parameter indexes must match the column order of CREATE_INFO_SQL. Text fields
                // pass through String.valueOf, so a null field is stored as the text "null", while
                // code is bound as it is.
                statement.setString(1, data.code);
                statement.setString(2, String.valueOf(data.title));
                statement.setString(3, String.valueOf(data.positionInfo));
                statement.setString(4, String.valueOf(data.followInfo));
                statement.setString(5, String.valueOf(data.tag));
                statement.setInt(6, data.ageStatus.code);
                statement.setString(7, String.valueOf(data.address.hourseName));
                statement.setString(8, String.valueOf(data.address.hourseType));
                statement.setString(9, String.valueOf(data.address.hourseArea));
                statement.setString(10, String.valueOf(data.address.hourseDirection));
                statement.setString(11, String.valueOf(data.address.hourseWrapStatus));
                statement.setString(12, String.valueOf(data.address.hourseLift));
                statement.setString(13, String.valueOf(regionName));
                statement.setString(14, String.valueOf(data.largePosition));
                statement.setString(15, String.valueOf(data.hourseUse));
                statement.execute();
            }
            connection.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Builds one hourse_price insert as literal SQL. code, both prices and priceTime are appended
     * unquoted, so they must be numeric text; only region is quoted and escaped.
     */
    public String createPriceSql(String region, HeInfoBean data, String priceTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into hourse_price(he_id,he_price_total,he_price_per,he_price_time,he_region_name) values (")
                .append(data.code).append(",")
                .append(data.priceInfoBean.priceTotal).append(",")
                .append(data.priceInfoBean.pricePer).append(",")
                .append(priceTime).append(",")
                .append("'").append(escape(region)).append("'")
                .append(")");
        return sb.toString();
    }

    /**
     * Appends one price row per house, all stamped with the same day, in one transaction with the
     * same rollback and auto-commit handling as insertInfoBean.
     */
    public void insertPrice(String region, List<HeInfoBean> dataList) {
        Connection conn = getConnection(region);
        try (PreparedStatement statement = conn.prepareStatement(PRICE_SQL)) {
            conn.setAutoCommit(false);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            // Formatted as yyyyMMdd and parsed to a long, so later days give larger integers and
            // rows can be ordered or filtered by day.
            String currentTime = format.format(date);
            for (HeInfoBean data : dataList) {
                statement.setString(1, data.code);
                statement.setString(2, data.priceInfoBean.priceTotal);
                statement.setString(3, data.priceInfoBean.pricePer);
                statement.setLong(4, Long.parseLong(currentTime));
                statement.setString(5, String.valueOf(region));
                statement.execute();
            }
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes every cached connection and empties the map, so a later getConnection for any region
     * opens a new connection.
     */
    public void close() {

        for (String region : connMap.keySet()) {
            Connection connection = connMap.get(region);
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        connMap.clear();
    }


}
