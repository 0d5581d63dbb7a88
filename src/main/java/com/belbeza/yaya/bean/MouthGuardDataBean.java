/*
 * Reply whose data Gson reads as a list of guard relations.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class MouthGuardDataBean extends ResponseBean<ArrayList<MouthGuardItemDataBean>> {
}
