// Stand-in for the economy server's item: a catalog entry with its name, user data and the goods it holds.
package com.meldelix.sdk.economy.model;

import java.util.Arrays;
import java.util.List;

public class Item {
    public final String id;
    private final String name;
    private final String xData;
    public final List<String> goods;

    public Item(String id, String name, String xData, String... goods) {
        this.id = id;
        this.name = name;
        this.xData = xData;
        this.goods = Arrays.asList(goods);
    }

    public String getName() {
        return name;
    }

    public String getXData() {
        return xData;
    }
}
