/*
 * Indexes an ordered list of path parts two ways: position to name, and name to the PathPart that
 * carries its JSON value. A value set by position can then be read back by position or by name.
 * The two maps must stay in step, because each lookup by position goes through the name.
 */
package tenx.common.utils.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tenx.common.utils.Snippets;

public class PathPartInfo {
	
	HashMap<String, PathPart> _nameBasedInfo;
	HashMap<Integer, String> _indexedBasedInfo;
	
	public PathPartInfo(List<PathPart> pathParts) 
	{
		Snippets.ThrowIfNullOrEmptyCollection(pathParts, "pathParts cannot be null or empty!");
		_indexedBasedInfo = new HashMap<Integer, String>();
		_nameBasedInfo = new HashMap<String, PathPart>();
		int index = 0;
		for(PathPart pp : pathParts)
		{
			_indexedBasedInfo.put(index, pp.getName());
			// With duplicate names the later part wins here, so for parts "a","a" both positions 0
			// and 1 resolve to the second part.
			_nameBasedInfo.put(pp.getName(), pp);
			index++;
		}
	}
	
	public int numberOfPathParts() {
		return _indexedBasedInfo.size();
	}
	
	/**
	 * Replaces the Key at the given 'index' with the 'newKey' passed!<br/>
	 * Note: There will be no replacement made to the old key present in the PathPart
	 * in the case where given 'index' is not found!!!
	 * 
	 * @param index
	 *            : position of the key to be replaced!
	 * @param newKey
	 */
	public void replaceKeyAt(int index, String newKey) {
		String old = _indexedBasedInfo.get(index);
		if (old != null) {
			// The part is fetched before the old name is removed so it can be filed under the new
			// name; if newKey already names another part, that part is displaced.
			PathPart p = _nameBasedInfo.get(old);
			_nameBasedInfo.remove(old);
			_indexedBasedInfo.put(index, newKey);
			_nameBasedInfo.put(newKey, p);
		}
	}
	
	public JsonNode getJson(String pathPart)
	{
		JsonNode n = null;
		if (_nameBasedInfo.containsKey(pathPart)) {
			n = _nameBasedInfo.get(pathPart).getValue();
		}
		return n;
	}
	
	public String getPathPartName(int index) {
		String name = null;
		if (_indexedBasedInfo.containsKey(index)) {
			name = _indexedBasedInfo.get(index);
		}
		return name;
	}
	
	public JsonNode getJsonAtPathPart(int index) {
		JsonNode n = null;
		if (_indexedBasedInfo.containsKey(index)) {
			String name = _indexedBasedInfo.get(index);
			n = getJson(name);
		}
		return n;
	}
	
	public JsonNode getLastPathPartJson() {
		JsonNode n = null;
		// The constructor rejects an empty list, so keys run 0 to n-1 and this picks n-1; for
		// three parts, index 2.
		int last = Collections.max(_indexedBasedInfo.keySet());
		n = getJsonAtPathPart(last);
		return n;
	}
	
	public PathPart get(int index) {
		PathPart p = null;
		if (_indexedBasedInfo.containsKey(index)) {
			String name = _indexedBasedInfo.get(index);
			p = _nameBasedInfo.get(name);
		}
		return p;
	}
	
	public void setValue(int index, JsonNode value) {
		Snippets.ThrowIfNull(value, "value cannot be null!");
		if (_indexedBasedInfo.containsKey(index)) {
			String name = _indexedBasedInfo.get(index);
			PathPart pp = _nameBasedInfo.get(name);
			pp.setValue(value);
		}
	}
	
}
