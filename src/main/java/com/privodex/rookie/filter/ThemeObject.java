package com.privodex.rookie.filter;

import java.util.ArrayList;

/**
 * A filter group of the editor: its name and category image, premium / review-to-unlock flags,
 * the functions its process runs in order, and its filters. filterStartIndex is its first filter's
 * index among all filters (ActionFilterController.registerThemes sets it).
 */
public class ThemeObject {

    private final String filterGroupName;
    private final String filterGroupImage;
    private final boolean premium;
    private final boolean freeReview;

    private final ArrayList<FunctionObject> functions = new ArrayList<>();
    private final ArrayList<FilterObject> filters = new ArrayList<>();

    private int filterStartIndex = 0;

    public ThemeObject(String filterGroupName, String filterGroupImage, boolean premium, boolean freeReview) {
        this.filterGroupName = filterGroupName;
        this.filterGroupImage = filterGroupImage;
        this.premium = premium;
        this.freeReview = freeReview;
    }

    public String getFilterGroupName() {
        return filterGroupName;
    }

    public String getFilterGroupImage() {
        return filterGroupImage;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isFreeReview() {
        return freeReview;
    }

    public void addFunction(FunctionObject function) {
        functions.add(function);
    }

    public void addFilter(FilterObject filter) {
        filters.add(filter);
    }

    public FilterObject getFilterAt(int index) {
        return filters.get(index);
    }

    public int getFilterCount() {
        return filters.size();
    }

    public int getFilterStartIndex() {
        return filterStartIndex;
    }

    public void setFilterStartIndex(int filterStartIndex) {
        this.filterStartIndex = filterStartIndex;
    }

    /**
     * Fresh copies of the theme's functions at their default values, for one process run.
     */
    public ArrayList<FunctionObject> copyFunctionsDefaultValue() {
        ArrayList<FunctionObject> copies = new ArrayList<>();
        for (FunctionObject function : functions) {
            copies.add(function.copyDefaultValue());
        }
        return copies;
    }
}
