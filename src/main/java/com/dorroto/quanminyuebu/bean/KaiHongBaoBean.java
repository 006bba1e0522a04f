/*
 * Holds one unopened red packet for KaiHongBaoAdapter. The sender name, amount text and avatar
 * address are displayed; id is not read by the adapter.
 */
package com.dorroto.quanminyuebu.bean;

/**
 * 收到的未拆红包
 */
public class KaiHongBaoBean {
    private String money;
    private String name;
    private String img;
    private int id;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
