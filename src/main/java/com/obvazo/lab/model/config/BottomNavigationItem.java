/*
 * Holds one bottom-navigation entry: an int id and four strings, set only by the constructor and
 * read through getters, with no setters.
 */
package com.obvazo.lab.model.config;

public class BottomNavigationItem {

    private int id;
    private String name;
    private String checked;
    private String unchecked;
    private String tag;
    /**
     * Arguments are stored as given, without null checks.
     */
    public BottomNavigationItem(int id,String name,String checked,String unchecked,String tag){
        this.id =id;
        this.name = name;
        this.checked = checked;
        this.unchecked = unchecked;
        this.tag = tag;
    }

    public int getId(){return id;}
    public String getName(){return name;}
    public String getChecked(){return checked;}

    public String getUnchecked() {
        return unchecked;
    }
    public String getTag(){return tag;}
}
