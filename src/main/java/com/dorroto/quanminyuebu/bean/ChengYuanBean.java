/*
 * Holds one group member's display name and avatar address, read by ChengyuanAdapter for each row.
 */
package com.dorroto.quanminyuebu.bean;

/**
 * 约步成员
 */
public class ChengYuanBean {
    private String name;
    private String img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
