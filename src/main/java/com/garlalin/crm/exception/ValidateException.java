/*
 * Validation error that carries a message code and, optionally, the Spring BindingResult with its
 * field errors; the resolver turns each field error into a field/message pair for JSON responses.
 */
package com.garlalin.crm.exception;

import org.springframework.validation.BindingResult;

/** 
 * 数据验证异常
 */
public class ValidateException extends BaseException {

    private static final long serialVersionUID = 3699452898781873549L;

    private BindingResult errors;

    private String code;

    public ValidateException(String code) {
        super();
        // Sets the inherited code field, the one getCode returns and the resolver reads.
        super.code = code;
    }

    public ValidateException(String code, BindingResult errors) {
        super();
        super.code = code;
        this.errors = errors;
    }

    public ValidateException(String code, Object[] args) {
        super();
        super.code = code;
        this.args = args;
    }

    public ValidateException(String code, Object[] args, BindingResult errors) {
        super();
        super.code = code;
        this.errors = errors;
        this.args = args;
    }

    public ValidateException(String code, Object[] args, Throwable cause) {
        super();
        super.code = code;
        this.args = args;
    }

    /**
     * Null when the exception was built without a BindingResult; the resolver then reports no
     * field errors.
     */
    public BindingResult getErrors() {
        return errors;
    }
}
