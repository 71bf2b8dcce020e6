/*
 * Holds a shared date-time pattern and a small-banner ratio constant.
 */
package com.braviren.trueyoga.utils;

public interface Constants {
	
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    public static final double SMALL_BANNER_RATE = 6.4321608543396;
}
