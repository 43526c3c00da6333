/*
 * Plain holder for one community topic, with public fields for id, raiser, topic text, a date
 * string and reply; the empty constructor leaves them at defaults.
 */
package com.almeren.cartracing.utils;

public class CommunityTopicRecord {
	public int id;
	public String raiser;
	public String topic;
	public String date;
	public int reply;
	public CommunityTopicRecord(){}
	public CommunityTopicRecord(int i,String rer,String top,String dt,int ry){
		id=i;
		raiser=rer;
		topic=top;
		date=dt;
		reply=ry;
	}
}
