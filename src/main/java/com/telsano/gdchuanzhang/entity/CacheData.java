/*
 * Keeps app-wide data in static fields that any code can read or replace, plus fixed label tables.
 * The chat list exists from class load, but the eight lists that initCacheData creates are null
 * until it runs.
 */
package com.telsano.gdchuanzhang.entity;

import java.util.ArrayList;
import java.util.List;

public class CacheData {
    /**
     * Built at class load, so it is never null at start, and initCacheData does not reset it.
     */
    public static List<ResponseChat.Chat> chat = new ArrayList<>();
    /**
     * Like area, industry, follow, fans and myInfo, this is never set by initCacheData and stays
     * null until assigned elsewhere.
     */
    public static List<ResponseTag.Tag> tag;
    public static List<ResponseArea.Area> area;
    public static List<ResponseDynLife.DynamicLife> dynamicLife, dynamicJob;
    public static List<ResponseDynRecruitment.DynamicRecruitment> dynamicRecruitment;
    public static List<ResponseDynJobwanted.DynamicJobwanted> dynamicJobwanted;
    public static List<ResponseDynProject.DynamicProject> dynamicProject;
    public static List<ResponseDynReward.DynamicReward> dynamicReward;
    public static List<ResponsePersonal.Personal> personal;
    public static List<ResponseCompany.Company> company;
    public static List<ResponseIndustryCategory.Industry> industry;
    public static List<Friend> follow, fans;
    public static ResponseMyInfo.MyInfo myInfo;

    // 初始化缓存数据
    public static void initCacheData() {
        // Assigns new empty lists instead of clearing the old ones, so code still holding an
        // earlier list keeps its contents and sees no later additions.
        dynamicLife = new ArrayList<>();
        dynamicJob = new ArrayList<>();
        dynamicJobwanted = new ArrayList<>();
        dynamicRecruitment = new ArrayList<>();
        dynamicProject = new ArrayList<>();
        dynamicReward = new ArrayList<>();
        personal = new ArrayList<>();
        company = new ArrayList<>();
    }

    // 对照表
    public static final String[] ARRAY_SEEDTIME = {"初创期", "成长期", "成熟期", "已上市"};
    /**
     * Each table maps a position to a label, so only 0 to length minus 1 is in bounds: 0-6 here,
     * 0-1 for ARRAY_SEX. Only the array references are final; the elements can still be
     * overwritten.
     */
    public static final String[] ARRAY_COMPANYSIZE = {"20人以下", "20-99人", "100-199人", "200-499人", "500-999人", "1000-9999人", "10000人以上"};
    public static final String[] ARRAY_COMPANYNATURE = {"国企", "民营", "合资", "外资", "股份制企业", "上市公司", "创业公司", "代表处", "国家机关", "事业单位", "其它"};
    public static final String[] ARRAY_SEX = {"男", "女"};
    public static final String[] ARRAY_EDUCATION = {"初中及以下", "高中", "中技", "中专", "大专", "本科", "硕士", "MBA", "博士", "博士后"};
    public static final String[] ARRAY_MARITALSTATUS = {"未婚", "已婚"};
    public static final String[] ARRAY_JOBNATURE = {"全职", "兼职", "实习"};
    public static final String[] ARRAY_SALARY = {"2k以下", "2k-5k", "5k-10k", "10k-15k", "15k-25k", "25k-50k", "50k以上", "面议"};
    public static final String[] ARRAY_WORKINGSTATE = {"我暂时不想找工作", "我正在找工作"};
    public static final String[] ARRAY_EXPERIENCE = {"无经验", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上"};
    public static final String[] ARRAY_VIDEO = {"mp4", "3gp", ""};
    public static final String[] ARRAY_IMAGE = {"png", "jpg", "jpeg", "gif", "bmp"};
    public static final String[] ARRAY_AGE = {"18-25", "26-30", "31-35", "36-40", "40以上"};
    public static final String[] ARRAY_SECRET = {"全部可见", "全部隐藏"};
}
