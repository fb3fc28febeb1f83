/*
 * Unchecked system error that stores a message code and optional arguments in the fields inherited
 * from BaseException, for MyExceptionResolver to turn into text.
 */
package com.garlalin.crm.exception;

/** 
 * 系统异常
 */
public class AppException extends BaseException {
    
    private static final long serialVersionUID = 3699452898781873549L;

    
    public AppException(String code) {
        super();
        this.code = code;
    }
    
    /**
     * Wraps the one argument in a single-element array, matching the array form the other
     * constructors take.
     */
    public AppException(String code,Object arg0) {
        super();
        this.code = code;
        this.args = new Object[]{arg0};
    }
    
    public AppException(String code,Object[] args) {
        super();
        this.code = code;
        this.args = args;
    }

    public AppException(String code, Object[] args, Throwable cause) {
        super();
        this.code = code;
        this.args = args;
    }
    
}
