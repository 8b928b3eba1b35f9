/*
 * Describes one prize as a Serializable bean with name, message, level, activity id, selection
 * count, picture reference and a saved flag; fastjson binds it to JSON through its getters and
 * setters.
 */
package com.dalravik.windrun.bean;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;

public class Prize implements Serializable {

    private String prizename;
    private String message;
    private int level;
    private int activeid;
    private int selectcount;
    private String pic;
    private boolean isSaved;

    public String getPrizename() {
        return prizename;
    }

    public void setPrizename(String prizename) {
        this.prizename = prizename;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getActiveid() {
        return activeid;
    }

    public void setActiveid(int activeid) {
        this.activeid = activeid;
    }

    public int getSelectcount() {
        return selectcount;
    }

    public void setSelectcount(int selectcount) {
        this.selectcount = selectcount;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isSaved() {
        return isSaved;
    }

    /**
     * Names the JSON key saved explicitly, so fastjson writes that key to this setter. This
     * matches the key produced from the getter isSaved() and lets the flag survive a round trip.
     */
    @JSONField(name = "saved")
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }
}
