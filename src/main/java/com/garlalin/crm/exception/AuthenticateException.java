/*
 * Unchecked authentication error carrying a message code and arguments; for ajax requests
 * MyExceptionResolver reports it as type "authentication" with null data rather than a resolved
 * message.
 */
package com.garlalin.crm.exception;

/** 
 * 认证异常
 */
public class AuthenticateException extends BaseException {

    private static final long serialVersionUID = 3699452898781873549L;

    
    
    public AuthenticateException(String code) {
        super();
        this.code = code;
    }
    
    public AuthenticateException(String code, Object[] args) {
        super();
        this.code = code;
        this.args = args;
    }

    public AuthenticateException(String code, Object[] args, Throwable cause) {
        super();
        this.code = code;
        this.args = args;
    }
    
}
