package com.obvazo.lab.model.user;

/**
 * 海报
 */
public class Banner {

    private String pic;

    public String getPic() {
        return pic;
    }
}
