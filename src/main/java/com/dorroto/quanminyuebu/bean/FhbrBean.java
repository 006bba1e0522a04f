/*
 * A plain holder for one red packet record; FaHongBaoRecordAdapter shows name, time and money.
 */
package com.dorroto.quanminyuebu.bean;

/**
 * 红包记录（收到的 id 为 0，发出的为服务器 id）
 */
public class FhbrBean {
    private String money;
    private String name;
    private String time;
    /**
     * It stays 0 unless set, and the adapter treats 0 as a row with no details to open.
     */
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
