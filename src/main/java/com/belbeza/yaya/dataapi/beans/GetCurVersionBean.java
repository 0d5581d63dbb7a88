/*
 * Holds the current-version reply. Every field, including Size, is a plain String, so nothing is
 * parsed or checked here. Callers must convert values themselves before comparing versions or
 * sizes.
 */
package com.belbeza.yaya.dataapi.beans;

public class GetCurVersionBean {
    //-- VersionNum    	版本号
    //-- DownLoadUrl	下载地址
    //-- Size			大小
    //-- ClientType		系统
    //-- UpdateInfo		升级信息
    private String VersionNum;
    private String DownLoadUrl;
    private String Size;
    private String ClientType;
    private String UpdateInfo;

    public String getVersionNum() {
        return VersionNum;
    }

    public void setVersionNum(String versionNum) {
        VersionNum = versionNum;
    }

    public String getDownLoadUrl() {
        return DownLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        DownLoadUrl = downLoadUrl;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getClientType() {
        return ClientType;
    }

    public void setClientType(String clientType) {
        ClientType = clientType;
    }

    public String getUpdateInfo() {
        return UpdateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        UpdateInfo = updateInfo;
    }

}
