/*
 * Server reply carrying an UpdateApkBean as its data, with nothing added.
 */
package com.belbeza.yaya.bean;

public class AutoUpdateApkBean extends ResponseBean<UpdateApkBean> {
}
