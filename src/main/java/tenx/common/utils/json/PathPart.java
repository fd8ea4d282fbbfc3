package tenx.common.utils.json;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang3.StringUtils;

import tenx.common.utils.Snippets;

public class PathPart {

	private PathPartType _type;
	

	private String _name;
	private Integer _index = null;
	private JsonNode _value = null;
	
	/**
	 * Parses one segment of a Json path into name, type and index. The [*] case must be tested
	 * before the numeric case, because the numeric pattern accepts digits only.
	 */
	public PathPart(String pathPart) {
		//----------------------------------------------------------
		// CASE-1: array object & 'name' NOT empty & 'all array objects' will be fetched
		// 		Example: "access[*]"
		//----------------------------------------------------------
		if (Snippets.regexMatchFound(".*\\[[\\*]\\]$", pathPart)) {
			_type = PathPartType.Array_Object;
			pathPart = StringUtils.removeEnd(pathPart, "[*]");
			_name = pathPart;
		}
		//----------------------------------------------------------
		// CASE-2: array object & 'name' NOT empty & a specific object in the array will be fetched
		// 		Example: "access[2]"
		//----------------------------------------------------------
		else if (Snippets.regexMatchFound(".*\\[[0-9]+\\]$", pathPart)) {
			String index = StringUtils.substringBetween(pathPart, "[", "]");
			_index = Integer.parseInt(index);
			int leftBracketIdx = pathPart.indexOf('[');
			//Note: This substrings the field name!!!
			_name = pathPart.substring(0, leftBracketIdx);
			_type = PathPartType.Array_Object;
		}
		//----------------------------------------------------------
		// CASE-3: a regex enclosed in angle brackets
		// SYNTAX <regex> e.g. <o(l){2}>
		//----------------------------------------------------------
		else if (Snippets.regexMatchFound("^<.*>$", pathPart)) {
			pathPart = StringUtils.removeEnd(pathPart, ">");
			// strip removes every leading and trailing '<', so "<<a>" becomes "a".
			pathPart = StringUtils.strip(pathPart, "<");
			_name = pathPart;
			_type = PathPartType.Regex_Object;
			// -1 marks a non-array part; for the [*] case the index stays null instead.
			_index = -1;
		}
		//----------------------------------------------------------
		// CASE-4: Key value pair matched on simple text; Not an array type!
		// SYNTAX e.g. "reckon"
		//----------------------------------------------------------
		else {
			_name = pathPart;
			_type = PathPartType.KeyValue_Object;
			_index = -1;
		}
	}
	
	public PathPartType getType() {
		return _type;
	}

	public String getName() {
		return _name;
	}

	public Integer getIndex() {
		return _index;
	}

	public JsonNode getValue() {
		return _value;
	}

	public void setValue(JsonNode _value) {
		this._value = _value;
	}
}
