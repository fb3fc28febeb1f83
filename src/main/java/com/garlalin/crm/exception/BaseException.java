/*
 * Unchecked base for coded errors: subclasses set the protected code and args, which the resolver
 * uses to look up a message when getMessage is empty.
 */
package com.garlalin.crm.exception;

/** 
 * 异常信息基类
 */
public class BaseException extends RuntimeException {
    
    private static final long serialVersionUID = 3699452898781873549L;
    
    
    /**
     * 返回错误码
     */
    protected String code;
    
    /**
     * 该异常信息的参数
     */
    protected Object[] args;


    /**
     * 错误码
     * @return
     */
    public String getCode() {
        return this.code;
    }

    public Object[] getArgs() {
        return this.args;
    }
    

}
