/*
 * Describes one activity with its lottery details as a Serializable bean: ids, title and content
 * text, a prize list, a picture reference, three int timestamps, a nickname and a selection count.
 * Accessors copy values in and out unchanged, so any checks on ranges or ordering must be done by
 * callers.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class Lottery implements Serializable {
    private int activeid;
    private String title;
    private String content;
    /**
     * A single String rather than a collection; any structure inside it is not parsed by this
     * class.
     */
    private String prizelist;
    private String pic;
    /**
     * addtime, starttime and endtime are int here, whereas MyDataFile keeps its addtime as a long,
     * so values moved between the two need a cast.
     */
    private int addtime;
    private int starttime;
    private int endtime;
    private String activetitle;
    private String nickname;
    private int selectcount;

    public int getActiveid() {
        return activeid;
    }

    public void setActiveid(int activeid) {
        this.activeid = activeid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrizelist() {
        return prizelist;
    }

    public void setPrizelist(String prizelist) {
        this.prizelist = prizelist;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getAddtime() {
        return addtime;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public String getActivetitle() {
        return activetitle;
    }

    public void setActivetitle(String activetitle) {
        this.activetitle = activetitle;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSelectcount() {
        return selectcount;
    }

    public void setSelectcount(int selectcount) {
        this.selectcount = selectcount;
    }
}
