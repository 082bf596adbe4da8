/*
 * Holds one fuel record as ready-to-show text: its row id plus the station, date, time, price,
 * quantity, total and mileage strings. The adapter fills these strings already formatted and
 * copies them straight into a row's views. Each value is a plain field behind a getter and setter
 * pair that does no checks or conversion.
 */
package com.galrovel.carmaintenance;

public class FuelDataProvider {
    /**
     * The row id kept as text; the adapter passes it to Integer.parseInt before it queries or
     * deletes the row, so it must hold only digits.
     */
    private String itemId;
    private String itemGasStation;
    private String itemDate;
    private String itemTime;
    private String itemPrice;
    private String itemQuantity;
    private String itemTotal;
    private String itemMileage;

    public String getId() {
        return itemId;
    }
    public void setId(String id) {
        itemId = id;
    }

    String getItemDate() {
        return itemDate;
    }
    void setItemDate(String date) {
        itemDate = date;
    }

    String getItemTime() {
        return itemTime;
    }
    void setItemTime(String time) {
        itemTime = time;
    }

    String getItemTotal() {
        return itemTotal;
    }
    void setItemTotal(String total) {
        itemTotal = total;
    }

    String getItemPrice() {
        return itemPrice;
    }
    void setItemPrice(String price) {
        itemPrice = price;
    }

    String getItemQuantity() {
        return itemQuantity;
    }
    void setItemQuantity(String quantity) {
        itemQuantity = quantity;
    }

    String getItemGasStation() {
        return itemGasStation;
    }
    void setItemGasStation(String gasStation) {
        itemGasStation = gasStation;
    }

    String getItemMileage() {
        return itemMileage;
    }
    void setItemMileage(String mileage) {
        itemMileage = mileage;
    }
}
