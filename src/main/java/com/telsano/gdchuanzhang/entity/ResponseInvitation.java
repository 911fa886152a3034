package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Invitations, each pointing at a recruitment dynamic and its company; one page per response.
 */
public class ResponseInvitation { // 招工邀请
    private int code;
    private List<Invitation> data;

    public int getCode() {
        return code;
    }

    /**
     * This is null, not empty, when the reply has no data key, because Gson leaves absent fields
     * unset. Check it before iterating.
     */
    public List<Invitation> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseInvitation.
     */
    public class Invitation {
        /**
         * Id is the invitation's own id, used as the paging cursor; DynamicId2 is the recruitment
         * dynamic and CompanyId the company that published it.
         */
        private int Id, DynamicId2, CompanyId;

        public int getId() {
            return Id;
        }

        public int getDynamicId2() {
            return DynamicId2;
        }

        public int getCompanyId() {
            return CompanyId;
        }
    }
}
