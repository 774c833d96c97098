/*
 * Upload filter that ignores the file path and always returns the value fixed at construction.
 */
package com.brivovia.apmsdk.log.impl;

public class BooleanUploadFilter implements UploadFilter {
    private boolean value;

    public BooleanUploadFilter(boolean value) {
        this.value = value;
    }

    @Override
    public boolean filter(String filePath) {
        return value;
    }

}
