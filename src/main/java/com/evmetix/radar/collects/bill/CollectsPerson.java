/*
 * Builds a fixed, ordered list of six tag entries, ids 1 to 6, each paired with a label, for
 * callers that need the full tag set.
 */
package com.evmetix.radar.collects.bill;

import com.evmetix.radar.entity.TagPerson;

import java.util.ArrayList;
import java.util.List;

public class CollectsPerson 
{
	/**
	 * Each call creates new objects and a new list, so a caller may change what it gets without
	 * affecting later calls.
	 */
	public static List<TagPerson> getCollectsPerson()
	{
		List<TagPerson> tagList = new ArrayList<TagPerson>();
		TagPerson tp = new TagPerson();
		tp.setTagId(1);
		tp.setTagName("餐饮");
		tagList.add(tp);
		TagPerson tp1 = new TagPerson();
		tp1.setTagId(2);
		tp1.setTagName("娱乐");
		tagList.add(tp1);
		TagPerson tp2 = new TagPerson();
		tp2.setTagId(3);
		tp2.setTagName("购物");
		tagList.add(tp2);
		TagPerson tp3 = new TagPerson();
		tp3.setTagId(4);
		tp3.setTagName("健美");
		tagList.add(tp3);
		TagPerson tp4 = new TagPerson();
		tp4.setTagId(5);
		tp4.setTagName("活动");
		tagList.add(tp4);
		TagPerson tp5 = new TagPerson();
		tp5.setTagId(6);
		tp5.setTagName("全部");
		tagList.add(tp5);
		return tagList;
	}
}
