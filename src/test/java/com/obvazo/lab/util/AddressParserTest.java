/*
 * Checks AddressParser on pasted text that holds a name, a mobile number and an address, with or
 * without spaces between them. parse drops the 省 from the province ('广东省' gives '广东') but keeps 市
 * on the city, and a 直辖市 such as 北京 gets '北京市' as its city, while smartParse keeps the province
 * whole. A province or city the parser doesn't know leaves the later region fields null, and blank
 * input gives null instead of an empty AddressInfo.
 */
package com.obvazo.lab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AddressParserTest {

    private final AddressParser parser = new AddressParser();

    @Test
    public void pastedAddressSplitsIntoNamePhoneRegionAndDetail() {
        AddressParser.AddressInfo info = parser.parse("张三 13800138000 广东省深圳市南山区科技园大厦");
        assertEquals("13800138000", info.getPhone());
        assertEquals("张三", info.getName());
        assertEquals("广东", info.getProvince());
        assertEquals("深圳市", info.getCity());
        assertEquals("南山区", info.getDistrict());
        assertEquals("科技园大厦", info.getDetailAddress());

        // A 直辖市's city carries the province's own name.
        info = parser.parse("王芳 13711112222 北京市海淀区学院路5号");
        assertEquals("北京", info.getProvince());
        assertEquals("北京市", info.getCity());
        assertEquals("海淀区", info.getDistrict());
        assertEquals("学院路5号", info.getDetailAddress());

        // Written without spaces, the name stops where the province starts.
        assertEquals("AddressInfo{phone='13900001111', name='李雷', province='广东', city='深圳市', district='南山区', "
                + "detailAddress='科技园大厦'}", parser.parse("李雷13900001111广东省深圳市南山区科技园大厦").toString());
    }

    @Test
    public void smartParseSplitsAContiguousRegion() {
        assertEquals("AddressInfo{phone='13800138000', name='张三', province='广东省', city='深圳市', district='南山区', "
                + "detailAddress='科技园大厦'}", parser.smartParse("张三 13800138000 广东省深圳市南山区科技园大厦").toString());
    }

    @Test
    public void provinceOutsideTheTableLeavesRegionEmpty() {
        // 浙江 isn't a known province, so the whole address, prefix included, stays in
        // detailAddress.
        AddressParser.AddressInfo info = parser.parse("李四 13912345678 浙江省杭州市西湖区文三路90号");
        assertNull(info.getProvince());
        assertNull(info.getCity());
        assertEquals("浙江省杭州市西湖区文三路90号", info.getDetailAddress());
    }

    @Test
    public void cityNotListedStopsBeforeTheDistrict() {
        // 东莞市 isn't listed under 广东, so the province is still set but neither city nor district
        // is.
        AddressParser.AddressInfo info = parser.parse("王五 15888889999 广东省东莞市南城区一路1号");
        assertEquals("广东", info.getProvince());
        assertNull(info.getCity());
        assertNull(info.getDistrict());
    }

    @Test
    public void blankInputGivesNoResult() {
        assertNull(parser.parse("  "));
    }
}
