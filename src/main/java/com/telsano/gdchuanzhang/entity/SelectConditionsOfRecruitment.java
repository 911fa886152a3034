package com.telsano.gdchuanzhang.entity;

import java.io.Serializable;

/**
 * Filter of the recruitment search, passed as the "condition" extra from the select screen to
 * the result screen. The select screen sets -1 for
 * an unrestricted salary or area.
 */
public class SelectConditionsOfRecruitment implements Serializable { // 招聘筛选条件
    /**
     * Start and end of the period, in seconds.
     */
    public long startTime, endTime;
    /**
     * salary is a salary bracket index and unit its unit (1 hour, 2 day, 3 month).
     */
    public int salary, unit;
    /**
     * area1 is the province id, area2 the city id (the province id when it has no cities).
     */
    public int area1, area2;
    /**
     * Comma-separated tag ids.
     */
    public String tag;
}
