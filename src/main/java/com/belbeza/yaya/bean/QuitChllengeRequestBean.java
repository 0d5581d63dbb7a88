/*
 * Carries apply_id and, optionally, order and logistics details, all set by a constructor. The
 * fields have no accessors, so once the bean is built they can only be read reflectively, for
 * example by a serializer.
 */
package com.belbeza.yaya.bean;

public class QuitChllengeRequestBean {

	private int apply_id;
	private String order_no;
	private int logistics_type;
	private String logistics_no;
	private int order_status;
	private String logistics_name;

	public QuitChllengeRequestBean(int apply_id, String order_no, int logistics_type, String logistics_no, int order_status, String logistics_name) {
		this.apply_id = apply_id;
		this.order_no = order_no;
		this.logistics_type = logistics_type;
		this.logistics_no = logistics_no;
		this.order_status = order_status;
		this.logistics_name = logistics_name;
	}

	/**
	 * Sets only apply_id, so the other ints stay 0 and the Strings stay null.
	 */
	public QuitChllengeRequestBean(int apply_id) {
		this.apply_id = apply_id;
	}
}
