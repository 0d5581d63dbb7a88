/*
 * Server reply whose data payload is an Integer, with no fields of its own.
 */
package com.belbeza.yaya.bean;

public class Add_Family_Mem_Result extends ResponseBean<Integer> {
}
