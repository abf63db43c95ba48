package com.obvazo.lab.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址智能解析工具类
 * 支持从复合地址字符串中自动提取手机号、姓名、省市区县、详细地址等信息
 *
 * 使用示例：
 * String rawAddress = "张三 13800138000 广东省深圳市南山区科技园腾讯大厦";
 * AddressInfo info = new AddressParser().parse(rawAddress);
 * System.out.println(info);
 */
public class AddressParser {

    // 手机号正则
    private static final String PHONE_REGEX = "1[3-9]\\d{9}";

    // 省份列表（可扩展）
    private static final Map<String, List<String>> PROVINCE_CITY_MAP = new HashMap<String, List<String>>();
    static {
        // 直辖市
        List<String> beijing = new ArrayList<String>();
        beijing.add("北京市");
        // Keys are short province names without the 省 suffix. extractRegion stores the key itself,
        // so the result says 广东 even when the input says 广东省.
        PROVINCE_CITY_MAP.put("北京", beijing);

        List<String> shanghai = new ArrayList<String>();
        shanghai.add("上海市");
        PROVINCE_CITY_MAP.put("上海", shanghai);

        List<String> guangdong = new ArrayList<String>();
        guangdong.add("广州市");
        guangdong.add("深圳市");
        guangdong.add("珠海市");
        guangdong.add("佛山市");
        PROVINCE_CITY_MAP.put("广东", guangdong);
    }

    /**
     * 解析结果对象
     */
    public static class AddressInfo {
        private String phone;      // 手机号
        private String name;       // 收货人姓名
        private String province;   // 省份
        private String city;       // 城市
        private String district;   // 区县
        private String detailAddress; // 详细地址

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        public String getProvince() { return province; }
        public void setProvince(String province) { this.province = province; }

        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }

        public String getDistrict() { return district; }
        public void setDistrict(String district) { this.district = district; }

        public String getDetailAddress() { return detailAddress; }
        public void setDetailAddress(String detailAddress) { this.detailAddress = detailAddress; }

        @Override
        public String toString() {
            return String.format(
                    "AddressInfo{phone='%s', name='%s', province='%s', city='%s', district='%s', detailAddress='%s'}",
                    phone, name, province, city, district, detailAddress
            );
        }
    }

    /**
     * 解析地址：依次提取手机号、姓名、省市区，剩余部分作为详细地址
     */
    public AddressInfo parse(String rawAddress) {
        // Null or blank input returns null rather than an empty AddressInfo. smartParse has no
        // such check.
        if (rawAddress == null || rawAddress.trim().isEmpty()) return null;
        // The phone number is cut out first, because the name match is anchored at the start and
        // must see the name there.
        AddressInfo info = new AddressInfo();

        // 提取手机号
        String address = extractPhone(rawAddress, info);

        // 提取姓名（地址开头的汉字）
        address = extractName(address, info);

        // 提取省市区
        address = extractRegion(address, info);

        info.setDetailAddress(address.trim());

        return info;
    }

    /**
     * 提取手机号
     */
    private String extractPhone(String address, AddressInfo info) {
        Pattern phonePattern = Pattern.compile(PHONE_REGEX);
        Matcher matcher = phonePattern.matcher(address);
        if (matcher.find()) {
            String phone = matcher.group();
            info.setPhone(phone);
            // replace removes every occurrence of the matched digits, not only the first. The
            // pattern is unanchored, so it can also match eleven digits inside a longer run of
            // digits.
            address = address.replace(phone, "").trim();
        }
        return address;
    }

    /**
     * 提取收货人姓名（通常在地址开头）
     */
    private String extractName(String address, AddressInfo info) {
        // 常见姓名模式：2-4个汉字
        Pattern namePattern = Pattern.compile("^(?:(?!" + String.join("|", PROVINCE_CITY_MAP.keySet()) + ")[\\u4e00-\\u9fa5]){2,4}");
        // The match takes up to four Han characters and stops before a province key, so the name
        // comes out alone when a non-Han character such as a space or a province follows it.
        Matcher matcher = namePattern.matcher(address);
        if (matcher.find()) {
            String name = matcher.group();
            // 验证是否真的是姓名（排除地名）
            if (!isRegionKeyword(name)) {
                // A candidate containing any region keyword is rejected whole. In that case name
                // stays null and the address is left unchanged.
                info.setName(name);
                address = address.substring(name.length()).trim();
            }
        }
        return address;
    }

    /**
     * 检查是否是地域关键字
     */
    private boolean isRegionKeyword(String text) {
        String[] keywords = {"省", "市", "区", "县", "北京", "上海", "广州", "深圳"};
        for (String keyword : keywords) {
            // This is a plain substring test, so a candidate containing any one of these
            // characters counts as a place.
            if (text.contains(keyword)) return true;
        }
        return false;
    }

    /**
     * 提取省市区
     */
    private String extractRegion(String address, AddressInfo info) {
        // 检查省份
        for (String province : PROVINCE_CITY_MAP.keySet()) {
            // HashMap order decides which key is tried first. The first key found in the address
            // wins and ends the search.
            if (address.contains(province)) {
                info.setProvince(province);
                // Every occurrence of the province key, with its 省 suffix, is removed, so the
                // district search below sees the address without it. The city is looked for in the
                // full address, as a 直辖市's city (北京市) contains its key (北京).
                String full = address;
                address = address.replace(province + "省", "").replace(province, "").trim();

                // 检查城市，未匹配到城市时不再提取区县
                List<String> cities = PROVINCE_CITY_MAP.get(province);
                for (String city : cities) {
                    // Only the first listed city found is used. If none is found, city and
                    // district stay null.
                    if (full.contains(city)) {
                        info.setCity(city);
                        address = full.replace(city, "").replace(province + "省", "").replace(province, "").trim();

                        // 提取区县（以"区"、"县"或"市"结尾）
                        Pattern districtPattern = Pattern.compile("[\\u4e00-\\u9fa5]{2,}(区|县|市)");
                        // The match starts at the first Han character of a run and, being greedy,
                        // extends to the last 区, 县 or 市 in that run.
                        Matcher matcher = districtPattern.matcher(address);
                        if (matcher.find()) {
                            String district = matcher.group();
                            info.setDistrict(district);
                            address = address.replace(district, "").trim();
                        }
                        return address;
                    }
                }
                return address;
            }
        }
        return address;
    }

    /**
     * 智能解析 - 根据关键字和分隔符识别
     */
    public AddressInfo smartParse(String rawAddress) {
        // There is no null check here, so a null input throws from the matcher.
        AddressInfo info = new AddressInfo();

        // 1. 提取手机号
        Pattern phonePattern = Pattern.compile(PHONE_REGEX);
        Matcher phoneMatcher = phonePattern.matcher(rawAddress);
        if (phoneMatcher.find()) {
            info.setPhone(phoneMatcher.group());
            rawAddress = rawAddress.replace(phoneMatcher.group(), "");
        }

        // 2. 按分隔符分割（支持：空格、逗号、全角逗号）
        String[] parts = rawAddress.split("[，, ]");
        // 3. 尝试识别姓名（通常在前面，2-4个汉字，不包含省市区关键字）
        for (String part : parts) {
            // Adjacent separators give empty parts, which the length check skips. The first
            // qualifying part wins, and every occurrence of it is removed.
            if (part.length() >= 2 && part.length() <= 4 && isChineseName(part)) {
                info.setName(part);
                rawAddress = rawAddress.replace(part, "");
                break;
            }
        }

        // 4. 识别省市区
        info.setProvince(extractProvince(rawAddress));
        // Province, city and district are all read from the same string. A city or district match
        // stops at a 省 or 市 before it, so it does not include the province or the city.
        info.setCity(extractCity(rawAddress));
        info.setDistrict(extractDistrict(rawAddress));

        // 5. 提取详细地址（剩余部分）
        String detailAddress = removeRegionKeywords(rawAddress, info);
        info.setDetailAddress(cleanAddress(detailAddress));

        return info;
    }

    /**
     * 判断是否是中文姓名
     */
    private boolean isChineseName(String text) {
        return text.matches("^[\\u4e00-\\u9fa5]{2,4}$") &&
                !text.contains("省") && !text.contains("市") &&
                !text.contains("区") && !text.contains("县");
    }

    /**
     * 提取省份
     */
    private String extractProvince(String address) {
        // These are full names with their suffix, and only names in this array are recognised.
        // When several appear, array order decides which one is returned.
        String[] provinces = {
                "北京市", "上海市", "天津市", "重庆市",
                "河北省", "山西省", "辽宁省", "吉林省", "黑龙江省",
                "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省",
                "河南省", "湖北省", "湖南省", "广东省", "海南省",
                "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省",
                "台湾省"
        };

        for (String province : provinces) {
            if (address.contains(province)) {
                return province;
            }
        }
        return null;
    }

    /**
     * 提取城市
     */
    private String extractCity(String address) {
        // The match starts after the last 省 or 市 before the city, so the province is not part of
        // the city.
        Pattern cityPattern = Pattern.compile("[\\u4e00-\\u9fa5&&[^省市]]{2,}市");
        Matcher matcher = cityPattern.matcher(address);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * 提取区县
     */
    private String extractDistrict(String address) {
        // Like the city match, this starts after the last 省 or 市 before it, so preceding province
        // or city text is not included.
        Pattern districtPattern = Pattern.compile("[\\u4e00-\\u9fa5&&[^省市]]{2,}(区|县)");
        Matcher matcher = districtPattern.matcher(address);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * 移除省市区关键字
     */
    private String removeRegionKeywords(String address, AddressInfo info) {
        if (info.getProvince() != null) {
            // Removal runs in the order province, city, district. Once an earlier removal changes
            // the text, a later value that overlapped it is no longer found and stays in the
            // detail address.
            address = address.replace(info.getProvince(), "");
        }
        if (info.getCity() != null) {
            address = address.replace(info.getCity(), "");
        }
        if (info.getDistrict() != null) {
            address = address.replace(info.getDistrict(), "");
        }
        return address;
    }

    /**
     * 清理地址字符串
     */
    private String cleanAddress(String address) {
        // 去除标点符号、多余空格
        address = address.replaceAll("[，,。]", " ");
        // Commas and full stops are turned into spaces first, and then runs of whitespace collapse
        // to a single space.
        address = address.replaceAll("\\s+", " ");
        return address.trim();
    }

    // ========== 测试代码 ==========
    public static void main(String[] args) {
        AddressParser parser = new AddressParser();
        String[] testCases = {
                "张三 13800138000 广东省深圳市南山区科技园腾讯大厦",
                "李四 13912345678 北京市朝阳区建国门外大街1号国贸大厦",
                "王五 15888889999 上海市浦东新区世纪大道100号",
                "赵六 13700001111 广东省广州市天河区体育西路123号",
                "小明 18812345678 杭州市西湖区文三路90号东部软件园"
        };

        System.out.println("=== 地址解析测试 ===\n");

        for (String testCase : testCases) {
            System.out.println("原始地址: " + testCase);
            // Only smartParse is exercised by these cases, not parse.
            AddressInfo info = parser.smartParse(testCase);
            System.out.println("解析结果: " + info);
            System.out.println();
        }
    }
}
