package com.dorrolin.fantasy.googleplay.util;

public class GetAmount {
    /**
     * The number in a store price such as "NT$1,290.00" or "US$0.99": its digits and decimal
     * point ("1290.00", "0.99").
     */
    public static String getPrice(String price) {
        StringBuilder number = new StringBuilder();
        for (char c : price.toCharArray()) {
            if (Character.isDigit(c) || c == '.') {
                number.append(c);
            }
        }
        return number.toString();
    }
}
