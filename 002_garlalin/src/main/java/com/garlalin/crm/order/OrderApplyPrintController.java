/*
 * Prepares read-only print and Excel export views of an order application. Both endpoints load the
 * order, drop items whose score flag is "Y", and turn the remaining items into OrderProduct rows.
 * They then replace each row's product type with a numeric code and sort the rows by that code and
 * then by product number. The print view also draws the order number and the client application
 * number as Code128 PNG images under the web root's onecode folder, and when exchange order ids
 * exist it attaches cumulative exchange details from ScoreService.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.OneBarcodeUtil;
import com.garlalin.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jbarcode.JBarcode;
import org.jbarcode.encode.Code128Encoder;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.paint.BaseLineTextPainter;
import org.jbarcode.paint.EAN13TextPainter;
import org.jbarcode.paint.WidthCodedPainter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/orderapply")
public class OrderApplyPrintController extends BaseApplyController
{
    @Autowired
    ScoreService scoreService;

    /**
     * Spring runs this before every handler in this controller, so each view gets the page title
     * attribute.
     */
    @ModelAttribute
    public void initNames(Model model)
    {
        model.addAttribute("_title", "订单");
    }

    /**
     * 移除赠品
     *
     * @param orderApply
     */
    public void removeGiftProducts(OrderApply orderApply)
    {
        // Builds a new list rather than removing from the loaded one, then puts the filtered list
        // on the order, so anything that reads the order's items afterwards sees only the kept
        // ones.
        List<OrderApplyItem> items = new ArrayList<>();
        for (OrderApplyItem item : orderApply.getOrderApplyItems())
        {
            // An item is kept when its score flag is empty or holds anything other than "Y"; only
            // items flagged exactly "Y" are dropped.
            if (StringUtils.isEmpty(item.getIsScore()) || !item.getIsScore()
                .equals("Y")){
                items.add(item);
            }
        }
        orderApply.setOrderApplyItems(items);
    }

    /**
     * 以只读的形式查看订单
     *
     * @param id
     * @param model
     * @return
     */
    @RequestMapping(value = "/print.do", method = {RequestMethod.GET})
    public String view(@RequestParam(value = "id", required = false)
    String id, Model model, HttpServletRequest request)
    {
        OrderApply orderApply = loadOrderApply(id, model);
        // Runs before getProducts so the order passed in no longer holds the dropped items.
        removeGiftProducts(orderApply);
        List<OrderProduct> products = getProducts(orderApply);
        // Serialized here, before typeByNumber and the sort, so this JSON keeps the original type
        // strings such as "PRODUCT" and the loaded order, while the "products" attribute gets the
        // numeric codes in sorted order.
        model.addAttribute("datas", JSON.toJSONString(products));
        this.typeByNumber(products);
        // This instance serves only as the comparator; after typeByNumber the rows sort by the
        // codes "1" to "4" and then by product number.
        OrderProduct orderProduct = new OrderProduct();
        Collections.sort(products, orderProduct);
        model.addAttribute("products", products);

        //生成编码
        if (orderApply.getNo() != null)
        {
            // Takes the text after the last dot, e.g. "A.B.123" yields "123"; a number without
            // dots is used whole.
            String barcodeNo = orderApply.getNo()
                .split("[.]")[orderApply.getNo()
                .split("[.]").length - 1];
            // Falls back to the whole number when the last segment comes out empty.
            if (StringUtils.isEmpty(barcodeNo))
                barcodeNo = orderApply.getNo();
            try
            {
                JBarcode barcode = new JBarcode(EAN13Encoder.getInstance(),
                    WidthCodedPainter.getInstance(),
                    EAN13TextPainter.getInstance());
                // These setters replace the encoder and painters given to the constructor, so the
                // image is drawn as Code128 with a baseline text label and no check digit.
                barcode.setEncoder(Code128Encoder.getInstance());
                barcode.setPainter(WidthCodedPainter.getInstance());
                barcode.setTextPainter(BaseLineTextPainter.getInstance());
                barcode.setShowCheckDigit(false);
                BufferedImage image = barcode.createBarcode(barcodeNo);
                image = barcode.createBarcode(barcodeNo);
                String path = "onecode";
                // Resolves to the onecode folder under the web application's root directory, which
                // is created on first use.
                File dir = new File(
                request.getSession().getServletContext().getRealPath("/")
                    + path);

                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                OneBarcodeUtil.saveToPNG(image, barcodeNo + ".png",
                    dir.getPath() + "/");

                // The template gets a path relative to the web root, e.g. "onecode/123.png".
                model.addAttribute("path", path + "/" + barcodeNo + ".png");
            }
            catch (Exception e)
            {
                // Any failure is only printed, so the page still renders, just without the "path"
                // attribute.
                e.printStackTrace();
            }
        }

        //累计兑换品信息
        String[] scoreOrderIds = orderApply.getExchangeOrderIdArray();
        // Exchange details are looked up only when the order lists at least one exchange order id.
        if (scoreOrderIds != null && scoreOrderIds.length > 0)
        {
            findExchangeOrders(orderApply, scoreOrderIds, model);
        }

        //生成客户端编码
        if (orderApply.getClientAppNo() != null)
        {
            // Same last-segment rule as for the order number; this image's path goes under
            // "noPath" instead of "path".
            String clientNo = orderApply.getClientAppNo()
                .split("[.]")[orderApply.getClientAppNo()
                .split("[.]").length - 1];
            if (StringUtils.isEmpty(clientNo))
                clientNo = orderApply.getClientAppNo();
            try
            {
                JBarcode barcode = new JBarcode(EAN13Encoder.getInstance(),
                    WidthCodedPainter.getInstance(),
                    EAN13TextPainter.getInstance());
                barcode.setEncoder(Code128Encoder.getInstance());
                barcode.setPainter(WidthCodedPainter.getInstance());
                barcode.setTextPainter(BaseLineTextPainter.getInstance());
                barcode.setShowCheckDigit(false);
                BufferedImage image = barcode.createBarcode(clientNo);
                image = barcode.createBarcode(clientNo);
                String path = "onecode";
                File dir = new File(
                request.getSession().getServletContext().getRealPath("/")
                    + path);

                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                OneBarcodeUtil.saveToPNG(image, clientNo + ".png",
                    dir.getPath() + "/");

                model.addAttribute("noPath", path + "/" + clientNo + ".png");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return "order/print.ftl";
    }

    /**
     * 查询累计兑换的信息
     *
     * @param orderApply
     * @param scoreOrderIds
     * @param model
     */
    private void findExchangeOrders(OrderApply orderApply,
        String[] scoreOrderIds, Model model)
    {
        // Stores the exchange details on the order and sets its total to the total score quantity
        // plus the order quantity, e.g. 4 + 10 = 14.
        List<ExchangeDetail> details = scoreService.getDetailsQuantityByOrderIds(
            orderApply, scoreOrderIds);
        orderApply.setScoreDetail(details);
        orderApply.setTotalQuantity(orderApply.getTotalScoreQuantity()
            + orderApply.getQuantity());
    }

    /**
     * 产品分类显示为数字
     *
     * @param products
     */
    private void typeByNumber(List<OrderProduct> products)
    {
        // PRODUCT maps to "1", GIFT to "2", MATERIAL to "3" and any other type to "4"; the code
        // overwrites the type on each row, so the sort and the templates see only the numbers.
        for (OrderProduct orderProduct : products)
        {
            if (orderProduct.getProductType().equals("PRODUCT"))
            {
                orderProduct.setProductType("1");
            }
            else if (orderProduct.getProductType().equals("GIFT"))
            {
                orderProduct.setProductType("2");
            }
            else if (orderProduct.getProductType().equals("MATERIAL"))
            {
                orderProduct.setProductType("3");
            }
            else
            {
                orderProduct.setProductType("4");
            }
        }
    }

    /**
     * 导出excel
     *
     * @param id
     * @param model
     * @param request
     * @param response
     */
    @RequestMapping(value = "/exportExcel.do", method = {RequestMethod.GET})
    public void exportExcel(@RequestParam(value = "id", required = false)
    String id, Model model, HttpServletRequest request,
        HttpServletResponse response)
    {

        // Same preparation as the print view, without the barcodes and exchange details, so the
        // spreadsheet rows come out in the same order as the printed ones.
        OrderApply orderApply = loadOrderApply(id, model);
        removeGiftProducts(orderApply);
        List<OrderProduct> products = getProducts(orderApply);
        this.typeByNumber(products);

        OrderProduct orderProduct = new OrderProduct();
        Collections.sort(products, orderProduct);

        // Makes sure an exportexcel folder exists under the web root.
        File dir = new File(
        request.getSession().getServletContext().getRealPath("/")
            + "exportexcel");
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // The workbook is written to the response with the full order number plus ".xls" as the
        // file name.
        ExcelUtil.exportExcel(response, products, orderApply,
            orderApply.getNo() + ".xls");
    }

}
