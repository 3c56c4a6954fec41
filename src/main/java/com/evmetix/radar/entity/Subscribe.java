package com.evmetix.radar.entity;

/**
 * Plain holder for one row of the subscribe table: a subscribed company and its calendar event.
 */
public class Subscribe 
{
	private int cid;
	private int eventId;
    
	public int getCid() 
	{
		return cid;
	}
	public void setCid(int cid) 
	{
		this.cid = cid;
	}
	public int getEventId() 
	{
		return eventId;
	}
	public void setEventId(int eventId) 
	{
		this.eventId = eventId;
	}
}
