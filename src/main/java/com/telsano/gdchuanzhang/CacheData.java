/*
 * Holds process-wide mutable state reached through static fields: the signed-in user's or
 * company's info, lists cached from server responses, and fixed tables of bracket labels and file
 * extensions. Three of the lists start null and exist only after initCacheData has run, while the
 * others are created empty when the class loads.
 */
package com.telsano.gdchuanzhang;

import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseDynRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseRongUser;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheData {

    /**
     * Starts as "User", the same text as Constants.TYPE_USER, so a fresh process counts as that
     * type until this field is reassigned.
     */
    public static String userType = "User";

    public static ResponseUserInfo.UserInfo userInfo;
    public static ResponseCompanyInfo.CompanyInfo companyInfo;

    public static List<ResponseTimebase.Timebase> timebase = new ArrayList<>();
    public static List<ResponseRecruitment.Recruitment> recruitment = new ArrayList<>();
    public static List<ResponseRongUser.RongUser> rongUser = new ArrayList<>();
    /**
     * These three stay null until initCacheData runs, so any list call on them before that throws
     * NullPointerException.
     */
    public static List<ResponseDynRecruitment.DynamicRecruitment> dynamicRecruitment;
    public static List<ResponseUserInfo.UserInfo> personal;
    public static List<ResponseCompanyInfo.CompanyInfo> company;
    /**
     * Bracket labels in ascending order; inserting a bracket shifts the position of every later
     * entry.
     */
    public static final String[] ARRAY_COMPANYSIZE = new String[]{"20人以下", "20-99人", "100-199人", "200-499人", "500-999人", "1000-9999人", "10000人以上"};
    public static final String[] ARRAY_SALARY = new String[]{"0-100", "101-200", "201-500", "501-1000", "1001-1500", "1500以上"};

    /**
     * Extensions are lowercase and have no leading dot.
     */
    public static final String[] ARRAY_VIDEO = new String[]{"mp4", "3gp", "mpg", "m4v", "flv", "mov", "avi", "rmvb", "mkv", "wmv"};
    public static final String[] ARRAY_IMAGE = new String[]{"png", "jpg", "jpeg", "gif", "bmp"};

    /**
     * Replaces the three lists with new empty ones and drops their earlier contents; code still
     * holding an old list keeps seeing the old one.
     */
    public static void initCacheData() {
        dynamicRecruitment = new ArrayList<>();
        personal = new ArrayList<>();
        company = new ArrayList<>();
    }
}
