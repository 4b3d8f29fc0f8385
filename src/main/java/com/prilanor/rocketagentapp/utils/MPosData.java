/*
 * Plain holder for four mPOS strings (mid, tid, key and status) with getters and setters and no
 * validation or conversion.
 */
package com.prilanor.rocketagentapp.utils;

public class MPosData {
    private String mPosMid;
    private String mPosTid;
    private String mPosKey;
    private  String mposStatus;
    /**
     * Leaves every field null until its setter is called, so readers must allow for null values.
     */
    public MPosData(){

    }

    public String getMposStatus() {
        return mposStatus;
    }

    public void setMposStatus(String mposStatus) {
        this.mposStatus = mposStatus;
    }

    public String getmPosMid() {
        return mPosMid;
    }

    public void setmPosMid(String mPosMid) {
        this.mPosMid = mPosMid;
    }

    public String getmPosTid() {
        return mPosTid;
    }

    public void setmPosTid(String mPosTid) {
        this.mPosTid = mPosTid;
    }

    public String getmPosKey() {
        return mPosKey;
    }

    public void setmPosKey(String mPosKey) {
        this.mPosKey = mPosKey;
    }
}
