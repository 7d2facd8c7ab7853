package com.lanraria.insmscollection.bean;

/**
 * A row of the navigation drawer: its name and its drawable resource icon.
 */
public class CategoryListRow {

    String categoryName;
    int iconId;

    public CategoryListRow(String categoryName, int iconId) {
        this.categoryName = categoryName;
        this.iconId = iconId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getIconId() {
        return iconId;
    }
}
