/*
 * Carries one message record as a Serializable bean: a user id, an activity id and title, an audit
 * number with its text, a start time, a level and a type string. Every accessor stores or returns
 * its value unchanged, with no validation or defaults beyond Java's zero and null.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

/**
 * 手机消息实体
 *
 */
public class AppMessage implements Serializable {

    private int userid;
    private int activeid;
    private String activetitle;
    private int audit;
    private int starttime;
    private int level;
    private String auditmessage;
    /**
     * Unlike the numeric fields above, type is kept as a String, so comparisons on it are textual.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getActiveid() {
        return activeid;
    }

    public void setActiveid(int activeid) {
        this.activeid = activeid;
    }

    public String getActivetitle() {
        return activetitle;
    }

    public void setActivetitle(String activetitle) {
        this.activetitle = activetitle;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAuditmessage() {
        return auditmessage;
    }

    public void setAuditmessage(String auditmessage) {
        this.auditmessage = auditmessage;
    }
}
