/*
 * ListAdapter passes a vehicle id as plate, with 1 or 0 for selection.
 */
package com.galravio.company.net;

/**
 * A vehicle row or a group row was tapped in a list.
 */
public interface SelectReslut {
    void result(String plate, int checkMonitor);

    void result(String tag, String groupName, int checkMonitor);
}
