/*
 * Carries one saved chart between the database handler and the screens as plain strings: the two
 * timestamps, the title, the percentage flag, the slice data as JSON text and the thumbnail.
 */
package com.lordavan.piechart.maker.data;

/**
 * One saved pie chart, as a row of DatabaseHandler's table.
 */

public class PieChartItem {

    private String idUser;
    private String idPieChart;
    private String creationDate;
    private String modificationDate;
    private String title;
    /**
     * Kept as text. Saving with the percentage box ticked stores "1".
     */
    private String showPercentage;
    /**
     * The slices as JSON text: an object whose "items" array holds value, tag, id and color
     * entries, each written as a string.
     */
    private String json;
    /**
     * A Base64-encoded PNG. Tools.DEFAULT_PIE_CHART is stored when the chart has no slices.
     */
    private String thumb;

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getIdPieChart() {
        return idPieChart;
    }

    public void setIdPieChart(String idPieChart) {
        this.idPieChart = idPieChart;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(String showPercentage) {
        this.showPercentage = showPercentage;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
