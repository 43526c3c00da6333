/*
 * Tracks one maintenance item of a car: its mileage limit, its time interval and how much of each
 * is left. Each entry point (constructor, init, maintain, edit, updateMiles) first sets the
 * baseline date and mileage. When an interval exists it then calls updateLeftTime so leftDays and
 * timeLeftPercent are current, derives safeMiles and leftPercent, and ends in setTag. Items
 * without a mileage limit take their percentage from time, and each computed leftPercent is raised
 * to at least 5. applymark 0 marks an item not yet applied to the car, and updateMiles leaves such
 * items alone.
 */
package com.almeren.cartracing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MaintainItem {
	public int id;//维护项目ID
	public String itemName;//维护项目名称
	public int mTag;//维护项目标签  -1:待保养  0:正常  1:临时的维护
	public int lifeMiles;//使用圈数 0表示无里程限制
	public int safeMiles;//剩余安全圈数
	public int maxMiles;//最大使用里程
	public int car_code;//对应车辆存入数据库中的code
	public String car_license;//车牌号
	public float intervalYear;//维护间隔，以月为单位
	public String latestUpdatedDate;//最近更新日期
	public int latestUpdatedMiles;//最近更新里程数
	public int leftPercent;//剩余里程百分比
	public int leftDays;//剩余天数
	public String itemDetails;//保养项目详细信息
	public int timeLeftPercent;//剩余保养时间百分比
	/**
	 * Only maintain uses this; it writes today's date, which an item with an interval then
	 * replaces with lastDate.
	 */
	SimpleDateFormat format= new SimpleDateFormat("yyyy/MM/dd");
	public int applymark;//标记保养项目是否已被套装使用  0：未使用 1:已使用
	public int index;
	
	public MaintainItem(){
		 itemName = "";
	}
	public MaintainItem(int car_code, int id, String itemName, int lifeMiles, int intervalYear,
			int latestUpdatedMiles, String latestUpdatedDate, int safeMiles, int leftDays,int leftPercent, int applyMark) {
		this.car_code = car_code;
		this.id = id;
		// mTag starts at 0 and setTag runs here only when applymark is 1, so only such items can
		// come out of the constructor tagged as due.
		this.mTag = 0;
		this.itemName = itemName;
		this.lifeMiles = lifeMiles;
		this.intervalYear = intervalYear;
		this.latestUpdatedMiles = latestUpdatedMiles;
		this.latestUpdatedDate = latestUpdatedDate;
		this.safeMiles = safeMiles;
		this.leftDays = leftDays;
		this.leftPercent = leftPercent;
		this.timeLeftPercent = 0;
		this.applymark = applyMark;
		if(this.intervalYear>0)
			updateLeftTime();
		if(this.applymark ==1)
			setTag();
	}
	//针对首次添加保养项
	public void init(int lastUpdateMiles, int curMiles,int lifeMiles, String lastDate,float interval)
	{
		this.applymark = 1;
		this.mTag = 0;
		this.latestUpdatedMiles = lastUpdateMiles;
		this.lifeMiles = lifeMiles;
		this.intervalYear = interval;
		if(this.intervalYear>0)
		{
			this.latestUpdatedDate = lastDate;
			updateLeftTime();
		}
		if(this.lifeMiles !=0)
		{
			// Remaining laps are the limit minus the laps driven since the last update, floored at
			// 0; e.g. limit 5000, last 10000 and current 12000 give 3000 and 60%, while current
			// 16000 gives 0, then the floor of 5.
			this.safeMiles = this.lifeMiles - (curMiles - this.latestUpdatedMiles);
			if(this.safeMiles <0)this.safeMiles = 0;
			this.leftPercent = 100*this.safeMiles/this.lifeMiles;
		}
		else
			this.leftPercent = timeLeftPercent;
		if(this.leftPercent <5)this.leftPercent = 5;
		setTag();
	}
	//对于维护、修改、新建非维护项目之外的部分    只需更新 leftPercent，大的方面包括updateLeftTime()，setTag()
	public void maintain(int US_Now, int curMiles,int lifeMiles, String lastDate) { 
		// latestUpdatedMiles becomes curMiles, so safeMiles below counts the distance from
		// curMiles to US_Now.
		this.latestUpdatedDate = format.format(new Date());
		this.latestUpdatedMiles = curMiles;
		if(this.intervalYear>0)
		{
			this.latestUpdatedDate = lastDate;
			updateLeftTime();
		}
		if(this.lifeMiles !=0)
		{
			// The new limit is taken only when a limit already exists; an item without one stays
			// without. A new limit of 0 leaves the item without one, its share then by time.
			this.lifeMiles = lifeMiles;
			this.safeMiles = this.lifeMiles - (US_Now - this.latestUpdatedMiles);
			this.leftPercent = this.lifeMiles != 0 ? 100*this.safeMiles/this.lifeMiles : timeLeftPercent;
		}
		else
			this.leftPercent = timeLeftPercent;
		if(this.leftPercent <5)this.leftPercent = 5;
		setTag();  
	}

	//对于修改保养项
	public void edit(int US_Now, int lastUpdateMiles,int lifeMiles, String lastDate,float interval)
	{
		//只针对对于已经使用的非新添的保养项目，才能进行修改
		this.latestUpdatedMiles = lastUpdateMiles;
		this.lifeMiles = lifeMiles;
		// Only applied items (applymark above 0) or items marked -2 are recomputed, and -2 becomes
		// 1; the two fields above are set in every case.
		if(this.applymark>0||this.applymark==-2)
		{
			if(this.applymark==-2)this.applymark = 1;
			this.intervalYear = interval;
			if(this.intervalYear>0)
			{
				this.latestUpdatedDate = lastDate;
				updateLeftTime();
			}
			if(this.lifeMiles !=0)
			{
				this.safeMiles = this.lifeMiles - (US_Now - this.latestUpdatedMiles);
				if(this.safeMiles <0)this.safeMiles = 0;
				this.leftPercent = 100*this.safeMiles/this.lifeMiles;
			}
			else
				this.leftPercent = timeLeftPercent;
			if(this.leftPercent <5)this.leftPercent = 5;
			setTag();
		}
	}
	
	public void updateMiles(int US_Now) {
		// Unapplied items keep their stored values.
		if(this.applymark!=0) 
		{
			if(this.lifeMiles !=0)
			{
				this.safeMiles = this.lifeMiles - (US_Now - this.latestUpdatedMiles);
				if(this.safeMiles <0)this.safeMiles = 0;
				this.leftPercent = 100*this.safeMiles/this.lifeMiles;
			}
			else
				this.leftPercent = timeLeftPercent;
			if(this.leftPercent <5)this.leftPercent = 5;
			setTag();
		}
	}
	
	public void updateLeftTime() {
		if(this.intervalYear!=0)
		{
			Calendar tCal= Calendar.getInstance();
			Calendar tCal2=Calendar.getInstance();
			try {
				tCal.setTime(StaticValueClass.dateFormat.parse(this.latestUpdatedDate));
				// The due date is the last update plus intervalYear whole months, with any
				// fraction dropped.
				tCal.add(Calendar.MONTH, (int) this.intervalYear);
				tCal2.setTime(new Date());
				// Whole days from now to the due date, truncated, and negative once overdue; if
				// the date can't be parsed, leftDays keeps its old value.
				this.leftDays = (int) ((tCal.getTimeInMillis() - tCal2.getTimeInMillis()) / (24*3600*1000));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// e.g. an interval of 6 gives 182 days, and 91 days left gives 50 percent; an overdue
			// item gets a negative share, which the callers raise to 5.
			int tempInterval = (int)(this.intervalYear/12*365);  //维护间隔换算成天数
			this.timeLeftPercent = 100*this.leftDays/tempInterval;
		}
	}
	
	/**
	 * Whether the batch checkbox shows ticked: the user tagged the item (1) or it is due by
	 * mileage. An item due only by time stays unticked.
	 */
	public boolean isTicked() {
		return mTag == 1 || (safeMiles < 200 && mTag == -1);
	}

	public void setTag() {
		// Due (-1) when within 200 laps of a mileage limit or within 30 days of an interval;
		// otherwise 0, which also clears a user tag of 1.
		if(this.lifeMiles != 0&&this.safeMiles<200 ||this.intervalYear >0&&this.leftDays < 30)
			this.mTag = -1;
		else this.mTag = 0;
	}
 
	void cancelAndReupdateMiles(int newlastUpdatedMiles,int curMiles)
	{
		// Moves the baseline to newlastUpdatedMiles and recomputes the remaining share against
		// curMiles.
		this.latestUpdatedMiles = newlastUpdatedMiles;
		this.updateMiles(curMiles);
	}
	
	void setLifeMiles(int miles) {
		this.lifeMiles = miles;
	}

}
