/*
 * Runs ListSearchPageProcessor and DetailSearchPageProcessor on hand-built pages, with no network.
 * The list processor's output is read from the queue of the DetailClimbScheduler singleton, one
 * polled batch per process() call, and from the next-page requests it adds to the page. The detail
 * processor's result is read back from the processor itself after process(). Because that queue is
 * shared static state, the list test empties it first.
 */
package com.torrabex.search;

import com.torrabex.search.bean.DetailSearchBean;
import com.torrabex.search.bean.HeInfoBean;
import com.torrabex.search.bean.HeRegionBean;
import com.torrabex.search.bean.HourseAgeStatus;
import com.torrabex.search.bean.filter.ListSearchBean;
import com.torrabex.search.dao.DetailClimbScheduler;
import com.torrabex.search.spider.DetailSearchPageProcessor;
import com.torrabex.search.spider.ListSearchPageProcessor;

import org.junit.Test;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.selector.PlainText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list and detail crawls, on pages handed straight to process().
 */
public class CrawlTest {

    /**
     * Sets the request, URL and raw text the way a download would, so process() parses exactly the
     * given HTML.
     */
    static Page page(String url, String html) {
        Page page = new Page();
        page.setRequest(new Request(url));
        page.setUrl(new PlainText(url));
        page.setRawText(html);
        return page;
    }

    /**
     * Builds one listing item; the title is always "Flat " plus the code, and the follow and tag
     * texts are fixed, which the assertions rely on.
     */
    static String listing(String code, String houseInfo, String position, String price) {
        return "<li class=\"clear\"><div class=\"info clear\"><div class=\"title\"><a data-housecode=\"" + code + "\">Flat " + code + "</a></div>"
                + "<div class=\"address\"><div class=\"houseInfo\">" + houseInfo + "</div></div>"
                + "<div class=\"flood\"><div class=\"positionInfo\">" + position + "</div></div>"
                + "<div class=\"followInfo\">3人关注</div><div class=\"tag\">近地铁</div>"
                + "<div class=\"priceInfo\">" + price + "</div></div></li>";
    }

    /**
     * Two listings, 101 with six houseInfo fields and 102 with three, then a pager whose page-data
     * JSON carries the pages; listPage(1, 2) gives {"totalPage":2,"curPage":1}.
     */
    static String listPage(int curPage, int totalPage) {
        return "<html><body><div class=\"content\"><div class=\"leftContent\"><ul class=\"sellListContent\">"
                + listing("101", "Garden | 2室1厅 | 60平米 | 南 | 精装 | 有电梯", "Mid - Shunyi", "230万 单价38333元/平米")
                + listing("102", "Court | 1室1厅 | 45平米", "East - Shunyi", "180万 单价40000元/平米")
                + "</ul><div class=\"contentBottom clear\"><div class=\"page-box house-lst-page-box\" page-data='{\"totalPage\":"
                + totalPage + ",\"curPage\":" + curPage + "}'></div></div></div></div></body></html>";
    }

    @Test
    public void listPageQueuesParsedListingsAndNextPage() {
        // The queue belongs to a singleton, so batches left from other work would otherwise be
        // polled first below.
        DetailClimbScheduler.getInstance().queue.clear();
        ListSearchPageProcessor processor = new ListSearchPageProcessor(new ListSearchBean("shunyi", "P1P2", "a1a2"));
        // The URL order puts the area codes before the price codes, while the constructor above
        // takes them the other way round.
        String url = ListSearchPageProcessor.BASE_URL + "ershoufang/shunyi/a1a2P1P2/";
        Page first = page(url, listPage(1, 2));
        processor.process(first);

        HeRegionBean batch = DetailClimbScheduler.getInstance().queue.poll();
        assertEquals("shunyi", batch.regionName);
        assertEquals(2, batch.heInfoBeanList.size());
        HeInfoBean full = batch.heInfoBeanList.get(0);
        assertEquals("101", full.code);
        assertEquals("Flat 101", full.title);
        // The fields keep the spaces around each '|', because houseInfo is split without trimming:
        // "Garden | 2室1厅 | 60平米 | ..." gives "Garden " and " 60平米 ".
        assertEquals("Garden ", full.address.hourseName);
        assertEquals(" 60平米 ", full.address.hourseArea);
        assertEquals(" 有电梯", full.address.hourseLift);
        // "Mid - Shunyi" is cut at the '-' into positionInfo "Mid " and largePosition " Shunyi".
        assertEquals("Mid ", full.positionInfo);
        assertEquals(" Shunyi", full.largePosition);
        assertEquals("3人关注", full.followInfo);
        assertEquals("近地铁", full.tag);
        // From "230万 单价38333元/平米" only the digits are kept: the total is 230 and the unit price is
        // 38333.
        assertEquals("230", full.priceInfoBean.priceTotal);
        assertEquals("38333", full.priceInfoBean.pricePer);
        HeInfoBean shortInfo = batch.heInfoBeanList.get(1);
        assertEquals("102", shortInfo.code);
        assertEquals(" 45平米", shortInfo.address.hourseArea);
        // Listing 102 has only three houseInfo fields, so hourseLift is "" rather than null.
        assertEquals("", shortInfo.address.hourseLift);
        // curPage 1 below totalPage 2 yields exactly one request, for page 2. Its URL has pg2
        // ahead of the filter codes and no trailing slash.
        assertEquals(1, first.getTargetRequests().size());
        assertEquals(ListSearchPageProcessor.BASE_URL + "ershoufang/shunyi/pg2a1a2P1P2",
                first.getTargetRequests().get(0).getUrl());

        // On the last page (curPage equal to totalPage) the listings are still queued, but no
        // further page is requested.
        Page last = page(url, listPage(2, 2));
        processor.process(last);
        assertTrue(last.getTargetRequests().isEmpty());
        assertEquals(2, DetailClimbScheduler.getInstance().queue.poll().heInfoBeanList.size());

        // Renaming the attribute removes the pager entirely; process() must still queue both
        // listings and must not throw.
        Page noPager = page(url, listPage(1, 2).replace("page-data=", "data-gone="));
        processor.process(noPager);
        assertTrue(noPager.getTargetRequests().isEmpty());
        assertEquals(2, DetailClimbScheduler.getInstance().queue.poll().heInfoBeanList.size());
    }

    @Test
    public void detailPageGivesAgeStatusAndUse() {
        DetailSearchPageProcessor processor = new DetailSearchPageProcessor();
        processor.process(page(ListSearchPageProcessor.BASE_URL + "ershoufang/101.html",
                "<html><body><div class=\"m-content\"><div class=\"box-l\"><div class=\"introContent\"><div class=\"base\">"
                        + "<div class=\"content\"><ul><li><span class=\"label\">房屋年限</span>满两年</li>"
                        + "<li><span class=\"label\">房屋用途</span>普通住宅</li></ul></div></div></div></div></div></body></html>"));
        // The result is kept on the processor, not on the page, so it is read here after process()
        // returns.
        DetailSearchBean bean = processor.getDetailSearchBean();
        // The 房屋年限 text 满两年 maps to CODE_TWO; the 房屋用途 text is stored as it stands.
        assertEquals(HourseAgeStatus.CODE_TWO, bean.ageStatus.code);
        assertEquals("普通住宅", bean.hourseUse);
    }
}
