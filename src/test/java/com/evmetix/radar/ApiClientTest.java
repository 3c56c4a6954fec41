/*
 * Sends real MyHttpPost requests under Robolectric to the server that host.api provides. Each
 * answer is checked through JsonParse, and host.api's recorded devices, subscriptions, favourites
 * and view counts show whether the request reached the server. The parameters come from Tools
 * statics set in setUp and before each call.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.Tools;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: MyHttpPost's eight request types against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() {
		// The Tools statics persist across tests in the same JVM, so every test starts from these
		// values.
		Tools.mcode = Host.MCODE;
		Tools.lat = 31.2304f;
		Tools._long = 121.4737f;
		Tools.pageid2 = 1;
		Tools.pageid5 = 1;
	}

	@Test
	public void eachTypeReachesTheServerAndReturnsItsAnswer() throws Exception {
		assertEquals(0, new JSONObject(MyHttpPost._httpPost(Tools.type[1], 1)).getInt("result"));
		assertTrue(host.api.devices.containsKey(Host.MCODE));

		assertEquals(10, JsonParse.parseMessage(MyHttpPost._httpPost(Tools.type[2], 1)).size());

		// Tools.cid picks the company. Subscribing twice gives 0 and then 1, so a repeated
		// subscription is answered with 1.
		Tools.cid = 3;
		assertEquals(0, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[3], 1)));
		assertEquals(1, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[3], 1)));
		List<com.evmetix.radar.entity.ListItem> mine = JsonParse.parseMessage(MyHttpPost._httpPost(Tools.type[5], 1));
		assertEquals(3, mine.size());
		assertEquals(11, mine.get(0).getMid());
		assertEquals("百汇商场", JsonParse.parseCompany(MyHttpPost._httpPost(Tools.type[6], 1)).get(0).getCompanyItem()
				.getCom_name());
		// Unsubscribing follows the same 0-then-1 pattern, and afterwards the device's
		// subscription set is empty.
		assertEquals(0, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[4], 1)));
		assertEquals(1, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[4], 1)));
		assertTrue(host.api.subscriptions.get(Host.MCODE).isEmpty());

		Tools.id = 4;
		// Tools.id 4 raises favourite 4's count to 1, and the type[8] request with Tools.mid 5
		// raises message 5's view count to 1.
		assertEquals(0, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[7], 1)));
		assertEquals(1, (int) host.api.favorites.get(4));
		Tools.mid = 5;
		assertEquals(0, JsonParse.parseCollect(MyHttpPost._httpPost(Tools.type[8], 1)));
		assertEquals(1, (int) host.api.viewTimes.get(5));
	}

	@Test
	public void anUnreachableServerGivesNull() throws Exception {
		// With the server stopped, the request returns null instead of throwing.
		host.api.stop();
		assertNull(MyHttpPost._httpPost(Tools.type[2], 1));
	}
}
