package com.belbeza.yaya.bean;

/**
 * data is the upload token.
 */
public class Get_Qiniu_token_bean extends ResponseBean<String> {
}
