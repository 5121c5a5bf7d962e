package com.melraria.ui;

/**
 * 界面异常.
 */
public class UiError extends RuntimeException {
}
