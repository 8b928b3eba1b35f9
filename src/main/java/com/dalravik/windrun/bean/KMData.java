/*
 * Holds one entry of per-kilometre data as three Strings (distance, spend time and current time),
 * so no numeric parsing or unit conversion happens here; RunResultData keeps a list of these.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class KMData implements Serializable{
   
    private String distance;
    private String spend_time;
    private String curr_time;
    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getSpend_time() {
        return spend_time;
    }
    public void setSpend_time(String spend_time) {
        this.spend_time = spend_time;
    }
    public String getCurr_time() {
        return curr_time;
    }
    public void setCurr_time(String curr_time) {
        this.curr_time = curr_time;
    }
}
