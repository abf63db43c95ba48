// Stand-in for the WheelAdapter interface of the com.contrarywind wheelview library (no registry
// here serves it): the data source a WheelView shows, with just the members the app uses.
package com.contrarywind.adapter;

public interface WheelAdapter {

    /** Number of rows the wheel can show. */
    int getItemsCount();

    /** The row at index; the wheel shows its toString(). */
    Object getItem(int index);

    /** Index of the row equal to o, or -1 when there is none. */
    int indexOf(Object o);
}
