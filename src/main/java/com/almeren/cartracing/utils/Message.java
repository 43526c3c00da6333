/*
 * Holds flag, tel and content; toString labels flag 1 and 2 with a type name, leaves other flags
 * unlabelled, and puts the content on the next line.
 */
package com.almeren.cartracing.utils;

public class Message {
	public int flag;
	public String content,tel;
	public Message(int flg,String tel0,String cot){
		flag=flg;
		tel=tel0;
		content=cot;
	}
	@Override
	public String toString(){
		String type="";
		if(flag==1)
			type="结盟申请";
		else if(flag==2)
			type="客户反馈";
		return type+"\n"+content;
	}
}
