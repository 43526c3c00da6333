/*
 * Plain holder for one community comment, with public fields for fId, follower, comment text and a
 * date string.
 */
package com.almeren.cartracing.utils;

public class CommunityCommentRecord {
	public int fId;
	public String follower;
	public String comment;
	public String date;
	public CommunityCommentRecord(){}
	public CommunityCommentRecord(int fid,String fer,String ct,String dt){
		fId=fid;
		follower=fer;
		comment=ct;
		date=dt;
	}
}
