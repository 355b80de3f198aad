/*
 * Crawls paged listing results: process reads the pager's JSON attribute and queues the following
 * page until the last one. It then calls parseContent, which turns every listing item into a
 * HeInfoBean through parseBean. The items of one page are wrapped with the search's region name in
 * a HeRegionBean and handed to the DetailClimbScheduler singleton, once per processed page. The
 * ListSearchBean given to the constructor is the only shared state and supplies the region and
 * filters for both the next-page URL and the region bean.
 */
package com.torrabex.search.spider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrabex.search.bean.AddressInfoBean;
import com.torrabex.search.bean.HeInfoBean;
import com.torrabex.search.bean.HeRegionBean;
import com.torrabex.search.bean.PriceInfoBean;
import com.torrabex.search.bean.filter.ListSearchBean;
import com.torrabex.search.dao.DetailClimbScheduler;

import java.util.ArrayList;
import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;

public class ListSearchPageProcessor implements PageProcessor {
    /**
     * Waits 5000 ms between requests and sends one fixed browser user agent.
     */
    private Site site = Site.me().setSleepTime(5000)
            .setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_2) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.65 Safari/537.31");

    /**
     * Read on every processed page, so it must be non-null before the crawl starts.
     */
    private ListSearchBean mSearch ;

    /**
     * Can be overridden through the search.baseUrl system property; paths are appended directly,
     * so the value must end with a slash.
     */
    public static final String BASE_URL = System.getProperty("search.baseUrl", "https://bj.lianjia.com/");

    public ListSearchPageProcessor(ListSearchBean bean) {
        this.mSearch = bean;
    }

    @Override
    public void process(Page page) {
        // The pager element keeps its state in a JSON attribute holding curPage and totalPage.
        String dataPage = page.getHtml().xpath("//div[@class='content']/div[@class='leftContent']/div[@class='contentBottom clear']//div[@class='page-box house-lst-page-box']/@page-data").get();


        // parseObject returns null when the pager attribute is absent or empty, as on a page with
        // few or no results; an empty object then stands in.
        JSONObject object = JSON.parseObject(dataPage);
        if (object == null) {
            object = new JSONObject();
        }
        // getIntValue yields 0 for missing keys, so a missing or malformed pager gives curPage 0
        // and totalPage 0, and no next page is queued.
        final int curPage = object.getIntValue("curPage");
        final int totalPage = object.getIntValue("totalPage");

        System.out.println("[monitor:]total_page:" + totalPage);
        System.out.println("[monitor:]current_page:" + curPage);

        // With curPage 3 and totalPage 5, page 4 is queued; on page 5, nextPage 6 exceeds 5 and
        // the chain stops.
        int nextPage = curPage + 1;
        if (nextPage <= totalPage) {
            page.getHtml().xpath("//div[@class='content']/div[@class='leftContent']/div[@class='contentBottom clear']//div[@class='page-box house-lst-page-box']/@page-url").get();
            // Builds the URL from the search bean rather than from the page, appending the area
            // and price filter fragments as they stand, e.g. ershoufang/<region>/pg4 followed by
            // both filters.
            String nextUrl = "ershoufang/" + mSearch.regionName + "/pg" + nextPage + mSearch.areaFilter + mSearch.priceFilter;

            page.addTargetRequest(BASE_URL + nextUrl);
        }

        // Items are parsed on every page, the last one included, after the next request has been
        // queued.
        parseContent(page);
    }

    private void parseContent(Page page) {
        List<String> clearList = page.getHtml().xpath("//div[@class='content']/div[@class='leftContent']" +"/ul[@class='sellListContent']/li[@class='clear']/outerHtml()").all();

        List<HeInfoBean> dataList = new ArrayList<>();

        for (String data : clearList) {
            Html innerHtml = new Html(data);
            HeInfoBean bean = parseBean(innerHtml);
            dataList.add(bean);
        }

        // A region bean is sent even when no item matched, and then it carries an empty list.
        HeRegionBean regionBean = new HeRegionBean();
        regionBean.regionName = mSearch.regionName;
        regionBean.heInfoBeanList = dataList;

        System.out.println("[monitor:]page data count is:" + dataList.size());
        DetailClimbScheduler.getInstance().add(regionBean);
    }

    private HeInfoBean parseBean(Html innerHtml) {
        HeInfoBean heInfoBean = new HeInfoBean();
        // Each xpath get yields null when its node is missing, so any of these fields may stay
        // null.
        heInfoBean.code = innerHtml.xpath("//div[@class='info clear']/div[@class='title']/a/@data-housecode").get();
        heInfoBean.title = innerHtml.xpath("//div[@class='info clear']/div[@class='title']/allText()").get();

        String addressText = innerHtml.xpath("//div[@class='info clear']//div[@class='houseInfo']/allText()").get();
        heInfoBean.address = AddressInfoBean.parseFromText(addressText);

        String pos = innerHtml.xpath("//div[@class='info clear']//div[@class='positionInfo']/allText()").get();
        // Splits text like "A - B" into a small area and a larger area; the pieces keep
        // surrounding whitespace. Without the position block both keep their defaults.
        String [] posArray = pos == null ? new String[0] : pos.split("-");

        if (posArray.length > 0)
            heInfoBean.positionInfo = posArray[0];
        if (posArray.length > 1)
            heInfoBean.largePosition = posArray[1];

        heInfoBean.followInfo = innerHtml.xpath("//div[@class='info clear']//div[@class='followInfo']/allText()").get();
        heInfoBean.tag = innerHtml.xpath("//div[@class='info clear']//div[@class='tag']/allText()").get();
        heInfoBean.priceInfoBean = PriceInfoBean.parsePriceInfoBean(innerHtml.xpath("//div[@class='info clear']//div[@class='priceInfo']/allText()").get());

        return heInfoBean;
    }

    @Override
    public Site getSite() {
        return site;
    }
}
