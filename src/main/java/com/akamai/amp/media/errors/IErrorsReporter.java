package com.akamai.amp.media.errors;

/**
 * Error reporting of a player; NO_EXCEPTION stands for "no error so far".
 */
public interface IErrorsReporter {

    Exception NO_EXCEPTION = new Exception("No exception");
}
