<@m.page title="${dto.docNum!}">
<@m.table rows=dto.productList cols=["productId","product.no","product.name","docYyyymm"]; r></@m.table>
</@m.page>
