/*
 * Wraps a single msgurl String, which the constructor sets and no accessor exposes.
 */
package com.belbeza.yaya.bean;

public class RequestSetIsReadMsgByMsgUrlBean {

	private String msgurl;

	public RequestSetIsReadMsgByMsgUrlBean(String msgurl) {
		this.msgurl = msgurl;
	}
}
