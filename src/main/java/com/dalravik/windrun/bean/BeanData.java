/*
 * Serializable pair of integer bean counts, paybeans and runbeans, each read and written through
 * unchecked accessors.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class BeanData implements Serializable {

    private int paybeans;
    private int runbeans;

    public int getPaybeans() {
        return paybeans;
    }

    public void setPaybeans(int paybeans) {
        this.paybeans = paybeans;
    }

    public int getRunbeans() {
        return runbeans;
    }

    public void setRunbeans(int runbeans) {
        this.runbeans = runbeans;
    }

}
