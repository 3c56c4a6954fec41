/*
 * Turns server JSON replies into entity objects. Each list parser reads the top-level result,
 * treats 0 as success, walks the info array and builds one entity per element. It also reparses
 * that element's company field as its own JSON object to fill a CompanyItem. parseCollect reads a
 * single integer from info instead. Missing fields fall back to the org.json opt defaults: 0 for
 * ints, empty text for strings and NaN for doubles.
 */
package com.evmetix.radar.utils;

import com.evmetix.radar.entity.Collect;
import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回的json消息
 * 
 */
public class JsonParse {

	// 解析活动明细列表
	public static ArrayList<ListItem> parseMessage(String totalJsonString) {
		// The list is created before the checks but is returned only on success. Every failure
		// path returns null, not an empty list.
		ArrayList<ListItem> tList = new ArrayList<ListItem>();
		// 判断是否请求到数据
		if (totalJsonString == null)
			return null;
		try {
			JSONObject jsonTotal = new JSONObject(totalJsonString);
			// 判断result,result=0；说明请求成功
			int result = jsonTotal.optInt("result");
			if (result != 0)
				return null;

			// If info is missing or is not an array, the result is null and the parse ends.
			JSONArray jsonArray = jsonTotal.optJSONArray("info");

			// 对json数组进行解析；
			if (jsonArray == null)
				return null;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);

				ListItem listItem = new ListItem();

				// optDouble gives NaN for a missing long, and the float cast keeps it NaN.
				listItem.setLongite((float) json.optDouble("long"));
				listItem.setAddress(json.optString("address"));
				listItem.setMcontent(json.optString("content"));
				listItem.setCover(json.optString("cover"));
				listItem.setCreate_cid(json.optInt("create_cid"));
				listItem.setCreate_time(json.optInt("create_time"));
				listItem.setCreate_uid(json.optInt("create_uid"));
				listItem.setExpire_time(json.optInt("expire_time"));
				// The server's id field becomes the local mid.
				listItem.setMid(json.optInt("id"));
				listItem.setView_times(json.optInt("view_times"));
				listItem.setIntroduction(json.optString("introduction"));
				listItem.setLatite((float) json.optDouble("lat"));
				listItem.setStart_time(json.optInt("start_time"));
				listItem.setTag(json.optString("tag"));
				listItem.setType(json.optInt("type"));
				listItem.setDistance(json.optInt("distance"));

				// 解析商家数据
				JSONObject js = new JSONObject(json.optString("company"));

				CompanyItem companyItem = new CompanyItem();

				companyItem.setCom_address(js.optString("address"));
				companyItem.setCid(js.optInt("cid"));
				companyItem.setCom_introduction(js.optString("introduction"));
				companyItem.setCom_latide((float) js.optDouble("lat"));
				companyItem.setCom_longite((float) js.optDouble("long"));
				companyItem.setCom_colnumber(js.optInt("collect_number"));
				companyItem.setCom_tag(js.optString("tag"));
				companyItem.setCom_type(js.optInt("type"));
				companyItem.setCom_email(js.optString("email"));
				companyItem.setCom_msgnumber(js.optInt("message_number"));
				companyItem.setCom_name(js.optString("name"));
				companyItem.setCom_phone(js.optString("phone"));
				companyItem.setRegister_time(js.optInt("register_time"));

				listItem.setCompanyItem(companyItem);

				// 将信息传入实体
				tList.add(listItem);
			}

		} catch (JSONException e) {
			// Any parse error, including bad company text in a single element, yields null for the
			// entire list.
			e.printStackTrace();
			return null;
		}
		return tList;
	}

	// 解析收藏和取消收藏，result为0时返回info
	public static int parseCollect(String totalJsonString) {
		// 0 is returned both for a non-zero result and for a parse failure, so these cannot be
		// told from a real info of 0. For example, {"result":0,"info":5} gives 5 and
		// {"result":1,"info":5} gives 0.
		int info = 0;
		try {
			JSONObject json = new JSONObject(totalJsonString);
			int result = json.optInt("result");
			if (result == 0) {
				info = json.optInt("info");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	// 解析我的关注列表
	public static ArrayList<Collect> parseCompany(String totalJsonString) {
		// Same checks as parseMessage: null input, a non-zero result or a missing info array each
		// give null.
		ArrayList<Collect> cList = new ArrayList<Collect>();
		// 判断是否请求到数据
		if (totalJsonString == null)
			return null;
		try {
			JSONObject jsonTotal = new JSONObject(totalJsonString);
			// 判断result,result=0；说明请求成功
			int result = jsonTotal.optInt("result");
			if (result != 0)
				return null;

			JSONArray jsonArray = jsonTotal.optJSONArray("info");

			// 对json数组进行解析；
			if (jsonArray == null)
				return null;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);

				Collect collect = new Collect();

				collect.setCid(json.optInt("cid"));
				collect.setCollect_time(json.optInt("collect_time"));
				// collectid, collect_time and uid describe the follow record itself; the
				// merchant's own data comes from the nested company object below.
				collect.setCollectid(json.optInt("collectid"));
				collect.setMcode(json.optString("mcode"));
				collect.setMobile(json.optString("mobile"));
				collect.setUid(json.optInt("uid"));

				// 解析商家数据
				JSONObject js = new JSONObject(json.optString("company"));

				CompanyItem companyItem = new CompanyItem();

				companyItem.setCom_address(js.optString("address"));
				companyItem.setCid(js.optInt("cid"));
				companyItem.setCom_introduction(js.optString("introduction"));
				companyItem.setCom_latide((float) js.optDouble("lat"));
				companyItem.setCom_longite((float) js.optDouble("long"));
				companyItem.setCom_colnumber(js.optInt("collect_number"));
				companyItem.setCom_tag(js.optString("tag"));
				companyItem.setCom_type(js.optInt("type"));
				companyItem.setCom_email(js.optString("email"));
				companyItem.setCom_msgnumber(js.optInt("message_number"));
				companyItem.setCom_name(js.optString("name"));
				companyItem.setCom_phone(js.optString("phone"));
				companyItem.setRegister_time(js.optInt("register_time"));

				collect.setCompanyItem(companyItem);

				cList.add(collect);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The method sets the list to null instead of returning early, so the single return
			// below yields null after any parse error.
			cList = null;
		}
		return cList;
	}

}
