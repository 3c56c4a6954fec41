/*
 * Flattens a message and its company into one record. The com_* fields hold what ListItem keeps in
 * a nested CompanyItem, and go_time and eventId hold the user's own schedule for the message.
 * CollectedDbAccess stores and returns records of this type, and the favourites screen lists them.
 */
package com.evmetix.radar.entity;

/**
 * Plain holder for one row of the collected table. check marks the row for deletion on the favourites screen.
 */
public class MyCollected 
{
	private int mid;
	private String introduction;
	private String mcontent;
	private int type;
	private String tag;
	private int create_uid;
	private int create_cid;
	private int create_time;
	private int start_time;
	private int expire_time;
	/**
	 * Address of the message itself; the company's address is com_address.
	 */
	private String address;
	/**
	 * Name of a file in the app's files directory; deleting a favourite also deletes this file.
	 */
	private String cover;
	/**
	 * The tests give it the same value as mid, so each favourite stands for a company of its own.
	 */
	private int cid;
	private String com_name;
	private String com_email;
	/**
	 * May be null; calling from the detail screen then shows a toast instead of dialling.
	 * Otherwise it is dialled exactly as stored, spaces and dashes included.
	 */
	private String com_phone;
	private int com_type;
	private String com_tag;
	private String com_introduction;
	private String com_address;
	/**
	 * Scheduled date packed as year*10000 + month*100 + day: 2027-12-20 gives 20271220, shown as
	 * "日程:12/20". Zero means no schedule, and "not going" sets it back to 0.
	 */
	private int go_time;
	/**
	 * The _id of the calendar provider event made for this favourite, narrowed to int. Each save
	 * from the calendar screen overwrites it with the new event's id, and deleting the favourite
	 * or choosing "not going" removes that event.
	 */
	private int eventId;
	private boolean check;
    
	public int getMid() 
	{
		return mid;
	}
	public void setMid(int mid) 
	{
		this.mid = mid;
	}
	public String getIntroduction() 
	{
		return introduction;
	}
	public void setIntroduction(String introduction) 
	{
		this.introduction = introduction;
	}
	public String getMcontent() 
	{
		return mcontent;
	}
	public void setMcontent(String mcontent) 
	{
		this.mcontent = mcontent;
	}
	public int getType() 
	{
		return type;
	}
	public void setType(int type) 
	{
		this.type = type;
	}
	public String getTag() 
	{
		return tag;
	}
	public void setTag(String tag) 
	{
		this.tag = tag;
	}
	public int getCreate_uid() 
	{
		return create_uid;
	}
	public void setCreate_uid(int create_uid) 
	{
		this.create_uid = create_uid;
	}
	public int getCreate_cid() 
	{
		return create_cid;
	}
	public void setCreate_cid(int create_cid) 
	{
		this.create_cid = create_cid;
	}
	public int getCreate_time() 
	{
		return create_time;
	}
	public void setCreate_time(int create_time) 
	{
		this.create_time = create_time;
	}
	public int getStart_time() 
	{
		return start_time;
	}
	public void setStart_time(int start_time) 
	{
		this.start_time = start_time;
	}
	public int getExpire_time() 
	{
		return expire_time;
	}
	public void setExpire_time(int expire_time) 
	{
		this.expire_time = expire_time;
	}
	public String getAddress() 
	{
		return address;
	}
	public void setAddress(String address) 
	{
		this.address = address;
	}
	public String getCover() 
	{
		return cover;
	}
	public void setCover(String cover) 
	{
		this.cover = cover;
	}
	public int getCid() 
	{
		return cid;
	}
	public void setCid(int cid) 
	{
		this.cid = cid;
	}
	public String getCom_name() 
	{
		return com_name;
	}
	public void setCom_name(String com_name) 
	{
		this.com_name = com_name;
	}
	public String getCom_email() 
	{
		return com_email;
	}
	public void setCom_email(String com_email) 
	{
		this.com_email = com_email;
	}
	public String getCom_phone() 
	{
		return com_phone;
	}
	public void setCom_phone(String com_phone) 
	{
		this.com_phone = com_phone;
	}
	public int getCom_type() 
	{
		return com_type;
	}
	public void setCom_type(int com_type) 
	{
		this.com_type = com_type;
	}
	public String getCom_tag() 
	{
		return com_tag;
	}
	public void setCom_tag(String com_tag) 
	{
		this.com_tag = com_tag;
	}
	public String getCom_introduction() 
	{
		return com_introduction;
	}
	public void setCom_introduction(String com_introduction) 
	{
		this.com_introduction = com_introduction;
	}
	public String getCom_address() 
	{
		return com_address;
	}
	public void setCom_address(String com_address) 
	{
		this.com_address = com_address;
	}
	public int getGo_time() 
	{
		return go_time;
	}
	public void setGo_time(int go_time) 
	{
		this.go_time = go_time;
	}
	public int getEventId() 
	{
		return eventId;
	}
	public void setEventId(int eventId) 
	{
		this.eventId = eventId;
	}
	public boolean isCheck() 
	{
		return check;
	}
	public void setCheck(boolean check) 
	{
		this.check = check;
	}
}
