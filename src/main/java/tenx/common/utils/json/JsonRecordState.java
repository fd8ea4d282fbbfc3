package tenx.common.utils.json;

import tenx.common.BaseRuntimeState;
import tenx.common.utils.Snippets;

/**
 * Runtime state for one Json record; the getters throw until lock() has checked that both fields
 * are set.
 */
public class JsonRecordState extends BaseRuntimeState {

	private int _recordId = -1;
	private PathPartInfo _pathPartsInfo;
	
	/**
	 * Returns the Id associated with this Json record
	 * 
	 * @return
	 */
	public int getRecordID() {
		throwIfNotLocked();
		return _recordId;
	}

	/**
	 * Sets the Id associated with this Json record; this
	 * can be overridden to take in different parameters
	 * 
	 * @param recordId
	 * @return
	 */
	public JsonRecordState setRecordID(int recordId) {
		_recordId = recordId;
		return this;
	}

	/**
	 * Returns the path parts of the Json URI associated along with the value for the each 
	 * path part
	 */
	//Note: This methods returns a mutable object!
	public PathPartInfo getPathPartsInfo() {
		throwIfNotLocked();
		return _pathPartsInfo;
	}

	public JsonRecordState setPathPartsInfo(PathPartInfo pathPartsInfo) {
		_pathPartsInfo = pathPartsInfo;
		return this;
	}
		
	@Override
	public JsonRecordState lock() {
		// This rejects a record id still at its initial -1, so setRecordID must be called with
		// zero or more before lock().
		Snippets.ThrowIfLessThan(0, _recordId);
		Snippets.ThrowIfNull(_pathPartsInfo, "'pathPartsInfo' cannot be null!");
		
		super.lock();
		return this;
	}
	
}
