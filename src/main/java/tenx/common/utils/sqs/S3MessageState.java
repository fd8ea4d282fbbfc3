/*
 * Extends the queue message state with the bucket name, file name and file size of a file, so one
 * object carries both the message fields and the file location. Setters validate through Snippets
 * before storing, and these getters run the inherited throwIfNotLocked check, which the parent's
 * message getters do not.
 */
package tenx.common.utils.sqs;

import tenx.common.utils.Snippets;

public class S3MessageState extends SqsMessageState {
    //------------------------------------------------------------------------------------
    private String      _bucketName;
    private String      _fileName;
    private int         _fileSize;
    //------------------------------------------------------------------------------------
    public String    getBucketName(){
        throwIfNotLocked();
        return _bucketName;
    }
    //------------------------------------------------------------------------------------
    public S3MessageState   setBucketName(String bucketName){
        // Returns S3MessageState so calls can chain, but the inherited message setters return
        // SqsMessageState, so a chain mixing both must call these file setters first.
        Snippets.ThrowIfNullOrEmptyString(bucketName,"bucketName cannot be null or empty !");
        _bucketName = bucketName;
        return this;
    }
    //------------------------------------------------------------------------------------
    public String    getFileName(){
        throwIfNotLocked();
        return _fileName;
    }
    //------------------------------------------------------------------------------------
    public S3MessageState   setFileName(String fileName){
        Snippets.ThrowIfNullOrEmptyString(fileName,"fileName canot be null or empty!");
        _fileName = fileName;
        return this;
    }
    //------------------------------------------------------------------------------------
    public int getFileSize(){
        throwIfNotLocked();
        return _fileSize;
    }
    //------------------------------------------------------------------------------------
    public void setFileSize(int fileSize){
        // Returns void, so it ends any setter chain and is best called on its own.
        Snippets.ThrowIfLessThan(0,fileSize);
        _fileSize = fileSize;
    }
}
