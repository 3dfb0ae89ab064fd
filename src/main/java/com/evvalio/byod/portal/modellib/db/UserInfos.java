/*
 * Plain greenDAO entity; id is a Long, so null can mean a row not inserted yet, which UserInfosDao
 * fills in from the row id after insert.
 */
package com.evvalio.byod.portal.modellib.db;

/**
 * Entity of the USER_INFOS table (greenDAO): a row id and the user id it is looked up by.
 */
public class UserInfos {
    private Long id;
    private String userid;

    public UserInfos() {
    }

    public UserInfos(Long id, String userid) {
        this.id = id;
        this.userid = userid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
