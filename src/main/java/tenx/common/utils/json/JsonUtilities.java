/*
 * Parses JSON text with Jackson into tree nodes and accepts only a root object. The array form
 * parses each string in order, so one invalid entry fails the whole call.
 */
package tenx.common.utils.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import tenx.common.utils.Snippets;

public class JsonUtilities {

	private JsonUtilities() {
	}
	
	public static JsonNode getJsonNode(String json) throws Exception {
		Snippets.ThrowIfNullOrEmptyString(json, "'json' string cannot be null or empty! It needs to be a valid Json Object!!");
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.readTree(json);
		// A valid array or scalar root such as "[1,2]" parses without error but is refused here.
		if (node.isObject()) {
			return node;
	    }
	    throw new IllegalArgumentException("'json' string did not contain a valid Json Object!");
	}
	
	public static List<JsonNode> getJsonNodes(String[] arrJsons) throws Exception {
		List<JsonNode> nodes = new ArrayList<JsonNode>();
		for (String json : arrJsons) {
			nodes.add(getJsonNode(json));
		}
		return nodes;
	}
	
}
