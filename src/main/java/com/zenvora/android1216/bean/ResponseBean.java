/*
 * Gson fills these public fields from the initGame JSON reply by field name.
 */
package com.zenvora.android1216.bean;

/*initGame的返回*/
public class ResponseBean {
    public String code;
    public String be;         //"ne"或无
    public String agreement;  //Base64
    public String xt;         //Base64
    public int tp;
}
