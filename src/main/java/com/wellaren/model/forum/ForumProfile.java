/*
 * Holds the parsed profile fields. Each is a boxed type, so a value the server left out or sent as
 * null stays null, and customFields keeps the server's order.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileItem;

import java.util.Date;
import java.util.List;

/** A user's profile as the server sent it; a null field has no row. */
public class ForumProfile {
	public String userName;
	public String avatarUrl;
	public Boolean isOnline;
	public Date lastActivity;
	public Date registerDate;
	public Integer postCount;
	public Integer followingCount;
	public Integer followerCount;
	public List<ProfileItem> customFields;
}
