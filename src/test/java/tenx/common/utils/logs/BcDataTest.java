/*
 * Tests BcData as a named builder of a JSON object. Typed put methods add keys, getters read them
 * back, and toString yields compact JSON in insertion order, which the string constructor parses
 * back. A key that already exists can be replaced only by passing the overwrite flag.
 */
package tenx.common.utils.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.MissingNode;

public class BcDataTest {

	@Test
	public void valuesRoundTripAndToStringIsTheJson() throws Exception {
		BcData data = new BcData("Demo");
		data.putString("s", "text");
		data.putInteger("i", 7);
		data.putLong("l", 12345678901L);
		data.putBoolean("b", true);
		data.putStringList("names", Arrays.asList("a", "b"));
		data.putIntList("nums", Arrays.asList(1, 2));
		data.putJsonNode("node", JsonNodeFactory.instance.objectNode().put("k", "v"));

		assertEquals("text", data.getString("s"));
		assertEquals(7, data.getInt("i"));
		// The long is read back through its JsonNode, since no typed long getter is used.
		assertEquals(12345678901L, data.getJsonNode("l").asLong());
		assertEquals("v", data.getJsonNode("node").get("k").asText());
		// Keys appear in insertion order, and both list types become JSON arrays.
		assertEquals("{\"s\":\"text\",\"i\":7,\"l\":12345678901,\"b\":true,\"names\":[\"a\",\"b\"],\"nums\":[1,2],"
				+ "\"node\":{\"k\":\"v\"}}", data.toString());

		// Parsing the output and printing it again gives the identical string.
		BcData parsed = new BcData(data.toString(), "Demo");
		assertEquals(data.toString(), parsed.toString());
		assertEquals("b", parsed.getJsonNode("names").get(1).asText());
	}

	@Test
	public void repeatedKeysNeedOverwrite() throws Exception {
		// Keys loaded from parsed JSON already count as present.
		BcData data = new BcData("{\"s\":\"old\",\"i\":1}", "Demo");
		assertThrows(IllegalStateException.class, () -> data.putString("s", "new"));
		assertThrows(IllegalStateException.class, () -> data.putInteger("i", 2));
		// The clash is found by key alone, whatever the type of the new value.
		assertThrows(IllegalStateException.class, () -> data.putStringList("s", Arrays.asList("x")));
		data.putString("s", "new", true);
		// Overwriting may change a value's type: the int 1 becomes the array [3].
		data.putIntList("i", Arrays.asList(3), true);
		assertEquals("{\"s\":\"new\",\"i\":[3]}", data.toString());
	}

	@Test
	public void missingAndMistypedValuesThrow() {
		BcData data = new BcData("Demo");
		data.putInteger("i", 1);
		// An absent key, a type mismatch (an int read as a string), a MissingNode and an empty key
		// each raise IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> data.getJsonNode("absent"));
		assertThrows(IllegalArgumentException.class, () -> data.getString("i"));
		assertThrows(IllegalArgumentException.class, () -> data.putJsonNode("m", MissingNode.getInstance()));
		assertThrows(IllegalArgumentException.class, () -> data.putString("", "x"));
	}
}
