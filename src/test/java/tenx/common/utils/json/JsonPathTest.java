/*
 * Tests the JSON helpers and path classes. getJsonNode accepts only JSON objects, and PathPart
 * parses a key, an indexed or starred array, or an angle-bracketed regex. PathPartInfo keeps a
 * JsonNode per path part that can be looked up by position or by name. JsonRecordState has to be
 * locked, with both a record ID and path info set, before its getters answer.
 */
package tenx.common.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.apache.commons.lang.NullArgumentException;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class JsonPathTest {

	@Test
	public void onlyJsonObjectsAreAccepted() throws Exception {
		assertEquals(1, JsonUtilities.getJsonNode("{\"a\":1}").get("a").asInt());
		// A top-level array is refused even though it is valid JSON.
		assertThrows(IllegalArgumentException.class, () -> JsonUtilities.getJsonNode("[1,2]"));
		// One non-object element makes the whole batch fail.
		assertThrows(IllegalArgumentException.class, () -> JsonUtilities.getJsonNodes(new String[] { "{}", "5" }));
		assertEquals(2, JsonUtilities.getJsonNodes(new String[] { "{}", "{\"b\":2}" }).size());
	}

	@Test
	public void pathPartsParseEachForm() {
		// "[*]" gives an array part with a null index, "[2]" gives index 2, and a plain key gives
		// -1, so these three index values tell the forms apart.
		PathPart all = new PathPart("access[*]");
		assertEquals("access", all.getName());
		assertEquals(PathPartType.Array_Object, all.getType());
		assertNull(all.getIndex());

		PathPart second = new PathPart("access[2]");
		assertEquals("access", second.getName());
		assertEquals(Integer.valueOf(2), second.getIndex());
		assertEquals(PathPartType.Array_Object, second.getType());

		// The angle brackets are stripped, and the inner pattern, parentheses and braces included,
		// is kept verbatim as the name.
		PathPart regex = new PathPart("<o(l){2}>");
		assertEquals("o(l){2}", regex.getName());
		assertEquals(PathPartType.Regex_Object, regex.getType());

		PathPart plain = new PathPart("access");
		assertEquals(PathPartType.KeyValue_Object, plain.getType());
		assertEquals(Integer.valueOf(-1), plain.getIndex());
	}

	@Test
	public void pathPartInfoAnswersByNameAndIndex() throws Exception {
		PathPartInfo info = new PathPartInfo(Arrays.asList(new PathPart("root"), new PathPart("items[1]"), new PathPart("name")));
		JsonNode value = JsonUtilities.getJsonNode("{\"v\":\"x\"}");
		info.setValue(2, value);
		// Index 9 lies beyond the three parts; the test expects no exception here and the part
		// count to stay at 3.
		info.setValue(9, value);

		assertEquals(3, info.numberOfPathParts());
		assertEquals("items", info.getPathPartName(1));
		assertEquals(Integer.valueOf(1), info.get(1).getIndex());
		// Lookup by name finds part 2's value; part 0 was never given one, so it reads as null.
		assertEquals(value, info.getJson("name"));
		assertEquals(value, info.getLastPathPartJson());
		assertNull(info.getJsonAtPathPart(0));

		// Renaming keeps the value at its position, so it is found under the new name and no
		// longer under the old one.
		info.replaceKeyAt(2, "renamed");
		assertEquals("renamed", info.getPathPartName(2));
		assertEquals(value, info.getJson("renamed"));
		assertNull(info.getJson("name"));
		assertThrows(IllegalArgumentException.class, () -> new PathPartInfo(Arrays.asList()));
	}

	@Test
	public void jsonRecordStateLocksOnlyWhenComplete() {
		PathPartInfo info = new PathPartInfo(Arrays.asList(new PathPart("a")));
		// With only path info set, locking throws IllegalArgumentException; with only a record ID
		// set, it throws commons-lang's NullArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new JsonRecordState().setPathPartsInfo(info).lock());
		assertThrows(NullArgumentException.class, () -> new JsonRecordState().setRecordID(0).lock());

		JsonRecordState state = new JsonRecordState().setRecordID(7).setPathPartsInfo(info);
		// Getters refuse with IllegalStateException until lock, which returns the state so the
		// read can chain.
		assertThrows(IllegalStateException.class, state::getRecordID);
		assertEquals(7, state.lock().getRecordID());
		assertEquals(info, state.getPathPartsInfo());
	}
}
