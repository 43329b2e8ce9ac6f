// Stands for the IM SDK's HyphenateException (com.hyphenate.exceptions): the checked failure of
// the in-process IM replacement's calls (a missing message attribute, a contact call with no user
// logged in).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
