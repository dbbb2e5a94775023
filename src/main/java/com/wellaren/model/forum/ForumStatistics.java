/*
 * Boxed counts filled by ForumManager.getStatistics, each null when the server omitted it.
 */
package com.wellaren.model.forum;

/** The forum's figures as the server counted them; a null field has no row. */
public class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
