package com.obvazo.lab.model.user;

/**
 * 个人中心服务菜单; the name selects the screen.
 */
public class CenterMenu {

    private String name;
    private String pic;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
