/*
 * Holds the display values for one part entry: text fields for name, number, distance, dates and
 * next check, three warning flags, an image Uri and a no-image flag. Callers fill it through
 * setters and read it back through the matching getters.
 */
package com.galrovel.carmaintenance;

import android.net.Uri;

public class PartsDataProvider {
	/**
	 * Only the id accessors are public; the rest are package-private and reachable only from
	 * classes in this package.
	 */
	private String itemId;
	private String itemName;
	private String itemNumber;
	private String itemDistance;
	private String itemDate;
	private String itemNextCheck;
	private String itemNextCheckDate;
	/**
	 * The three warning flags start false in a new instance, and their setters can only switch
	 * them to true, never back.
	 */
	private boolean itemWarningVisible;
	private boolean itemWarningChangeKm;
	private boolean itemWarningChangeDate;
	private Uri itemImage;
	/**
	 * Set separately from itemImage, so it can disagree with whether itemImage is null.
	 */
	private boolean hasNoImage;

	public PartsDataProvider() {
		super();
	}

	public String getId() {
		return itemId;
	}

	public void setId(String item_id) {
		this.itemId = item_id;
	}

	String getItemName() {
		return itemName;
	}

	void setItemName(String item_name) {
		this.itemName = item_name;
	}

	String getItemNumber() {
		return itemNumber;
	}

	void setItemNumber(String item_number) {
		this.itemNumber = item_number;
	}

	String getItemDistance() {
		return itemDistance;
	}

	void setItemDistance(String item_dist) {
		this.itemDistance = item_dist;
	}

	String getItemDate() {
		return itemDate;
	}

	void setItemDate(String item_date) {
		this.itemDate = item_date;
	}

	String getItemNextCheck() {
		return itemNextCheck;
	}

	void setItemNextCheck(String item_next_check) {
		this.itemNextCheck = item_next_check;
	}

	String getItemNextCheckDate() {
		return itemNextCheckDate;
	}

	void setItemNextCheckDate(String item_next_check_date) {
		this.itemNextCheckDate = item_next_check_date;
	}

	boolean getItemWarningVisibility() {
		return itemWarningVisible;
	}

	/**
	 * Takes no argument and only sets the flag to true; to clear it, create a new instance.
	 */
	void setItemWarningVisibility() {
		this.itemWarningVisible = true;
	}

	boolean getItemWarningChangeHighlight() {
		return itemWarningChangeKm;
	}

	void setItemWarningChangeHighlight() {
		this.itemWarningChangeKm = true;
	}

	boolean getItemWarningDateHighlight() {
		return itemWarningChangeDate;
	}

	void setItemWarningDateHighlight() {
		this.itemWarningChangeDate = true;
	}

	Uri getItemImage() {
		return itemImage;
	}

	void setItemImage(Uri itemImage) {
		this.itemImage = itemImage;
	}

	void setNoImageState(boolean noImageState){
		this.hasNoImage = noImageState;
	}

	boolean getNoImageState(){
		return this.hasNoImage;
	}

}
