/*
 * Reply whose data Gson reads as a list of family members.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class WardFamilyDetailBean extends ResponseBean<ArrayList<MouthGuardMemberDataBean>> {
}
