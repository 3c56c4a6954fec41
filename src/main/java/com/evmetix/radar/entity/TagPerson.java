package com.evmetix.radar.entity;

/**
 * Plain holder for one entry of the tag filter.
 */
public class TagPerson 
{
	private int tagId;
	private String tagName;
    
	public int getTagId() 
	{
		return tagId;
	}
	public void setTagId(int tagId) 
	{
		this.tagId = tagId;
	}
	public String getTagName() 
	{
		return tagName;
	}
	public void setTagName(String tagName) 
	{
		this.tagName = tagName;
	}
}
