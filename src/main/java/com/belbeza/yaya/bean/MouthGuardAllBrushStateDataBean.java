/*
 * Reply whose data Gson reads as a list of guarded members.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class MouthGuardAllBrushStateDataBean extends ResponseBean<ArrayList<MouthGuradAllBrushStateItemBean>> {
}
