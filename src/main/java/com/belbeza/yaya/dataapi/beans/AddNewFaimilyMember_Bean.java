package com.belbeza.yaya.dataapi.beans;

/**
 * The form of a member being added: the member fields under the add screen's name.
 */
public class AddNewFaimilyMember_Bean extends FamilyMemberInfoBean {
}
