/*
 * Scrapes one property detail page: process gathers the list items of the introduction block and
 * fills a new DetailSearchBean from the items carrying the age-term or usage label.
 * getDetailSearchBean exposes that bean. Because each call replaces the field, a caller should
 * read it only after the crawl feeding process has finished, as main does.
 */
package com.torrabex.search.spider;

import com.torrabex.search.bean.DetailSearchBean;
import com.torrabex.search.bean.HourseAgeStatus;
import com.torrabex.search.creator.AgentCreator;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;

public class DetailSearchPageProcessor implements PageProcessor {
    /**
     * Waits 2000 ms between requests; the user agent is taken from AgentCreator once, when the
     * instance is built.
     */
    private Site site = Site.me().setSleepTime(2000)
            .setUserAgent(AgentCreator.buildAgent());

    @Override
    public void process(Page page) {
        // Each entry is the full outer HTML of one li, so the label tests below match text
        // anywhere inside the item.
        List<String> detailList = page.getHtml().xpath("//div[@class='m-content']//div[@class='introContent']//div[@class='content']/ul/li/outerHtml()").all();

        // A fresh bean per page, so values never carry over from an earlier page; fields keep
        // their defaults when no matching list item appears.
        detailSearchBean = new DetailSearchBean();
        for (String li : detailList) {
            if (li.contains("房屋年限")) {
                Html liHtml = new Html(li);
                String age = liHtml.xpath("//li/text()").get();
                detailSearchBean.ageStatus = HourseAgeStatus.parse(age);

            } else if (li.contains("房屋用途")) {
                Html liHtml = new Html(li);
                String use = liHtml.xpath("//li/text()").get();
                // When the item has no direct text, the usage field keeps its default.
                if (use != null)
                    detailSearchBean.hourseUse = use;
            }
        }
    }

    public static void main(String[] args) {
        String url = ListSearchPageProcessor.BASE_URL + "ershoufang/101102299524.html";
        DetailSearchPageProcessor detail = new DetailSearchPageProcessor();
        // run blocks in the calling thread until the queued URL is done, so the getter below sees
        // the processed result.
        Spider.create(detail)
                .addUrl(url)
                .run();

        DetailSearchBean bean = detail.getDetailSearchBean();
        System.out.println(bean.ageStatus);
        System.out.println(bean.hourseUse);
    }

    @Override
    public Site getSite() {
        return site;
    }

    // Left empty when the page is never processed, as after a failed download or a refused
    // status.
    private DetailSearchBean detailSearchBean = new DetailSearchBean();
    public DetailSearchBean getDetailSearchBean() {
        return detailSearchBean;
    }
}
