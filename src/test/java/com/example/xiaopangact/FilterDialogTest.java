/*
 * Tests util.Filter_dialog on its own, hosted by the Loading activity and without a backend. Every
 * dialog in a test writes into the same map. options builds JSON rows of id and name, prices gives
 * seven price bands, show opens a dialog for a key and lays out its rows, and pick taps a row and
 * requires the dialog to close. With the key min-max a pick sets priceMin and priceMax instead of
 * the key.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiaopangact.util.Filter_dialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** util.Filter_dialog: a list of options; a pick writes its id under the caller's key and closes. */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty map and a
	 * new host.
	 */
	private final Activity host = Robolectric.buildActivity(Loading.class).setup().get();
	private final Map<String, String> map = new HashMap<String, String>();

	@Test
	public void aPickWritesItsIdUnderTheKeyAndCloses() throws Exception {
		JSONArray types = options(0, "全部", 149, "讲座", 150, "赛事");
		Filter_dialog dialog = show(types, "seTypeId");
		ListView lv = (ListView) dialog.findViewById(R.id.dialog_lv);
		assertEquals("赛事", ((TextView) lv.getChildAt(2).findViewById(R.id.fabu_sin)).getText().toString());
		assertEquals(0xFFFFE082, ((ColorDrawable) lv.getChildAt(0).findViewById(R.id.fabu_sin).getBackground()).getColor());
		pick(dialog, 1);
		// The id 149 is written as the string 149.
		assertEquals("149", map.get("seTypeId"));
		// changing one's mind: cancel writes nothing
		dialog = show(types, "seTypeId");
		dialog.findViewById(R.id.dialog_quxiao).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("149", map.get("seTypeId"));
		pick(show(types, "seTypeId"), 0);
		assertTrue(map.containsKey("seTypeId"));
		// 全部 with id 0 keeps the key with a null value, so the key is cleared rather than removed.
		assertNull(map.get("seTypeId"));
		pick(show(prices(), "min-max"), 2);
		assertEquals("500", map.get("priceMin"));
		assertEquals("1000", map.get("priceMax"));
		// The 500-1000 band gives priceMin 500 and priceMax 1000, and min-max itself is never
		// stored.
		assertFalse(map.containsKey("min-max"));
	}

	@Test
	public void priceBoundsOpenEndsAndRowsItCannotRead() throws Exception {
		pick(show(prices(), "min-max"), 6);
		assertEquals("3000", map.get("priceMin"));
		// The open-ended 3000以上 band sets only the lower bound and leaves priceMax null.
		assertNull(map.get("priceMax"));
		pick(show(prices(), "min-max"), 0);
		assertTrue(map.containsKey("priceMin"));
		assertNull(map.get("priceMin"));
		// 不限 with id 0 writes both bounds as keys with null values.
		assertNull(map.get("priceMax"));
		map.put("priceMin", "1000");
		pick(show(options(7, "其他"), "min-max"), 0);
		// A row that is not one of the bands, such as id 7 其他, leaves the bounds as they were:
		// priceMin keeps the 1000 put there by hand.
		assertEquals("1000", map.get("priceMin"));
		JSONArray noId = new JSONArray().put(new JSONObject().put("name", "坏行"));
		pick(show(noId, "seTypeId"), 0);
		// A row without an id writes nothing, not even the key.
		assertFalse(map.containsKey("seTypeId"));
	}

	private static JSONArray prices() throws JSONException {
		return options(0, "不限", 1, "500以下", 2, "500-1000", 3, "1000-1500", 4, "1500-2000", 5, "2000-3000", 6, "3000以上");
	}

	/**
	 * idName alternates ids and names, and the ids go in as numbers here.
	 */
	private static JSONArray options(Object... idName) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < idName.length; i += 2)
			a.put(new JSONObject().put("id", idName[i]).put("name", idName[i + 1]));
		return a;
	}

	private Filter_dialog show(JSONArray data, String key) {
		Filter_dialog dialog = new Filter_dialog(host, R.style.dialog, data, map, key);
		dialog.show();
		// populateItems lays out the rows so getChildAt works here and in pick.
		shadowOf((ListView) dialog.findViewById(R.id.dialog_lv)).populateItems();
		return dialog;
	}

	private static void pick(Filter_dialog dialog, int position) {
		ListView lv = (ListView) dialog.findViewById(R.id.dialog_lv);
		lv.performItemClick(lv.getChildAt(position), position, position);
		assertFalse(dialog.isShowing());
	}
}
