/*
 * Base for upload filters built from sub-filters; of appends one and returns this, so calls chain
 * like new AndUploadFilter().of(a).of(b).
 */
package com.brivovia.apmsdk.log.impl;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeUploadFilter implements UploadFilter {

    protected ArrayList<UploadFilter> filters=new ArrayList<UploadFilter>();
    public List<UploadFilter> getSubFilters(){
        return filters;
    }
    public CompositeUploadFilter of(UploadFilter filter){
        filters.add(filter);
        return this;
    }

}
