/*
 * Base class for the CRM controllers, holding shared request handling. Its binder reads dates as
 * yyyy-MM-dd and numbers through NumberConvertEditor. Other helpers get the logged-in employee
 * from the session and keep list conditions in the session according to their conscope. It also
 * builds Result objects with status "200" or "-1". uploadFile writes every non-empty multipart
 * file under the webapp's real root with a random name and returns IUploadFile records that
 * subclasses pass on to services.
 */
package com.garlalin.crm.base;

import com.garlalin.crm.exception.ErrorResult;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.upload.UploadFileImpl;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.crm.view.Employee;
import com.garlalin.spring.mvc.convert.NumberConvertEditor;
import com.garlalin.util.SessionUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 基础的Controller类.
 */
@Controller
public class BaseController {

    /**
     * Extensions that are never kept, compared lowercased and without the dot.
     */
    private static final List<String> EXECUTABLE_FILE_TYPES = Arrays.asList("jsp", "jspx", "jspf", "jsw", "jsv",
            "jtml");

    private static boolean isSafeFileType(String fileType) {
        // fileType includes its dot, which substring(1) drops. E.g. ".JSP" becomes "jsp" and is
        // rejected, and "a." gives an empty ext, which fails the regex because "+" needs at least
        // one character.
        String ext = fileType.substring(1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]+") && !EXECUTABLE_FILE_TYPES.contains(ext);
    }

    @InitBinder
    protected void initBaseBinder(WebDataBinder binder) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // true lets an empty date field bind as null, without a parse error.
        binder.registerCustomEditor(Date.class, new CustomDateEditor(sdf2, true));
        binder.registerCustomEditor(byte.class, new NumberConvertEditor(Byte.class));
        binder.registerCustomEditor(Byte.class, new NumberConvertEditor(byte.class));
        binder.registerCustomEditor(short.class, new NumberConvertEditor(short.class));
        binder.registerCustomEditor(Short.class, new NumberConvertEditor(Short.class));
        binder.registerCustomEditor(int.class, new NumberConvertEditor(int.class));
        binder.registerCustomEditor(Integer.class, new NumberConvertEditor(Integer.class));
        binder.registerCustomEditor(long.class, new NumberConvertEditor(long.class));
        binder.registerCustomEditor(Long.class, new NumberConvertEditor(Long.class));
        binder.registerCustomEditor(float.class, new NumberConvertEditor(float.class));
        binder.registerCustomEditor(Float.class, new NumberConvertEditor(Float.class));
        binder.registerCustomEditor(double.class, new NumberConvertEditor(double.class));
        binder.registerCustomEditor(Double.class, new NumberConvertEditor(Double.class));
        binder.registerCustomEditor(BigDecimal.class, new NumberConvertEditor(BigDecimal.class));
        binder.registerCustomEditor(BigInteger.class, new NumberConvertEditor(BigInteger.class));
    }

    /**
     * 获取当前登陆用户
     * @return Employee 当前登陆用户
     */
    protected Employee getCurrentEmployee() {
        // The request comes from the thread-bound RequestContextHolder, so this works only on a
        // thread handling a servlet request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        Employee employee = SessionUtils.getEmployee(request);
        return employee;
    }

    /**
     * 查询集合条件共通方法
     */
    protected BaseCondition wrapCondition(BaseCondition con, String key) {

        // A null or empty conscope clears the condition stored under key. "new" stores con.
        // "session" swaps in the stored condition if one exists. Any other value returns con
        // unchanged.
        if (con == null || StringUtils.isEmpty(con.getConscope())) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                    .getRequest();
            Object obj = request.getSession().getAttribute(key);
            if (obj != null) {
                request.getSession().removeAttribute(key);
            }
        } else if (con.getConscope().equals("new")) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                    .getRequest();
            request.getSession().setAttribute(key, con);
        } else if (con.getConscope().equals("session")) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                    .getRequest();
            Object obj = request.getSession().getAttribute(key);
            if (obj != null) {
                con = (BaseCondition) obj;
            }

        }

        return con;
    }

    protected Result getErrorResult(BindingResult errors) {
        Result result = new Result();

        // Errors always carry status "-1"; getSuccessResult uses "200".
        result.setStatus("-1");

        ApplicationContext ac = ApplicationContextUtils.getContext();
        SystemError se = new SystemError(SystemError.FIELD_ERROR);
        List<FieldError> fes = errors.getFieldErrors();
        for (FieldError fe : fes) {
            // Each field error's code is looked up as a message key, with no arguments and no
            // explicit locale.
            String msg = ac.getMessage(fe.getCode(), null, null);
            se.addInfo(fe.getField(), msg);
        }
        result.setError(se);
        return result;
    }

    protected Result getErrorResult(Object data) {
        Result result = new Result();
        SystemError se = new SystemError(SystemError.FIELD_ERROR);
        // The whole message goes under the single key "e"; data must not be null.
        se.addInfo("e", data.toString());
        result.setStatus("-1");
        result.setError(se);
        return result;
    }

    protected Result getErrorResult(Exception ex) {
        // The exception is turned into data by ErrorResult and then passes through the Object
        // overload.
        return getErrorResult(ErrorResult.getErrorResult(ex).getData());
    }

    /**
     * 获取成功后输出的result
     * @param data 结果数据
     * @return Result
     */
    protected Result getSuccessResult(Object data) {
        Result result = new Result();
        result.setStatus("200");
        result.setData(data);
        return result;
    }

    /**
     * 构造重定向Url
     * @param path 路径
     * @return String 重定向路径
     */
    protected String redirect(String path) {
        // E.g. redirect("list.do") returns "redirect:list.do".
        return new StringBuilder("redirect:").append(path).toString();
    }

    protected Map<String, IUploadFile> uploadFileToMap(HttpServletRequest request, String path) {
        Map<String, IUploadFile> map = new HashMap<String, IUploadFile>();
        List<IUploadFile> list = uploadFile(request, path);
        for (IUploadFile file : list) {
            // Files are keyed by form field name, so callers can pick an upload by its input name.
            map.put(file.getFieldName(), file);
        }
        return map;
    }

    protected List<IUploadFile> uploadFile(HttpServletRequest request, String path) {
        // The request must be multipart, or this cast throws.
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        Map<String, MultipartFile> map = multipartRequest.getFileMap();
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        List<IUploadFile> result = new ArrayList<IUploadFile>();
        while (it.hasNext()) {

            String filedName = it.next();

            MultipartFile file = map.get(filedName);
            // Empty files are skipped, so the result can be shorter than the number of file
            // inputs.
            if (file.getSize() == 0) {
                continue;
            }
            String fileName = file.getOriginalFilename();
            String fileType = "";
            // A dot must come after the first character, so ".htaccess" gets no extension. A
            // rejected extension is dropped and the file is stored without one.
            if (fileName.lastIndexOf(".") > 0) {
                fileType = fileName.substring(fileName.lastIndexOf("."));
                if (!isSafeFileType(fileType)) {
                    fileType = "";
                }
            }
            // E.g. path "backParam" gives "/backParam/<uuid>.png". The same string is the web path
            // and the suffix added to the real root.
            String newName = new StringBuffer("/").append(path).append("/").append(UUID.randomUUID().toString()).append(fileType)
                    .toString();
            File dir = new File(request.getSession().getServletContext().getRealPath("/") + "/" + path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(request.getSession().getServletContext().getRealPath("/") + newName);
            // A file already at this random name is not rewritten but is still reported.
            if (!f.exists()) {
                OutputStream out = null;
                try {
                    f.createNewFile();
                    out = new BufferedOutputStream(new FileOutputStream(f));
                    out.write(file.getBytes());
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write removes the partial file and leaves this upload out of the
                    // result.
                    f.delete();
                    continue;
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            UploadFileImpl uf = new UploadFileImpl();
            // name keeps the client's original file name; the stored name is available only
            // through realPath and webPath.
            uf.setName(file.getOriginalFilename());
            uf.setFieldName(filedName);
            uf.setRealPath(f.getPath());
            uf.setSize(file.getSize());
            uf.setWebPath(newName);
            uf.setContentType(file.getContentType());
            uf.setSuffix(fileType);
            result.add(uf);
        }
        return result;
    }
}
