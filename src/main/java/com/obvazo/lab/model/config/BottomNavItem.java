package com.obvazo.lab.model.config;

/**
 * Immutable once built: there are no setters, so every field keeps the value passed to the
 * constructor.
 */
public class BottomNavItem {

    private int id;
    private String title;
    private String select;
    private String unselect;
    private String tag;
    public BottomNavItem(int id,String title,String select,String unselect,String tag){
        this.id =id;
        this.title = title;
        this.select = select;
        this.unselect = unselect;
        this.tag = tag;
    }

    public int getId(){return id;}
    public String getTitle(){return title;}
    public String getSelect(){return select;}

    public String getUnselect() {
        return unselect;
    }
    public String getTag(){return tag;}
}
