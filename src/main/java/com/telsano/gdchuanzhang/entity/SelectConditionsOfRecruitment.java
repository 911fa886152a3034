package com.telsano.gdchuanzhang.entity;

import java.io.Serializable;

/**
 * Filter of the recruitment search, passed as the "condition" extra from the select screen to
 * the result screen. -1 (and "-1" for tag) means no restriction.
 */
public class SelectConditionsOfRecruitment implements Serializable { // 招聘筛选条件
    /**
     * Start and end of the period, in seconds.
     */
    public long startTime, endTime;
    /**
     * salary is a salary bracket index and unit its unit (1 hour, 2 day, 3 month).
     */
    public int salary = -1, unit = -1;
    /**
     * area1 is the province id, area2 the city id (the province id when it has no cities).
     */
    public int area1 = -1, area2 = -1;
    /**
     * Comma-separated tag ids.
     */
    public String tag = "-1";
}
