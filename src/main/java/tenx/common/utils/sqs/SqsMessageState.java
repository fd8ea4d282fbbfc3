/*
 * Holds the body, id and receipt handle of one queue message on top of BaseRuntimeState. Each
 * setter validates its argument through Snippets before storing it and returns this so setters
 * chain. The getters return the fields directly with no lock check, so a field never set reads as
 * null.
 */
package tenx.common.utils.sqs;

import tenx.common.BaseRuntimeState;
import tenx.common.utils.Snippets;

public class SqsMessageState extends BaseRuntimeState{
    //------------------------------------------------------------------------------------
    private String      _message;
    private String      _receiptHandler;
    private String      _messageId;
    //------------------------------------------------------------------------------------
    public SqsMessageState setMessage(String message){
        Snippets.ThrowIfNullOrEmptyString(message,"message cannot be null or empty !");
        _message =      message;
        return this;
    }
    //------------------------------------------------------------------------------------
    public SqsMessageState setMessageId(String messageId){
        Snippets.ThrowIfNullOrEmptyString(messageId,"message cannot be null or empty !");
        _messageId =      messageId;
        return this;
    }
    //------------------------------------------------------------------------------------
    public SqsMessageState setReceiptHandler(String receiptHandler){
        // If the Snippets check throws, the field keeps whatever handle it held before.
        Snippets.ThrowIfNullOrEmptyString(receiptHandler,"message cannot be null or empty !");
        _receiptHandler =      receiptHandler;
        return this;
    }
    //------------------------------------------------------------------------------------
    public String     getReceiptHandler(){
        // Unlike the S3 getters, these reads skip throwIfNotLocked and can be called at any time.
        return _receiptHandler;
    }
    //------------------------------------------------------------------------------------
    public String     getMessage(){
        return _message;
    }
    //------------------------------------------------------------------------------------
    public String   getMessageId(){
        return _messageId;
    }
}
