/*
 * Wraps a list of Integer ids, stored by reference as passed in.
 */
package com.obvazo.lab.entity.request;

import java.util.List;

public class MoveCollectionRequest {

    private List<Integer> ids;

    public MoveCollectionRequest(List<Integer> ids) {
        this.ids = ids;
    }
}
