/*
 * Carries a file's bytes, its file name and a separate name, through public fields or chaining
 * setters.
 */
package com.selrerel.spcmobile2.model.vo;

public class PostFileVO {

    public byte[] fileBytes;

    public String fileName;

    public String name;

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * here.
     */
    public PostFileVO setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
        return this;
    }

    public PostFileVO setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public PostFileVO setName(String name) {
        this.name = name;
        return this;
    }
}
