package com.evtaro.desktoppet.data;

/**
 * One row of the BatteryDays table: the charges of one day (yyyy-MM-dd), counted as normal,
 * full (charged to full) and over (over-charged).
 */
public class BatteryDay {
    public int id;
    public String date;
    public int total;
    public int over;
    public int normal;
    public int full;
    public int status;
}
