/*
 * Server reply whose data is an ArrayList of DoctorItemDataBean entries.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class DoctorDataBean extends ResponseBean<ArrayList<DoctorItemDataBean>> {
}
