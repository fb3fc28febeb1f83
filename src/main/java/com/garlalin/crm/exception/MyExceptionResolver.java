/*
 * Turns exceptions thrown by Spring MVC handlers into responses, split by whether the request
 * looks like an ajax call. Ajax requests get a JSON ErrorResult written straight to the response,
 * with status -1, a type naming the exception family, and data holding field errors or a message.
 * Other requests get the message as the SYSTEM_ERROR request attribute, and the superclass then
 * chooses the view. Message text comes from the ApplicationContext held by
 * ApplicationContextUtils, using the exception's own message first and its code and args
 * otherwise.
 */
package com.garlalin.crm.exception;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.ErrorInfo;
import com.garlalin.util.ApplicationContextUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

public class MyExceptionResolver extends SimpleMappingExceptionResolver {

    
    @Override
    protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // 判断是否为ajax请求
        String accept = request.getHeader("accept");
        // A request counts as ajax when Accept contains application/json or X-Requested-With
        // contains XMLHttpRequest; for example, Accept "text/html" with no X-Requested-With goes
        // to the page branch.
        if ((accept != null && accept.indexOf("application/json") > -1) || (request.getHeader("X-Requested-With") != null && request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)) {
            try {
                String status = "-1";
                String type = null;
                Object data = null;

                // Order matters: AuthenticateException and ValidateException both extend
                // BaseException, so they must be tested before the generic business branch.
                if (ex instanceof AuthenticateException) {
                    type = "authentication";
                } else if (ex instanceof ValidateException) {
                    type = "validation";
                    ApplicationContext ac = ApplicationContextUtils.getContext();
                    BindingResult errors = ((ValidateException) ex).getErrors();
                    // A ValidateException built without a BindingResult gives an empty list, so
                    // data becomes an empty JSON array.
                    List<FieldError> fes = errors != null ? errors.getFieldErrors() : new ArrayList<FieldError>();
                    List<ErrorInfo> infos = new ArrayList<ErrorInfo>();
                    String msg;
                    // Each field error becomes one ErrorInfo that pairs the field name with the
                    // text looked up by the error's code, with no arguments.
                    for (FieldError fe : fes) {
                        String code = fe.getCode();
                        // 实体类验证错误信息
                        msg = ac.getMessage(code, null, null);
                        infos.add(new ErrorInfo(fe.getField(), msg));
                    }
                    data = infos;
                } else if (ex instanceof BaseException) {
                    type = "business";
                    ApplicationContext ac = ApplicationContextUtils.getContext();
                    // A non-empty exception message wins over the code; otherwise the code is
                    // resolved with args, and a null or empty code leaves data null.
                    if (StringUtils.isNotEmpty(ex.getMessage())) {
                        data = ex.getMessage();
                    } else {
                        String code = ((BaseException) ex).getCode();
                        Object[] args = ((BaseException) ex).getArgs();
                        if (StringUtils.isNotEmpty(code)) {
                            data = ac.getMessage(code, args, null);
                        }
                    }
                } else {
                    type = "other";
                    // Exceptions outside BaseException get a fixed generic text, so their details
                    // are not sent to the client.
                    data = "系统出现了小问题,请稍后重试......";
                }

                // fastjson serializes the ErrorResult, which is then written straight to the
                // response writer.
                ErrorResult er = new ErrorResult(status, type, data);
                PrintWriter writer = response.getWriter();
                writer.write(JSON.toJSONString(er));
                writer.flush();
            } catch (IOException e1) {
                // A failed write is only printed, and the empty ModelAndView is still returned.
                e1.printStackTrace();
            }
            // Returns an empty view because the JSON body is already written.
            return new ModelAndView();
        } else {
            String message = null;
            
            if (ex instanceof BaseException) {
                ApplicationContext ac = ApplicationContextUtils.getContext();
                if (StringUtils.isNotEmpty(ex.getMessage())) {
                    message = ((BaseException) ex).getMessage();
                } else {
                    String code = ((BaseException) ex).getCode();
                    Object[] args = ((BaseException) ex).getArgs();
                    if (StringUtils.isNotEmpty(code)) {
                        message = ac.getMessage(code, args, null);
                    }
                }
            } else if (ex instanceof MaxUploadSizeExceededException) {
                ApplicationContext ac = ApplicationContextUtils.getContext();
                // Upload-size errors are answered as JSON even in the page branch, using message
                // code 0090 and type "other", and return before any view is chosen.
                message = ac.getMessage("0090", null, null);
                try {
                    ErrorResult er = new ErrorResult("-1", "other", message);
                    PrintWriter writer = response.getWriter();
                    writer.write(JSON.toJSONString(er));
                    writer.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return new ModelAndView();
            }
            // The view gets the context path and the message; the message stays null for
            // exceptions outside BaseException.
            request.setAttribute("ctx", request.getContextPath());
            request.setAttribute("SYSTEM_ERROR", message);
            // The superclass picks the view from its configured exception mappings or its default
            // error view.
            return super.doResolveException(request, response, handler, ex);
        }
    }

}
