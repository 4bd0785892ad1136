/*
 * Holds a validation code's creation-time string and its survival integer. The object is built
 * either directly or from JSON text by parseJsonStr2Code.
 */
package com.teldalia.kt.beens;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationCode {
    private String createdTime;
    private int survival;
    private String jsonStr;

    public ValidationCode(String createTime, int survaval){
        this.createdTime=createTime;
        this.survival=survaval;

    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getSurvival() {
        return survival;
    }

    public void setSurvival(int survival) {
        this.survival = survival;
    }

    /**
     * 将json格式的字符串解析成成校验码对象
     *
     * @param jsonStr
     * @return 如果返回null，则说明提交的数据不是json格式
     */
    public static ValidationCode parseJsonStr2Code(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // Missing keys do not fail the parse. "{}" gives createdTime "" and survival 0, so
            // null is returned only when the text cannot be parsed as a JSON object.
            String createTime = jo.optString("createdTime", "");
            int survival = jo.optInt("survival", 0);
            return new ValidationCode(createTime, survival);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
