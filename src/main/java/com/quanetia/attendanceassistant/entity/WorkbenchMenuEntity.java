package com.quanetia.attendanceassistant.entity;

/**
 * An entry of the workbench menu grid: its icon (a drawable or mipmap id) and its name.
 */
public class WorkbenchMenuEntity {
    private int id;
    private String name;

    public WorkbenchMenuEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
