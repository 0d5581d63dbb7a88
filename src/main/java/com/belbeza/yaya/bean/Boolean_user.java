/*
 * Server reply whose data is a String; it adds no members.
 */
package com.belbeza.yaya.bean;

public class Boolean_user extends ResponseBean<String> {
}
