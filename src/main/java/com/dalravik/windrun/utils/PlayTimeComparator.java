package com.dalravik.windrun.utils;

import com.dalravik.windrun.bean.MyDataFile;

import java.util.Comparator;

public class PlayTimeComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        MyDataFile user0 = (MyDataFile) arg0;
        MyDataFile user1 = (MyDataFile) arg1;

        int flag = -Integer.parseInt(user0.getPlaytime()) + Integer.parseInt(user1.getPlaytime());
        return flag;
    }
}
