/*
 * Combines sub-filters with logical AND: it stops at the first false, and an empty list allows
 * upload.
 */
package com.brivovia.apmsdk.log.impl;

public class AndUploadFilter extends CompositeUploadFilter {

    @Override
    public boolean filter(String filePath) {
        for (UploadFilter filter : filters) {
            if (!filter.filter(filePath)) {
                return false;
            }
        }
        return true;
    }

}
