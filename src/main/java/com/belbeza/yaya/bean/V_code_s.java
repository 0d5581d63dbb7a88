package com.belbeza.yaya.bean;

/**
 * Only declared as a ParseUtils field; nothing parses into it.
 */
public class V_code_s {
}
