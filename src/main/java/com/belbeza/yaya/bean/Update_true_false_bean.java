/*
 * Reply whose data Gson reads as a single Boolean value.
 */
package com.belbeza.yaya.bean;

public class Update_true_false_bean extends ResponseBean<Boolean> {
}
