/*
 * Gson envelope for server responses. It carries a numeric result code, a result value string, and
 * the payload, either as a single result object or as a results list, both left as raw JsonObject
 * for later typed parsing.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResBase {
    @SerializedName("res_code")
    private int _resCode;
    @SerializedName("res_value")
    private String _resValue;
    @SerializedName("result")
    private JsonObject _result;
    @SerializedName("results")
    private List<JsonObject> _results;

    public int getResCode() {
        return _resCode;
    }

    public String getResValue() {
        return _resValue;
    }

    public JsonObject getResult() {
        return _result;
    }

    public List<JsonObject> getResults() {
        return _results;
    }

    /**
     * Success means a code of exactly 0. A response without a res_code key also counts as success,
     * because the int then keeps its default of 0.
     */
    public boolean isSuccess() {
        return getResCode() == 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
