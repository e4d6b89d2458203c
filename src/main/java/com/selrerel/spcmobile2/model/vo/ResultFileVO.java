/*
 * Holds a body string, an int response value and an untyped result that readers must cast.
 */
package com.selrerel.spcmobile2.model.vo;

public class ResultFileVO {

    public String body;

    public int response;

    public Object result;

    public String getBody() {
        return body;
    }

    public int getResponse() {
        return response;
    }

    public Object getResult() {
        return result;
    }

    public ResultFileVO setBody(String body) {
        this.body = body;
        return this;
    }

    public ResultFileVO setResponse(int response) {
        this.response = response;
        return this;
    }

    /**
     * The result is kept as Object, so a wrong cast fails only where it is read.
     */
    public ResultFileVO setResult(Object result) {
        this.result = result;
        return this;
    }
}
