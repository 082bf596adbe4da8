/*
 * Plain holder for one refuel entry. Every value except the odometer link is kept as a String, so
 * whoever fills or reads it does any formatting or parsing. getId and setId are public, while the
 * other accessors are package-private.
 */
package com.galrovel.carmaintenance;

public class RefuelDataProvider {

    private String itemDate;
    private String itemTime;
    private String itemTotal;
    private String itemPrice;
    private String itemQuantity;
    private String itemGasStation;
    private String itemMileage;
    private String itemId;
    /**
     * Stays 0 when setItemOdometerLinkRowId is never called, unlike the String fields, which stay
     * null.
     */
    private int itemOdometerLinkRowId;

    public String getId() {return itemId;}
    public void setId(String id) {this.itemId = id;}
    String getItemDate() {return itemDate;}
    void setItemDate(String date) {this.itemDate = date;}
    String getItemTime() {return itemTime;}
    void setItemTime(String time) {this.itemTime = time;}
    String getItemTotal() {return itemTotal;}
    void setItemTotal(String expense) {this.itemTotal = expense;}
    String getItemPrice() {return itemPrice;}
    void setItemPrice(String price) {this.itemPrice = price;}
    String getItemQuantity() {return itemQuantity;}
    void setItemQuantity(String quantity) {this.itemQuantity = quantity;}
    String getItemGasStation() {return itemGasStation;}
    void setItemGasStation(String gasStation) {this.itemGasStation = gasStation;}
    String getItemMileage() {return itemMileage;}
    void setItemMileage(String mileage) {this.itemMileage = mileage;}
    int getItemOdometerLinkRowId() {return itemOdometerLinkRowId;}
    void setItemOdometerLinkRowId(int rowId) {this.itemOdometerLinkRowId = rowId;}

}
