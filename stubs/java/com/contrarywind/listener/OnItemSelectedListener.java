// Stand-in for the OnItemSelectedListener of the com.contrarywind wheelview library (no registry
// here serves it): told when the user has brought a new row of a WheelView to rest in its middle.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    /** index is the adapter index of the row now selected. */
    void onItemSelected(int index);
}
