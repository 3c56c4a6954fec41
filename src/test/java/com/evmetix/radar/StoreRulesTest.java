/*
 * Checks the local store helpers and the JSON parsers on a Robolectric application context. A read
 * of a table holding no rows gives null, not an empty list. A delete returns how many rows it
 * removed, and a repeated delete gives 0. The parsers give null or 0 for a missing answer, a
 * nonzero result or an item without its company. Rows are built with collected() or entity setters
 * and read back through the same helper class that wrote them.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.entity.Subscribe;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.CompanyDbAccess;
import com.evmetix.radar.utils.GetDateBase;
import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MessageDbAccess;
import com.evmetix.radar.utils.SubscribeDbAccess;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the local store and of the JSON parsing that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The row's cid equals its mid and its tag is fixed at "1", so only mid and expire_time tell
	 * the inserted rows apart.
	 */
	private static MyCollected collected(int mid, int expire) {
		MyCollected row = new MyCollected();
		row.setMid(mid);
		row.setCid(mid);
		row.setTag("1");
		row.setExpire_time(expire);
		return row;
	}

	@Test
	public void collectedRowsReadNullWhenNoneAndDeleteByMidOrExpiry() {
		assertNull(CollectedDbAccess.qurey_All_ListItem(context));
		CollectedDbAccess.insertData(context, collected(7, 300));
		// The same mid is inserted twice and both rows are kept, which is why deleteCollect("7")
		// later reports 2.
		CollectedDbAccess.insertData(context, collected(7, 300));
		CollectedDbAccess.insertData(context, collected(8, 100));
		CollectedDbAccess.insertData(context, collected(9, 200));
		// The rows are read in ascending expire_time: 100 (mid 8), 200 (mid 9), then the two rows
		// at 300 (mid 7).
		List<MyCollected> byExpiry = CollectedDbAccess.qurey_All_List(context);
		assertEquals(8, byExpiry.get(0).getMid());
		assertEquals(9, byExpiry.get(1).getMid());

		// The second argument selects the row by mid. Mid 8 stays first in expiry order, so get(0)
		// reads back the go_time just set.
		CollectedDbAccess.upDate(context, 20271220, 8);
		assertEquals(20271220, CollectedDbAccess.qurey_All_List(context).get(0).getGo_time());
		assertEquals(2, CollectedDbAccess.deleteCollect(context, "7"));
		assertEquals(0, CollectedDbAccess.deleteCollect(context, "7"));
		// Deleting by expiry "100" removes mid 8. With both mid 7 rows already gone, only mid 9 is
		// left, giving a size of 1.
		assertEquals(1, CollectedDbAccess.deletetime(context, "100"));
		assertEquals(1, CollectedDbAccess.qurey_All_ListItem(context).size());
	}

	@Test
	public void companiesAndMessagesReadNullWhenNoneAndDeleteCounts() {
		assertNull(CompanyDbAccess.qurey_All_CompanyItem(context));
		assertNull(MessageDbAccess.qurey_All_ListItem(context));
		CompanyItem company = new CompanyItem();
		company.setCid(3);
		company.setCom_Mid(30);
		company.setCom_phone("02150001003");
		CompanyDbAccess.insertComDbAccess(context, company);
		ListItem message = new ListItem();
		message.setMid(30);
		message.setMcid(3);
		message.setTag("3");
		message.setMcom_name("百汇商场");
		MessageDbAccess.insertData(context, message);
		assertEquals("02150001003", CompanyDbAccess.qurey_All_CompanyItem(context).get(0).getCom_phone());
		assertEquals("百汇商场", MessageDbAccess.qurey_All_ListItem(context).get(0).getMcom_name());
		// Companies are deleted by cid ("3") and messages by mid ("30"). The second message delete
		// finds nothing and gives 0.
		assertEquals(1, CompanyDbAccess.deleteCompany(context, "3"));
		assertEquals(1, MessageDbAccess.deleteMessage(context, "30"));
		assertEquals(0, MessageDbAccess.deleteMessage(context, "30"));
	}

	@Test
	public void subscribeRowsGiveTheirStoredEventId() {
		// For a cid with no row, qurey_myCollected gives null and qurey_EventId gives 0.
		assertNull(SubscribeDbAccess.qurey_myCollected(context, 4));
		assertEquals(0, SubscribeDbAccess.qurey_EventId(context, 4));
		Subscribe row = new Subscribe();
		row.setCid(4);
		SubscribeDbAccess.insertData(context, row);
		// This stores event id 42 on the row of cid 4, which qurey_EventId then returns.
		SubscribeDbAccess.upDate_eventId(context, 42, 4);
		assertEquals(42, SubscribeDbAccess.qurey_EventId(context, 4));
		assertEquals(1, SubscribeDbAccess.deleteCollect(context, 4));
	}

	@Test
	public void oneCallersCloseLeavesAnotherCallersCursorOpen() {
		CollectedDbAccess.insertData(context, collected(5, 100));
		Cursor cursor = GetDateBase.getReadDb(context).query("collected", null, null, null, null, null, null);
		CompanyDbAccess.qurey_All_CompanyItem(context);
		CollectedDbAccess.close(context);
		cursor.moveToFirst();
		assertEquals(5, cursor.getInt(cursor.getColumnIndex("mid")));
		cursor.close();
	}

	@Test
	public void parseMessageGivesNullOnNoAnswerAFailedResultOrAMissingCompany() {
		// The cases, in order: no text gives null; result 1 gives null; an info item with no
		// company object gives null. By contrast, result 0 with an empty info array gives an empty
		// list.
		assertNull(JsonParse.parseMessage(null));
		assertNull(JsonParse.parseMessage("{\"result\":1,\"info\":[]}"));
		assertNull(JsonParse.parseMessage("{\"result\":0,\"info\":[{\"id\":1}]}"));
		assertEquals(0, JsonParse.parseMessage("{\"result\":0,\"info\":[]}").size());
		// The tag is kept as the raw string "1,3", distance is read as the int 22, and the company
		// name comes from the nested company object.
		ListItem item = JsonParse.parseMessage("{\"result\":0,\"info\":[{\"id\":1,\"tag\":\"1,3\",\"distance\":22,"
				+ "\"company\":{\"cid\":2,\"name\":\"星光影城\",\"phone\":\"2150001002\"}}]}").get(0);
		assertEquals("1,3", item.getTag());
		assertEquals(22, item.getDistance());
		assertEquals("星光影城", item.getCompanyItem().getCom_name());
	}

	@Test
	public void parseCollectGivesInfoOnlyWhenTheResultIsZero() {
		assertEquals(0, JsonParse.parseCollect("{\"result\":0,\"info\":0}"));
		assertEquals(3, JsonParse.parseCollect("{\"result\":0,\"info\":3}"));
		// A nonzero result and text that isn't JSON both give 0, the same value as an info of 0,
		// so a caller cannot tell these apart.
		assertEquals(0, JsonParse.parseCollect("{\"result\":1,\"info\":3}"));
		assertEquals(0, JsonParse.parseCollect("not json"));
	}

	@Test
	public void parseCompanyReadsTheCompanyAndGivesNullWithoutIt() {
		// One item without a company makes the whole result null.
		assertNull(JsonParse.parseCompany("{\"result\":0,\"info\":[{\"cid\":1}]}"));
		CompanyItem company = JsonParse.parseCompany("{\"result\":0,\"info\":[{\"cid\":1,"
				+ "\"company\":{\"cid\":1,\"name\":\"老街面馆\",\"introduction\":\"手工面\"}}]}").get(0).getCompanyItem();
		assertEquals("老街面馆", company.getCom_name());
		assertEquals("手工面", company.getCom_introduction());
	}
}
