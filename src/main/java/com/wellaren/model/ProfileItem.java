/*
 * ForumManager fills one ProfileItem per entry of a profile's custom fields.
 */
package com.wellaren.model;

/** One name and value row of a profile or statistics card. */
public class ProfileItem {
	public String name;
	public String value;
}
