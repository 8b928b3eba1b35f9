/*
 * Serializable holder for a single int sound setting, stored and returned without range checks.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class RunSetting implements Serializable {
    /**
     * 0，1
     */
    private int runSound;

    public int getRunSound() {
        return runSound;
    }

    public void setRunSound(int runSound) {
        this.runSound = runSound;
    }

}
