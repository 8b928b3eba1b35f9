/*
 * Sorts MyDataFile items by playtime parsed as an integer, largest first; a non-numeric playtime
 * throws NumberFormatException.
 */
package com.dalravik.windrun.utils;

import com.dalravik.windrun.bean.MyDataFile;

import java.util.Comparator;

public class PlayTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MyDataFile record1 = (MyDataFile) o1;
        MyDataFile record2 = (MyDataFile) o2;

        return -Integer.parseInt(record1.getPlaytime()) + Integer.parseInt(record2.getPlaytime());
    }
}
