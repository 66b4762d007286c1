package com.lordavan.piechart.maker.utils;

import com.lordavan.piechart.maker.data.ItemValue;

import java.util.ArrayList;

/**
 * 
 * This interface must be implemented for building pie chart
 */

public interface GraphicInterface {


    /**
     * This must be implemented to build a pie Chart with the array
     * list info passed by params.
     *
     * @param itemValues
     */
    public void buildPieChart(ArrayList<ItemValue> itemValues);




}
