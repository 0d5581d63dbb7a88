/*
 * Holds a server reply made of a string status code plus a message and a data part, both kept as
 * raw Gson JsonElement trees so that any JSON shape can be stored here and parsed later.
 */
package com.belbeza.yaya.bean;

import com.google.gson.JsonElement;

public class BaseBean {
    public static final String SUCESS_CODE = "200";
    private String code;//交互状态码（200-成功）
    private JsonElement msg; //服务器消息
    private JsonElement data;//数据对象

    /**
     * Leaves code, msg and data null until the setters fill them.
     */
    public BaseBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public JsonElement getMsg() {
        return msg;
    }

    public void setMsg(JsonElement msg) {
        this.msg = msg;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
