/*
 * Reply to a tax invoice request: status, code, message and pdfUrl.
 */
package com.pelvemex.mba.tsoperator.pojo.tax_invoice

class TaxInvoiceResponse {
    var status: Int? = null
    var code: Int? = null
    var message: String? = null
    var pdfUrl: String? = null
}
