/*
 * Accepts only strings of exactly eleven digits whose first digit is 1.
 */
package com.telvivia.eask.util;

import java.util.regex.Pattern;

public class PhoneValidator {
    public static boolean isPhoneNumber(String phone) {
        String regex = "^1\\d{10}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(phone).matches();
    }


}
