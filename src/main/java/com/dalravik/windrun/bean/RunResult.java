/*
 * Holds one run result as a Serializable bean: three integer bean counts, an error code, total
 * timer and journey as Strings, and an account string. Its accessors only store and return values.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class RunResult implements Serializable {
    /**
     * addbeans, runbeans and paybeans are independent ints; nothing here keeps them in any sum
     * relation.
     */
    private int addbeans;
    private int runbeans;
    private int paybeans;
    private int errcode;
    /**
     * alltimer and alljourney are Strings, not numbers, so any arithmetic on totals needs parsing
     * first.
     */
    private String alltimer;
    private String alljourney;
    private String account;

    public int getAddbeans() {
        return addbeans;
    }

    public void setAddbeans(int addbeans) {
        this.addbeans = addbeans;
    }

    public int getRunbeans() {
        return runbeans;
    }

    public void setRunbeans(int runbeans) {
        this.runbeans = runbeans;
    }

    public int getPaybeans() {
        return paybeans;
    }

    public void setPaybeans(int paybeans) {
        this.paybeans = paybeans;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getAlltimer() {
        return alltimer;
    }

    public void setAlltimer(String alltimer) {
        this.alltimer = alltimer;
    }

    public String getAlljourney() {
        return alljourney;
    }

    public void setAlljourney(String alljourney) {
        this.alljourney = alljourney;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
