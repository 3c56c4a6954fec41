package com.evmetix.radar.entity;

/**
 * Plain holder for one subscription as the server lists it. click marks the company for
 * unsubscribing on the subscription management screen.
 */
public class Collect 
{
	private int cid;
	private int collect_time;
	private int collectid;
	private String mcode;
	private String mobile;
	private int uid;
	private CompanyItem companyItem;
	private boolean click;
    
	public void setCid(int cid) 
	{
		this.cid = cid;
	}
	public void setCollect_time(int collect_time) 
	{
		this.collect_time = collect_time;
	}
	public void setCollectid(int collectid) 
	{
		this.collectid = collectid;
	}
	public void setMcode(String mcode) 
	{
		this.mcode = mcode;
	}
	public void setMobile(String mobile) 
	{
		this.mobile = mobile;
	}
	public void setUid(int uid) 
	{
		this.uid = uid;
	}
	public CompanyItem getCompanyItem() 
	{
		return companyItem;
	}
	public void setCompanyItem(CompanyItem companyItem) 
	{
		this.companyItem = companyItem;
	}
	public boolean isClick() 
	{
		return click;
	}
	public void setClick(boolean click) 
	{
		this.click = click;
	}
}
