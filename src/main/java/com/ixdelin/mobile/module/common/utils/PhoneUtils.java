package com.ixdelin.mobile.module.common.utils;

import android.text.TextUtils;

/**
 * Checks of phone numbers and passwords as typed.
 * <p>
 * A phone number is 5 to 20 digits, optionally after a "+" country code (numbers of other
 * countries are sent with their code). A password is 6 to 20 characters of letters, digits and
 * symbols (printable ASCII, no space); a weak one is all digits or all letters.
 */
public class PhoneUtils {

    private PhoneUtils() {
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.trim().matches("\\+?\\d{5,20}");
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isPhoneValid(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isValid(String phone) {
        return isValidPhone(phone);
    }

    public static boolean containsDigit(String text) {
        return text != null && text.matches(".*\\d.*");
    }

    public static boolean containsLetter(String text) {
        return text != null && text.matches(".*[A-Za-z].*");
    }

    /**
     * True when the text has a printable character that is neither a letter nor a digit.
     */
    public static boolean containsSymbol(String text) {
        return text != null && text.matches(".*[\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E].*");
    }

    /**
     * 6 to 20 printable ASCII characters without spaces.
     */
    public static boolean isPasswordFormatValid(String password) {
        return password != null && password.matches("[\\x21-\\x7E]{6,20}");
    }

    public static boolean isMixedPassword(String password) {
        return isPasswordFormatValid(password);
    }

    public static boolean isPasswordAllowed(String password) {
        return isPasswordFormatValid(password);
    }

    public static boolean isPasswordAllDigits(String password) {
        return !TextUtils.isEmpty(password) && password.matches("\\d+");
    }

    public static boolean isDigitsOnly(String password) {
        return isPasswordAllDigits(password);
    }

    public static boolean isPasswordAllLetters(String password) {
        return !TextUtils.isEmpty(password) && password.matches("[A-Za-z]+");
    }

    public static boolean isLettersOnly(String password) {
        return isPasswordAllLetters(password);
    }

    public static boolean isWeakPassword(String password) {
        return isPasswordAllDigits(password) || isPasswordAllLetters(password);
    }

    public static boolean isSimplePassword(String password) {
        return isPasswordAllLetters(password);
    }
}
