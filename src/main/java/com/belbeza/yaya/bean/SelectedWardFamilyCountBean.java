/*
 * Reply whose data Gson reads as one SelectedWardFamilyCountDataBean object.
 */
package com.belbeza.yaya.bean;

public class SelectedWardFamilyCountBean extends ResponseBean<SelectedWardFamilyCountDataBean> {
}
