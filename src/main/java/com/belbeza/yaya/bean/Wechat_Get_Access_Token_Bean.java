package com.belbeza.yaya.bean;

/**
 * Returned whole by ParseUtils; no caller reads it.
 */
public class Wechat_Get_Access_Token_Bean {
}
