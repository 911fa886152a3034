package com.telsano.gdchuanzhang.entity;

/**
 * One attachment (image or video) of a dynamic, timeline entry or job-wanted post; lists of it
 * come under the key att. The older screens call the kind "style" and the address "uri", the newer
 * ones "type" and "url"; both pairs read the same two fields.
 */
public class Att { // 附件
    /**
     * Type is 1 for an image and 2 for a video. Id is the server id of a stored attachment and 0
     * for one not yet saved.
     */
    private int Id, Type;
    /**
     * Field names are the JSON keys Gson maps, so renaming one breaks reading.
     */
    private String Url;

    /**
     * Builds an attachment locally. Use id 0 for one not yet saved on the server.
     */
    public Att(int id, int type, String url) {
        Id = id;
        Type = type;
        Url = url;
    }

    public int getId() {
        return Id;
    }

    public int getType() {
        return Type;
    }

    /**
     * Same value as getType().
     */
    public int getStyle() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    /**
     * Same value as getUrl().
     */
    public String getUri() {
        return Url;
    }
}
