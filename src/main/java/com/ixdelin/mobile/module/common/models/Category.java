/*
 * Gson-mapped, Serializable category with id, name, parent id and optional secondary entries;
 * hasSecond reports whether a second level exists.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {


    @SerializedName("mallObjectId")
    private String mallObjectId;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("secondaryCount")
    private int secondaryCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    @SerializedName("parent")
    private int parent;
    @SerializedName("secondary")
    private List<Object> objects;



    public String getMallObjectId() {
        return mallObjectId;
    }

    public boolean hasSecond(){
        // Since && binds tighter than ||, this reads as (list non-null and non-empty) or
        // secondaryCount non-zero. A null list with secondaryCount 3 gives true, and an empty list
        // with count 0 gives false. The null check keeps size() from being called on null.
        return objects != null && objects.size()!=0 || secondaryCount != 0;
    }
}
