/*
 * Holds an id and a name set once by the constructor; only the name can be read back.
 */
package com.solrinor.bean;

/**
 * 演示列表的条目
 */
public class BaseEntity {
    private String id;
    private String name;

    public BaseEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
