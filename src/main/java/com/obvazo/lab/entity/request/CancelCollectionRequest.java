/*
 * Wraps a single Integer ids value, set only through the constructor.
 */
package com.obvazo.lab.entity.request;

public class CancelCollectionRequest {

    private Integer ids;

    public CancelCollectionRequest(Integer ids) {
        this.ids = ids;
    }
}
