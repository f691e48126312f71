package com.kevin.loopview.internal;

/**
 * Wrap the core attribute of page item. 
 *
 */
public class ItemData {
	/** Url of Image in the item view */
	public String imgUrl;
	/** The redirect link of the item view */
	public String link;
	
	/**
	 * Both values are stored exactly as given.
	 */
	public ItemData(String imgUrl, String link) {
		this.imgUrl = imgUrl;
		this.link = link;
	}
}
