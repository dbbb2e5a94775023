/*
 * Holds the forum enums; a DisplayMode's name travels to the server as the posts call's mode
 * field.
 */
package com.wellaren.context;

public final class ForumEnums {
	/** Which posts of a user a list shows: the topics started, or the replies. */
	public enum DisplayMode {
		StartedBy, RepliedBy
	}
}
