/*
 * Plain holder for one reminder card. It is filled elsewhere and read by
 * RecyclerAdapterReminders.onBindViewHolder and its click handlers, which parse getId as an int
 * row id.
 */
package com.galrovel.carmaintenance;

import android.net.Uri;

public class RemindersDataProvider {

    private String itemName;
    private String itemDate;
    private String itemMode;
    private String itemDescription;
    private Uri itemImage;
    /**
     * This flag can only be raised: setItemWarningEventDate takes no argument and sets it to true,
     * so a fresh object is needed to show a date without the warning colour.
     */
    private boolean itemWarningEventDate;
    private boolean hasNoImage;
    private String itemId;

    public String getId() {return itemId;}
    public void setId(String id) {this.itemId = id;}
    String getItemName() {return itemName;}
    void setItemName(String name) {this.itemName = name;}
    String getItemDate() {return itemDate;}
    void setItemDate(String date) {this.itemDate = date;}
    String getItemMode() {return itemMode;}
    void setItemMode(String mode) {this.itemMode = mode;}
    String getItemDescription() {return itemDescription;}
    void setItemDescription(String description) {this.itemDescription = description;}
    Uri getItemImage() {return itemImage;}
    void setItemImage(Uri image) {this.itemImage = image;}
    boolean getItemWarningEventDate() {return itemWarningEventDate;}
    void setItemWarningEventDate() {this.itemWarningEventDate = true;}
    void setNoImageState(boolean noImage) {this.hasNoImage=noImage;}
    boolean getNoImageState() {return hasNoImage;}
}
