package tenx.common.utils.json;

/**
 * Enumeration to hold type of the json uri part in a full fledged json uri.
 */
public enum PathPartType {

	Array_Object,
	KeyValue_Object,
	Regex_Object
	
}
