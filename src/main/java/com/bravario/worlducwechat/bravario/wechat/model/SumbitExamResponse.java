/*
 * Holds only flag, so a reply without a flag reads 0, which is not the success value 1.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * Reply to saving or posting the answers of a test or exam: {"flag":n}, where 1 means success.
 */
public class SumbitExamResponse {

    private int flag;

    public int getFlag() {
        return flag;
    }
}
