/*
 * Holds the settings of one configurable component as a plain bean: a name, an id, a timestamp, a
 * ComponentSetUp and a set of sub-configuration objects, each reached only through its own getter
 * and setter pair. No method reads or checks any field other than its own, so any mix of these
 * objects may be filled or left null, and no call order is required; callers decide which ones
 * matter for a given component.
 */
package com.obvazo.lab.model.config;

public class ComponentConfig {

    private String name;
    /**
     * Holds the cname and tabVal for this component; stays null until setSetUp is called.
     */
    private ComponentSetUp setUp;
    private String id;
    /**
     * Primitive long, so an unset timestamp reads as 0 rather than null; it changes only through
     * setTimestamp.
     */
    private long timestamp;
    /**
     * This object-typed field and the ones after it start as null and change only through their
     * setters, so any of their getters may return null.
     */
    private GoodsListConfig goodsList;
    private HotWords hotWords;
    private SwiperConfig swiperConfig;
    private LrConfig lrConfig;
    private MenuConfig menuConfig;
    private BgStyle bgStyle;
    private TabConfig tabConfig;
    private ShowLimitTemp showLimitTemp;
    private PicStyle picStyle;

    /**
     * Returns the mbConfig field declared further down; Java lets a method use a field that is
     * declared later in the class body.
     */
    public MbConfig getMbConfig() {
        return mbConfig;
    }

    public void setMbConfig(MbConfig mbConfig) {
        this.mbConfig = mbConfig;
    }

    /**
     * Declared after its accessors, unlike the other fields; where a field is declared has no
     * effect on the getter and setter that use it.
     */
    private MbConfig mbConfig;
    private BgColor bgColor;
    private UpConfig upConfig;
    private DownConfig downConfig;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ComponentSetUp getSetUp() {
        return setUp;
    }

    public void setSetUp(ComponentSetUp setUp) {
        this.setUp = setUp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public GoodsListConfig getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(GoodsListConfig goodsList) {
        this.goodsList = goodsList;
    }

    public HotWords getHotWords() {
        return hotWords;
    }

    public void setHotWords(HotWords hotWords) {
        this.hotWords = hotWords;
    }

    public SwiperConfig getSwiperConfig() {
        return swiperConfig;
    }

    public void setSwiperConfig(SwiperConfig swiperConfig) {
        this.swiperConfig = swiperConfig;
    }

    public LrConfig getLrConfig() {
        return lrConfig;
    }

    public void setLrConfig(LrConfig lrConfig) {
        this.lrConfig = lrConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public void setMenuConfig(MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
    }

    public BgStyle getBgStyle() {
        return bgStyle;
    }

    public void setBgStyle(BgStyle bgStyle) {
        this.bgStyle = bgStyle;
    }

    public TabConfig getTabConfig() {
        return tabConfig;
    }

    public void setTabConfig(TabConfig tabConfig) {
        this.tabConfig = tabConfig;
    }

    public ShowLimitTemp getShowLimitTemp() {
        return showLimitTemp;
    }

    public void setShowLimitTemp(ShowLimitTemp showLimitTemp) {
        this.showLimitTemp = showLimitTemp;
    }

    public PicStyle getPicStyle() {
        return picStyle;
    }

    public void setPicStyle(PicStyle picStyle) {
        this.picStyle = picStyle;
    }

    public BgColor getBgColor() {
        return bgColor;
    }

    public void setBgColor(BgColor bgColor) {
        this.bgColor = bgColor;
    }

    public UpConfig getUpConfig() {
        return upConfig;
    }

    public void setUpConfig(UpConfig upConfig) {
        this.upConfig = upConfig;
    }

    public DownConfig getDownConfig() {
        return downConfig;
    }

    public void setDownConfig(DownConfig downConfig) {
        this.downConfig = downConfig;
    }
}
