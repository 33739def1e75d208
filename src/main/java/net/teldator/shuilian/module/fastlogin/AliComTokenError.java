/*
 * Holds the fields of the JSON error object that FastBlock.onTokenFailed finds inside a
 * failed-token message, filled by fastjson through the setters. Only resultMsg, resultDesc and
 * resultCode are read there: the description wins over the message when both are set, and the code
 * is appended in brackets.
 */
package net.teldator.shuilian.module.fastlogin;

public class AliComTokenError {

    private String authType;
    /**
     * Read as a string and appended as is, so a missing code shows as "[null]" in the error text.
     */
    private String resultCode;
    private String accessCode;
    private String resultMsg;
    private String operatorType;
    private String authTypeDes;
    private String traceId;
    /**
     * When non-null, replaces resultMsg as the text shown to the user.
     */
    private String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getAuthTypeDes() {
        return authTypeDes;
    }

    public void setAuthTypeDes(String authTypeDes) {
        this.authTypeDes = authTypeDes;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
