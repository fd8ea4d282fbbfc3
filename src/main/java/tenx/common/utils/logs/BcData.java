/*
 * Builds a JSON object tree in _root and fills it through typed put methods for strings, numbers,
 * booleans, string lists and integer lists, each stored under a non-empty key; getJsonNode,
 * getString and getInt read values back. Each public method except toString does its work inside a
 * try block, and any exception it catches is logged through the Tracer made at construction and
 * then rethrown. The put methods cast _root to ObjectNode, so they only work while the root is a
 * JSON object. toString serializes the tree, and Tracer's breadcrumb methods place that text in
 * the logging context.
 */
package tenx.common.utils.logs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

import tenx.common.utils.Snippets;

/**
 * This class is responsible for providing capability to add json data into the
 * breadcrumb log message.
 *
 */
public class BcData {
	
	/**
	 * Passed to the Tracer so every error line carries this class name in its prefix.
	 */
	private static final String _className = "BcData";
	
	/**
	 * Holds all the data. The one-argument constructor makes it an empty object; the JSON
	 * constructor takes whatever readTree parses, so input such as "[1,2]" gives an array root and
	 * later puts fail with ClassCastException.
	 */
	private JsonNode _root;
	/**
	 * Used by the list puts to create the array nodes they store.
	 */
	private ObjectMapper _mapper = new ObjectMapper();
	private Tracer _t;
	
	public BcData(String appName) {
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		_mapper = new ObjectMapper();
		_root = _mapper.createObjectNode();
		_t = new Tracer(appName,_className);
	}
	
	/**
	 * readTree throws on malformed text before _t is assigned, so a parse failure reaches the
	 * caller without being logged.
	 */
	public BcData(String json, String appName) throws JsonProcessingException, IOException {
		Snippets.ThrowIfNullOrEmptyString(json, "json cannot be null or empty !");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		_mapper = new ObjectMapper();
		_root = _mapper.readTree(json);
		_t = new Tracer(appName,_className);
	}
		
	/**
	 * Uses set, which replaces any existing value under key; unlike the typed puts there is no
	 * duplicate check and no overwrite flag.
	 */
	public void putJsonNode(String key, JsonNode node) {
		final String my_name = "putJsonNode";
		try {
			Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty !");
			Snippets.ThrowIfNull(node, "node cannot be null");
			// Rejects a MissingNode, for example one obtained from path() on an absent key, so
			// absence is never stored as a value.
			Snippets.ThrowIfMissingNode(node, "node cannot be missing node");
			((ObjectNode)_root).set(key, node);			
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
	public JsonNode getJsonNode(String key) {
		final String my_name = "getJsonNode";
		try {
			Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty !");
			// path() returns a MissingNode rather than null for an absent key, which the next
			// check turns into an exception. An explicit JSON null is a NullNode, so it is
			// returned as is.
			JsonNode n = _root.path(key);
			Snippets.ThrowIfMissingNode(n, key+"is missing !");
			return n;
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}		
	}
	
	public void putString(String key, String value) {
		putString(key, value, false);
	}
	
	/**
	 * With overwrite false, any existing entry, even one holding JSON null, makes the call throw
	 * IllegalStateException. Example: putString("a","x") then putString("a","y") throws; with
	 * overwrite true "a" ends as "y".
	 */
	public void putString(String key, String value, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or empty!");
			if(overwrite) {
				((ObjectNode)_root).remove(key);
				((ObjectNode)_root).put(key,value);
			} else {
				JsonNode n = _root.path(key);
				if(!n.isMissingNode()) {
					throw new IllegalStateException("key : "+key+" is already present !");
				}
				((ObjectNode)_root).put(key, value);
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
	
	public void putInteger(String key, int value) {
		putInteger(key, value, false);
	}
	
	/**
	 * Same presence and overwrite rules as putString, applied to an int value.
	 */
	public void putInteger(String key, int value, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or empty!");
			if(overwrite) {
				((ObjectNode)_root).remove(key);
				((ObjectNode)_root).put(key,value);
			} else {
				JsonNode n = _root.path(key);
				if(!n.isMissingNode()) {
					throw new IllegalStateException("key : "+key+" is already present !");
				}
				((ObjectNode)_root).put(key, value);
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public void putLong(String key, long value) {
		putLong(key, value, false);
	}
	
	/**
	 * Same presence and overwrite rules as putString, applied to a long value.
	 */
	public void putLong(String key, long value, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or empty!");
			if(overwrite) {
				((ObjectNode)_root).remove(key);
				((ObjectNode)_root).put(key,value);
			} else {
				JsonNode n = _root.path(key);
				if(!n.isMissingNode()) {
					throw new IllegalStateException("key : "+key+" is already present !");
				}
				((ObjectNode)_root).put(key, value);
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public void putBoolean(String key, boolean value) {
		putBoolean(key, value, false);
	}
	
	/**
	 * Same presence and overwrite rules as putString, applied to a boolean value.
	 */
	public void putBoolean(String key, boolean value, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or empty!");
			if(overwrite) {
				((ObjectNode)_root).remove(key);
				((ObjectNode)_root).put(key,value);
			} else {
				JsonNode n = _root.path(key);
				if(!n.isMissingNode()) {
					throw new IllegalStateException("key : "+key+" is already present !");
				}
				((ObjectNode)_root).put(key, value);
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public void putStringList(String key, List<String> vals) {
		putStringList(key, vals, false);
	}
	
	/**
	 * The presence check runs before any removal, so a rejected call leaves the tree unchanged.
	 * With overwrite true the old entry is removed before the list is read, so a null vals list
	 * throws after that removal.
	 */
	public void putStringList(String key, List<String> vals, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or mepty !");
			JsonNode n = _root.path(key);
			if(!n.isMissingNode() && !overwrite) {
				throw new IllegalStateException("key : "+key+" is already present !");
			}
			if(overwrite) {
				((ObjectNode)_root).remove(key);
			}			
			// Elements are copied in list order; an empty list stores an empty JSON array.
			ArrayNode arr = _mapper.createArrayNode();
			for(String v:vals) {
				arr.add(v);
			}
			((ObjectNode)_root).set(key, arr);				
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}	
	
	public void putIntList(String key, List<Integer> vals) {
		putIntList(key, vals, false);
	}
	
	/**
	 * Same rules as putStringList, storing Integer elements.
	 */
	public void putIntList(String key, List<Integer> vals, boolean overwrite) {
		final String my_name = "putBcData";
		try {
			Snippets.ThrowIfNullOrEmptyString(key,"key cannot be null or mepty !");
			JsonNode n = _root.path(key);
			if(!n.isMissingNode() && !overwrite) {
				throw new IllegalStateException("key : "+key+" is already present !");
			}
			if(overwrite) {
				((ObjectNode)_root).remove(key);
			}			
			ArrayNode arr = _mapper.createArrayNode();
			for(Integer v:vals) {
				arr.add(v);
			}
			((ObjectNode)_root).set(key, arr);				
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public String getString(String key) {
		final String my_name = "getString";
		try {
			// get() returns null for an absent key, so the check below rejects both a missing key
			// and a non-text value; key itself is not validated here.
			JsonNode n = _root.get(key);
			Snippets.ThrowIfNotTextualValueNode(n,key+"not found or textual !");
			return n.asText();
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public int getInt(String key) {
		final String my_name = "getString";
		try {
			JsonNode n = _root.get(key);
			Snippets.ThrowIfNotNumericValueNode(n,key+"not found or numeric value !");
			// asInt truncates a fractional number, so a stored 3.9 returns 3.
			return n.asInt();
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}		
	}
	
	@Override
	public String toString() {
		// This is the text Tracer.breadcrumb stores in the MDC under JSON.
		return _root.toString();
	}
	
}
