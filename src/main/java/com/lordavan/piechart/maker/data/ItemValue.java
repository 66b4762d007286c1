/*
 * Holds one slice of a pie chart as plain mutable fields. The no-argument constructor leaves value
 * 0, tag null, id 0 and color 0.
 */
package com.lordavan.piechart.maker.data;

/**
 * One slice of a pie chart: its value, tag, id and color.
 */
public class ItemValue {

    private float value;
    private String tag;
    /**
     * id has a getter but no setter, so only the four-argument constructor can set it.
     */
    private int id;
    private int color;

    public ItemValue() {
    }

    public ItemValue(float value, String tag, int id, int color) {
        this.value = value;
        this.tag = tag;
        this.id = id;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
