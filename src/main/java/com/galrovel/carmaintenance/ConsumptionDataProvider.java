/*
 * Holds one odometer reading as display-ready values for the consumption list: odometer and fuel
 * levels arrive already formatted as text, while the linked refuel row id and the car's fuel flags
 * stay raw. FragmentConsumption creates one per database row, fills it through the setters and
 * adds it to the list its adapter is built on.
 */
package com.galrovel.carmaintenance;

public class ConsumptionDataProvider {

    private String itemId, odometer,fuel_level, fuel_level_sec,date, time;
    private int refuel_link_rowid;
    /**
     * FragmentConsumption copies both flags from the car's engine type into every record: type 1
     * sets only doubleFuel, type 2 sets both, and any other type leaves both false.
     */
    private boolean doubleFuel, cngFuel;

    String getItemId() {
        return itemId;
    }

    void setItemId(String itemId) {
        this.itemId = itemId;
    }

    String getItemOdometer() {
        return odometer;
    }

    void setItemOdometer(String odometer) {
        this.odometer = odometer;
    }

    String getItemFuelLevel() {
        return fuel_level;
    }

    void setItemFuelLevel(String fuel_level) {
        this.fuel_level = fuel_level;
    }

    String getItemFuelLevelSec() {
        return fuel_level_sec;
    }

    void setItemFuelLevelSec(String fuel_level_sec) {
        this.fuel_level_sec = fuel_level_sec;
    }

    String getItemDate() {
        return date;
    }

    void setItemDate(String date) {
        this.date = date;
        }

    String getItemTime() {
        return time;
    }

    void setItemTime(String time) {
        this.time = time;
    }

    public int getItemRefuelLinkRowId() {
        return refuel_link_rowid;
    }

    public void setItemRefuelLinkRowId(int refuel_link_rowid) {
        this.refuel_link_rowid = refuel_link_rowid;
    }

    public boolean isDoubleFuel() {
        return doubleFuel;
    }

    public void setDoubleFuel(boolean doubleFuel) {
        this.doubleFuel = doubleFuel;
    }

    public boolean isCngFuel() {
        return cngFuel;
    }

    public void setCngFuel(boolean cngFuel) {
        this.cngFuel = cngFuel;
    }
}
