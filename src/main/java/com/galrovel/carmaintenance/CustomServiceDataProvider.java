/*
 * Plain holder for one custom service entry: an id, a title, a last and a next date as text, plus
 * an interval and a change distance as integers. The setters only store values, so callers decide
 * their meaning and format.
 */
package com.galrovel.carmaintenance;

public class CustomServiceDataProvider {

    private String itemId, itemTitle, itemDate, itemNextDate;
    /**
     * Both stay 0 until their setters run.
     */
    private int itemInterval, itemChangeKm;

    public String getId() {
        return itemId;
    }

    public void setId(String id) {
        this.itemId = id;
    }

    String getItemTitle() {
        return itemTitle;
    }

    void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    String getItemNextDate() {
        return itemNextDate;
    }

    void setItemNextDate(String itemNextDate) {
        this.itemNextDate = itemNextDate;
    }

    String getItemDate() {
        return itemDate;
    }

    void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }

    int getItemChangeKm() {
        return itemChangeKm;
    }

    void setItemChangeKm(int itemChangeKm) {
        this.itemChangeKm = itemChangeKm;
    }

    int getItemInterval() {
        return itemInterval;
    }

    void setItemInterval(int itemInterval) {
        this.itemInterval = itemInterval;
    }
}
