/*
 * Holds one company's details as plain fields with paired getters and setters, and performs no
 * validation or conversion on any value.
 */
package com.evmetix.radar.entity;

/**
 * Unset fields keep Java defaults: 0 for the int counters and ids, 0.0f for the coordinates and
 * null for the strings, so a caller cannot tell an unset number from a stored zero.
 */
public class CompanyItem 
{
	/**
	 * Company identifier; 0 until setCid is called.
	 */
	private int cid;
	private String com_name;
	private String com_email;
	private int com_msgnumber;
	private int com_colnumber;
	private String com_phone;
	private int com_type;
	private String com_tag;
	private String com_introduction;
	/**
	 * Longitude and latitude are floats, which keep about seven significant digits; near 116
	 * degrees the spacing between floats is about 0.0000076, so roughly five decimal places
	 * survive.
	 */
	private float com_longite;
	private float com_latide;
	private String com_address;
	/**
	 * An int returned exactly as set; no unit or time zone is applied in this class.
	 */
	private int register_time;
	/**
	 * The getter and setter spell the field with a capital M, so bean-style tools that derive
	 * names from accessors see the property as com_Mid.
	 */
	private int com_Mid;
    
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
	public int getCom_msgnumber() 
	{
		return com_msgnumber;
	}
	public void setCom_msgnumber(int com_msgnumber) 
	{
		this.com_msgnumber = com_msgnumber;
	}
	public int getCom_colnumber() 
	{
		return com_colnumber;
	}
	public void setCom_colnumber(int com_colnumber) 
	{
		this.com_colnumber = com_colnumber;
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
	public float getCom_longite() 
	{
		return com_longite;
	}
	public void setCom_longite(float com_longite) 
	{
		this.com_longite = com_longite;
	}
	public float getCom_latide() 
	{
		return com_latide;
	}
	public void setCom_latide(float com_latide) 
	{
		this.com_latide = com_latide;
	}
	public String getCom_address() 
	{
		return com_address;
	}
	public void setCom_address(String com_address) 
	{
		this.com_address = com_address;
	}
	public int getRegister_time() 
	{
		return register_time;
	}
	public void setRegister_time(int register_time)
	{
		this.register_time = register_time;
	}
	public int getCom_Mid() 
	{
		return com_Mid;
	}
	public void setCom_Mid(int com_Mid) 
	{
		this.com_Mid = com_Mid;
	}
	
}
