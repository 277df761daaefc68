// Stands in for the barista tab bar's ANTabBarItem (com.nbt.oss.barista, not served here).
package com.nbt.oss.barista.tabs;

public class ANTabBarItem {

    private final String name;
    private final String slug;

    public ANTabBarItem(String name, String slug) {
        this.name = name;
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
