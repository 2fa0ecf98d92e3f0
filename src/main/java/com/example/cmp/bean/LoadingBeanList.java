/*
 * Empty class whose only member is a private static long constant.
 */
package com.example.cmp.bean;

public class LoadingBeanList {
    private static final long serialVersionUID = -4245714515565446335L;

}
