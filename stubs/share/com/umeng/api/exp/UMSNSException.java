/*
 * Stand-in for the SNS SDK's error type (not served by any registry); see UMSnsService.
 */
package com.umeng.api.exp;

public class UMSNSException extends Exception {
}
