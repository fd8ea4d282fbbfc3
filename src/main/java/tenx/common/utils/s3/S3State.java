/*
 * Holds the bucket name, file name and file size of one stored file on top of BaseRuntimeState.
 * Setters validate their argument through Snippets before storing it, and every getter first runs
 * the inherited throwIfNotLocked check, so values are filled in through setters and read back only
 * once that check passes.
 */
package tenx.common.utils.s3;

import tenx.common.BaseRuntimeState;
import tenx.common.utils.Snippets;

public class S3State extends BaseRuntimeState{
    //------------------------------------------------------------------------------------
    private String      _bucketName;
    private String      _fileName;
    private int         _fileSize;
    //------------------------------------------------------------------------------------
    public String    getBucketName(){
        // Reads go through the inherited lock check, while the setters never call it.
        throwIfNotLocked();
        return _bucketName;
    }
    //------------------------------------------------------------------------------------
    public S3State   setBucketName(String bucketName){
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
    public S3State   setFileName(String fileName){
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
        // Returns void, unlike the other setters, so it cannot be chained, and the value is stored
        // only after Snippets.ThrowIfLessThan returns.
        Snippets.ThrowIfLessThan(0,fileSize);
        _fileSize = fileSize;
    }
}
