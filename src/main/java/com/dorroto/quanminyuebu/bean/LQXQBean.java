/*
 * Holds one claim on a red packet for LQXQAdapter. Unlike the string amounts in the other record
 * beans, money is a double, and the adapter formats it to two decimals itself.
 */
package com.dorroto.quanminyuebu.bean;

/**
 * 领取详情：谁领了红包
 */
public class LQXQBean {
    private double money;
    private String name;
    private String open_time;
    private String img;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
