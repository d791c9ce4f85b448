package com.brinevan.cozzia.bean;

/**
 * One wheel entry: its index and the text the wheel shows.
 */
public class Data {
    private int id;
    private String name;

    public Data(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The wheel shows this text; the picker reports the list position, not id.
     */
    public String getName() {
        return name;
    }
}
