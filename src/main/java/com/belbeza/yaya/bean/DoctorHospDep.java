package com.belbeza.yaya.bean;

/**
 * The same hospital/department pair as HospDep, under the name the doctor page uses.
 */
public class DoctorHospDep extends HospDep {
}
