/*
 * Holds the details of one email (sender, subject, body, times, folder and attachments) on a
 * BaseRuntimeState. Most setters reject null, or null and empty, through Snippets before storing.
 * Some return this for chaining and others return void. The getters for count, has-attachment
 * flag, body, subject and received time first call the inherited throwIfNotLocked. The other
 * getters return their field directly.
 */
package tenx.common.utils.email;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import tenx.common.BaseRuntimeState;
import tenx.common.utils.Snippets;

public class EmailState extends BaseRuntimeState 
{
	/**
	 * Set independently of _attachments, so nothing here keeps it equal to the map's size.
	 */
	private int _attachmnetCount;
	private boolean _hasAttachment;
	/**
	 * Keyed by string, with each stream stored as given. The setter keeps the caller's map
	 * reference.
	 */
	private Map<String, InputStream>  _attachments;
	private List<String> _attachmentNames;
	private String _body;
	private String _fromAddress;
	private DateTime _receivedDateTime;
	private DateTime _sentDateTime;
	private String _folderName;
	
	private String _subject;

	public int getAttachmnetCount() {
		throwIfNotLocked();
		return _attachmnetCount;
	}

	/**
	 * Any int is accepted, including zero or negative values.
	 */
	public EmailState setAttachmnetCount(int attachmnetCount) {
		this._attachmnetCount = attachmnetCount;
		return this;
	}

	public boolean getHasAttachment() {
		throwIfNotLocked();
		return _hasAttachment;
	}

	public EmailState setHasAttachment(boolean hasAttachment) {
		this._hasAttachment = hasAttachment;
		return this;
	}

	
	public String getEmailBody() {
		throwIfNotLocked();
		return _body;
	}

	public EmailState setEmailBody(String body) {
		Snippets.ThrowIfNullOrEmptyString(body, "body cannot be null or empty !");
		this._body = body;
		return this;
	}
	
	public String  getFromAddress() {
		
		return _fromAddress;
	}
	public EmailState setFromAddress(String fromAddress) {
		Snippets.ThrowIfNullOrEmptyString(fromAddress, "fromAddress cannot be null or empty !");
		this._fromAddress = fromAddress;
		return this;
	}
	
	public String getSubject() {
		throwIfNotLocked();
		return _subject;
	}

	public EmailState setSubject(String subject) {
		Snippets.ThrowIfNullOrEmptyString(subject, "subject cannot be null or empty !");
		this._subject = subject;
		return this;
	}
	
	public DateTime getReceivedDateTime() {
		throwIfNotLocked();
		return _receivedDateTime;
	}

	public EmailState setReceivedDateTime(DateTime receivedDateTime) {
		Snippets.ThrowIfNull(receivedDateTime, "receivedDateTime cannot be null !");
		this._receivedDateTime = receivedDateTime;
		return this;
	}
	
	public Map<String, InputStream> getAttachments() {
		return _attachments;
	}
	
	public void setAttachments(Map<String, InputStream> attachments) {
		Snippets.ThrowIfNull(attachments, "attachments cannot be null !");
		_attachments = attachments;
	}
	
	public List<String> getAttachmentNames() {
		return _attachmentNames;
	}
	public void setAttachmentNames(List<String> attachmentNames) {
		// Goes through the null-or-empty-collection check, so an empty list is refused as well,
		// despite the message.
		Snippets.ThrowIfNullOrEmptyCollection(attachmentNames, "attachmentNames cannot be null !");
		_attachmentNames = attachmentNames;
	}

	public void setSentDateTime(DateTime sendDateTime) 
	{
		Snippets.ThrowIfNull(sendDateTime, "sendDateTime cannot be null !");
		this._sentDateTime = sendDateTime;
		
	}
	
	public DateTime getSentDateTime() {
		return _sentDateTime;
	}
	
	public void setFolderName(String folderName)
	{
		Snippets.ThrowIfNullOrEmptyString(folderName, "folderName cannot be null or empty !");
		_folderName = folderName;
	}
	
	public String getFolderName()
	{
		return this._folderName;
	}
}
