package com.sylavel.app.home.shake.theme_00006;

public class ConfigXml {
	public String mCategory; // this String variable will be ico, dock,
								// template and bg.
	
	public ConfigXml() {
		
	}
	/**
	 * Copies the category reference, which is the only field.
	 */
	public ConfigXml(ConfigXml configXml) {
		this.mCategory = configXml.mCategory;
	}
	
	public String getCategory() {
		return mCategory;
	}
	public void setCategory(String category) {
		mCategory = category;
	}
}
