/*
 * Declares a public class with no fields or methods, so its instances carry no data.
 */
package com.selbetix.fingpay.data;

public class TransactionInfoHistory {
}
