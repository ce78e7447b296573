/*
 * Declares an empty MessageBean type with no fields or methods.
 */
package com.valvatro.youyou.models;

public class MessageBean {
}
