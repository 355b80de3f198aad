/*
 * Calls the bean parsers and FilterCreator directly, with no crawl and no database. It pins down
 * how each parser treats short, empty and null input.
 */
package com.torrabex.search;

import com.torrabex.search.bean.AddressInfoBean;
import com.torrabex.search.bean.HourseAgeStatus;
import com.torrabex.search.bean.PriceInfoBean;
import com.torrabex.search.bean.filter.ListSearchBean;
import com.torrabex.search.creator.FilterCreator;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The parsing and filter rules that the crawls rest on.
 */
public class RulesTest {

    @Test
    public void parseFromTextSplitsByPosition() {
        // The six '|'-separated fields fill, in order, hourseName, hourseType, hourseArea,
        // hourseDirection, hourseWrapStatus and hourseLift.
        AddressInfoBean full = AddressInfoBean.parseFromText("A|2室|60平米|南|精装|有电梯");
        assertEquals("A", full.hourseName);
        assertEquals("2室", full.hourseType);
        assertEquals("60平米", full.hourseArea);
        assertEquals("南", full.hourseDirection);
        assertEquals("精装", full.hourseWrapStatus);
        assertEquals("有电梯", full.hourseLift);

        // The empty trailing fields leave hourseArea null, yet hourseLift is "" rather than null;
        // null input below behaves the same way.
        AddressInfoBean trailingEmpty = AddressInfoBean.parseFromText("A|2室||");
        assertEquals("2室", trailingEmpty.hourseType);
        assertNull(trailingEmpty.hourseArea);
        assertEquals("", trailingEmpty.hourseLift);

        // Null input yields a bean rather than an exception.
        AddressInfoBean none = AddressInfoBean.parseFromText(null);
        assertNull(none.hourseName);
        assertEquals("", none.hourseLift);
    }

    @Test
    public void parsePriceInfoBeanTakesTotalAndLastUnitPrice() {
        PriceInfoBean bean = PriceInfoBean.parsePriceInfoBean("350万 单价50000元/平米");
        assertEquals("350", bean.priceTotal);
        assertEquals("50000", bean.pricePer);

        // When the text holds two unit prices, the last one wins: 48000, not 50000.
        assertEquals("48000", PriceInfoBean.parsePriceInfoBean("350万 单价50000元/平米 48000元/平米").pricePer);
        // Without a 单价 part, pricePer stays null; empty text leaves the total null too.
        assertNull(PriceInfoBean.parsePriceInfoBean("350万").pricePer);
        assertNull(PriceInfoBean.parsePriceInfoBean("").priceTotal);
    }

    @Test
    public void ageStatusParseBranches() {
        assertEquals(HourseAgeStatus.CODE_FIVE, HourseAgeStatus.parse("满五年").code);
        // 未满二年 maps to CODE_NOT, the same code that null and empty text give.
        assertEquals(HourseAgeStatus.CODE_NOT, HourseAgeStatus.parse("未满二年").code);
        assertEquals(HourseAgeStatus.CODE_TWO, HourseAgeStatus.parse("满两年").code);
        assertEquals(HourseAgeStatus.CODE_NOT, HourseAgeStatus.parse(null).code);
        assertEquals(HourseAgeStatus.CODE_NOT, HourseAgeStatus.parse("").code);
    }

    @Test
    public void filterCreatorGivesFiveRegionsWithAllCodes() {
        // Five regions come back in this fixed order, each carrying all three area codes and all
        // three price codes.
        List<ListSearchBean> crawls = FilterCreator.create();
        String[] regions = {"shunyi", "changping", "tongzhou", "shijingshan", "fengtai"};
        assertEquals(regions.length, crawls.size());
        for (int i = 0; i < regions.length; i++) {
            assertEquals(regions[i], crawls.get(i).regionName);
            assertEquals("a1a2a3", crawls.get(i).areaFilter);
            assertEquals("P1P2P3", crawls.get(i).priceFilter);
        }
    }
}
