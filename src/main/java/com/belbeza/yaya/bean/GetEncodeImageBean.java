/*
 * Server reply whose data is a String, with no members of its own.
 */
package com.belbeza.yaya.bean;

public class GetEncodeImageBean extends ResponseBean<String> {
}
