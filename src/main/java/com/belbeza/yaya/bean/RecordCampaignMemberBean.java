package com.belbeza.yaya.bean;

/**
 * Element of RecordCampaignBean.CampaignRecordMembers; no caller reads its members.
 */
public class RecordCampaignMemberBean {
}
