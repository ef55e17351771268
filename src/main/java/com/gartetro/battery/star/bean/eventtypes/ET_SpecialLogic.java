/*
 * Base holding the public taskId that subclasses set in their constructors.
 */
package com.gartetro.battery.star.bean.eventtypes;

public class ET_SpecialLogic {
    public int taskId;
}
