/*
 * Carries one message as JsonParse.parseMessage hands it out. SubscribeActivity shows it as a list
 * row and, on a click, copies its fields and those of companyItem into Tools statics that the
 * detail screen then reads.
 */
package com.evmetix.radar.entity;

/**
 * Plain holder for one message and the company that published it. Times are in seconds.
 */
public class ListItem 
{
	/**
	 * Message id; ApiClientTest sets Tools.mid to a message id before a type[8] request, which
	 * raises that message's view count on the server.
	 */
	private int mid;
	private String introduction;
	private String mcontent;
	private int type;
	/**
	 * Tag ids as text; favourites use comma-separated lists such as "1,3", which the tag filter
	 * matches against.
	 */
	private String tag;
	private int create_uid;
	private int create_cid;
	private int create_time;
	private int start_time;
	/**
	 * Seconds, not milliseconds. SubscribeActivity multiplies by 1000L before building a Date,
	 * because 1830000000 * 1000 would overflow an int, whose maximum is 2147483647.
	 */
	private int expire_time;
	/**
	 * Coordinates are floats, the same type as Tools.lat and Tools._long.
	 */
	private float longite;
	private float latite;
	private String address;
	private int mcid;
	private String mcom_name;
	private String cover;
	private int view_times;
	/**
	 * Shown by SubscribeActivity with a " 米" suffix, so the value is taken as metres.
	 */
	private int distance;
	/**
	 * Items shown by SubscribeActivity are expected to carry this, because its row text and its
	 * click handler read the company without a null check.
	 */
	private CompanyItem companyItem;
    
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
	public float getLongite() 
	{
		return longite;
	}
	public void setLongite(float longite) 
	{
		this.longite = longite;
	}
	public float getLatite() 
	{
		return latite;
	}
	public void setLatite(float latite) 
	{
		this.latite = latite;
	}
	public String getAddress() 
	{
		return address;
	}
	public void setAddress(String address) 
	{
		this.address = address;
	}
	public int getMcid() 
	{
		return mcid;
	}
	public void setMcid(int mcid) 
	{
		this.mcid = mcid;
	}
	public String getMcom_name() 
	{
		return mcom_name;
	}
	public void setMcom_name(String mcom_name) 
	{
		this.mcom_name = mcom_name;
	}
	public String getCover() 
	{
		return cover;
	}
	public void setCover(String cover) 
	{
		this.cover = cover;
	}
	public int getView_times() 
	{
		return view_times;
	}
	public void setView_times(int view_times) 
	{
		this.view_times = view_times;
	}
	public int getDistance() 
	{
		return distance;
	}
	public void setDistance(int distance) 
	{
		this.distance = distance;
	}
	public CompanyItem getCompanyItem() 
	{
		return companyItem;
	}
	public void setCompanyItem(CompanyItem companyItem) 
	{
		this.companyItem = companyItem;
	}
}
