package com.melraria;

/**
 * 中控工具异常.
 */
public class ManagerException extends RuntimeException {
}
