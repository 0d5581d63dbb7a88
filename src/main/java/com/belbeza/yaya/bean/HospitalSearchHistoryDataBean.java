package com.belbeza.yaya.bean;

import java.util.ArrayList;

/**
 * Search keys kept in the cache as JSON, newest first. The getter returns the list itself.
 */
public class HospitalSearchHistoryDataBean {
    private ArrayList<String> searchHistoryList;

    public HospitalSearchHistoryDataBean(ArrayList<String> searchHistoryList) {
        this.searchHistoryList = searchHistoryList;
    }

    public ArrayList<String> getSearchHistoryList() {
        return searchHistoryList;
    }
}
