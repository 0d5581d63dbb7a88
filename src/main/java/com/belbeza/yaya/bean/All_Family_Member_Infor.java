/*
 * Server reply whose data is a list of family members; DataBean adds nothing to
 * FamilyMemberInfoBean.
 */
package com.belbeza.yaya.bean;

import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;

import java.util.List;

public class All_Family_Member_Infor extends ResponseBean<List<All_Family_Member_Infor.DataBean>> {

    public static class DataBean extends FamilyMemberInfoBean {
    }
}
