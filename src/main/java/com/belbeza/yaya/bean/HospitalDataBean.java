/*
 * Server reply whose data is an ArrayList of HospitalItemDataBean entries.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class HospitalDataBean extends ResponseBean<ArrayList<HospitalItemDataBean>> {
}
